package com.evdezo.btalk.utils;

/**
 * Initial consonants (초성) of Hangul syllables, as compatibility jamo ㄱ..ㅎ.
 */
public class IndexUtil {
    static final String CHO = "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ";

    /**
     * The initial of a syllable, or the character itself.
     */
    static char choSung(char c) {
        return c >= 0xAC00 && c <= 0xD7A3 ? CHO.charAt((c - 0xAC00) / 588) : c;
    }

    /**
     * The index key of the first character: a Hangul initial, an upper-case Latin letter, or "#".
     */
    public static String getChoSung(String str) {
        if (str == null || str.length() == 0) return "#";
        char c = choSung(str.charAt(0));
        if (CHO.indexOf(c) >= 0) return String.valueOf(c);
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) return String.valueOf(Character.toUpperCase(c));
        return "#";
    }

    /**
     * Each syllable replaced by its initial, other characters kept, so "김하나" gives "ㄱㅎㄴ" of the
     * same length. null gives "".
     */
    public static String getChoSungList(String str) {
        if (str == null) return "";
        StringBuilder sb = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++) sb.append(choSung(str.charAt(i)));
        return sb.toString();
    }
}
