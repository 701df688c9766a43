/*
 * Builds styled CharSequences that mark every occurrence of a search string in a piece of text.
 * The two searchHighlight overloads color each match blue and bold; highlight paints a black
 * background on matches found in an accent-stripped, lowercased copy of the text. With no match, a
 * blank query (searchHighlight) or an empty one (highlight), the input string comes back unstyled;
 * otherwise the result is a SpannableString over that input.
 */
package com.evdezo.btalk.myUtils;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.text.Normalizer;

public class SearchUtil {
    /**
     * str_query is searched case-sensitively in str_input and str_compare, but spans are always
     * set on str_input; positions from str_compare are used only when str_input has no match.
     */
    public static CharSequence searchHighlight(String str_query, String str_input, String str_compare) {

        int int_indexOf_input = str_input.indexOf(str_query);
        int int_indexOf_compare = str_compare.indexOf(str_query);

        // A blank query returns the text unstyled even though indexOf matched it, since the empty
        // string matches at 0 in any text.
        if ((int_indexOf_input < 0 && int_indexOf_compare < 0) || str_query.trim().equals("")) {
            return str_input;
        } else {
            int int_indexOf_temp;

            if (int_indexOf_input >= 0) {
                Spannable str_result = new SpannableString(str_input);
                int_indexOf_temp = int_indexOf_input;
                while (int_indexOf_temp >= 0) {
                    int int_indexOf_temp_start = Math.min(int_indexOf_temp, str_input.length());
                    // The end is clamped to the text length and the next search starts there, so
                    // matches never overlap: query "aa" in "aaaa" marks 0 to 2 and 2 to 4.
                    int int_indexOf_temp_end = Math.min(int_indexOf_temp + str_query.length(), str_input.length());
                    str_result.setSpan(new ForegroundColorSpan(Color.BLUE), int_indexOf_temp_start, int_indexOf_temp_end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    str_result.setSpan(new StyleSpan(Typeface.BOLD), int_indexOf_temp_start, int_indexOf_temp_end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    int_indexOf_temp = str_input.indexOf(str_query, int_indexOf_temp_end);
                }
                return str_result;
            } else if (int_indexOf_compare >= 0) {
                Spannable str_result = new SpannableString(str_input);
                int_indexOf_temp = int_indexOf_compare;
                while (int_indexOf_temp >= 0) {
                    // Indices and clamping come from str_compare while the spans go on str_input,
                    // so the two strings are expected to line up position for position.
                    int int_indexOf_temp_start = Math.min(int_indexOf_temp, str_compare.length());
                    int int_indexOf_temp_end = Math.min(int_indexOf_temp + str_query.length(), str_compare.length());
                    str_result.setSpan(new ForegroundColorSpan(Color.BLUE), int_indexOf_temp_start, int_indexOf_temp_end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    str_result.setSpan(new StyleSpan(Typeface.BOLD), int_indexOf_temp_start, int_indexOf_temp_end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    int_indexOf_temp = str_compare.indexOf(str_query, int_indexOf_temp_end);

                }
                return str_result;
            } else {
                return str_input;
            }
        }
    }

    public static CharSequence searchHighlight(String str_query, String str_input){
        // A null query becomes empty and returns str_input unchanged; a null str_input returns an
        // empty string.
        if(str_query == null) str_query = "";

        if (str_input == null || str_query == null){
            return "";
        }

        int int_indexOf_input = str_input.indexOf(str_query);

        if((int_indexOf_input < 0) || str_query.trim().equals("")){
            return str_input;
        }
        else {
            int int_indexOf_temp;

            if(int_indexOf_input >= 0) {
                Spannable str_result = new SpannableString(str_input);
                int_indexOf_temp = int_indexOf_input;
                while (int_indexOf_temp >= 0) {
                    int int_indexOf_temp_start = Math.min(int_indexOf_temp, str_input.length());
                    int int_indexOf_temp_end = Math.min(int_indexOf_temp + str_query.length(), str_input.length());
                    str_result.setSpan(new ForegroundColorSpan(Color.BLUE), int_indexOf_temp_start, int_indexOf_temp_end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    str_result.setSpan(new StyleSpan(Typeface.BOLD), int_indexOf_temp_start, int_indexOf_temp_end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    int_indexOf_temp = str_input.indexOf(str_query, int_indexOf_temp_end);
                }
                return str_result;
            } else {
                return str_input;
            }
        }
    }

    /**
     * Matching runs on originalText decomposed to NFD with combining marks removed and lowercased,
     * so "Café" becomes "cafe" and the query "caf" matches. search is used as given and must
     * already be in that form; positions found in the normalized text are applied to originalText,
     * clamped to its length.
     */
    public static CharSequence highlight(String search, String originalText) {
        // ignore case and accents
        // the same thing should have been done for the search text
        String normalizedText = Normalizer.normalize(originalText, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase();

        int start = normalizedText.indexOf(search);
        if (start < 0 || search.isEmpty()) {
            // not found, nothing to do
            return originalText;
        } else {
            // highlight each appearance in the original text
            // while searching in normalized text
            Spannable highlighted = new SpannableString(originalText);
            while (start >= 0) {
                int spanStart = Math.min(start, originalText.length());
                int spanEnd = Math.min(start + search.length(), originalText.length());

                highlighted.setSpan(new BackgroundColorSpan(Color.BLACK), spanStart, spanEnd,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Resumes after the current match, so matches do not overlap.
                start = normalizedText.indexOf(search, start + search.length());
            }

            return highlighted;
        }
    }
}
