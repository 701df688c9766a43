/*
 * Exercises Korean initial-consonant search. StringMatcher.match decides whether a query hits a
 * text, IndexUtil derives the initials string and the index-bar section, and
 * SearchUtil.searchHighlight marks the hit with ForegroundColorSpans. The marked helper reduces
 * those spans to "start-end" pairs so the tests can compare positions.
 */
package com.evdezo.btalk.myUtils;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.evdezo.btalk.model.User;
import com.evdezo.btalk.utils.IndexUtil;
import com.evdezo.btalk.utils.StringMatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchUtilTest {

    /**
     * Casts to Spanned, so it must only be given a result that was actually highlighted; a plain
     * String would throw ClassCastException.
     */
    private static String marked(CharSequence text) {
        Spanned s = (Spanned) text;
        StringBuilder sb = new StringBuilder();
        for (ForegroundColorSpan span : s.getSpans(0, s.length(), ForegroundColorSpan.class))
            sb.append(s.getSpanStart(span)).append('-').append(s.getSpanEnd(span)).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void typingInitialsFindsAndHighlightsTheFriend() {
        User u = new User();
        u.setNickname("김하나");
        assertTrue(StringMatcher.match(u.getNickname(), "ㄱㅎ"));
        assertTrue(StringMatcher.match(u.getNickname(), "김ㅎ"));
        // Initials must appear in the text's order; reversing them fails.
        assertFalse(StringMatcher.match(u.getNickname(), "ㅎㄱ"));
        // The two initials match the first two syllables, giving span 0-2. Below, the whole
        // syllables "하나" start at index 1, giving 1-3.
        assertEquals("0-2", marked(SearchUtil.searchHighlight("ㄱㅎ", u.getNickname(), u.getNickname_chosung())));
        assertEquals("1-3", marked(SearchUtil.searchHighlight("하나", u.getNickname(), u.getNickname_chosung())));
    }

    @Test
    public void initialsKeepOtherCharactersInPlace() {
        String title = "공지 A반";
        // Non-Hangul characters stay where they are, so both strings are five characters long and
        // an index found in the initials maps directly onto the title.
        assertEquals("ㄱㅈ Aㅂ", IndexUtil.getChoSungList(title));
        // "ㅈ A" is found at index 1 of the initials and runs three characters, so the span on the
        // title is 1-4.
        assertEquals("1-4", marked(SearchUtil.searchHighlight("ㅈ A", title, IndexUtil.getChoSungList(title))));
        // Latin letters match case-insensitively, in the middle of the text.
        assertTrue(StringMatcher.match("Apple", "pL"));
    }

    @Test
    public void indexBarSectionsAndJumps() {
        assertEquals("ㄱ", IndexUtil.getChoSung("김하나"));
        // A double consonant keeps its own section rather than folding into ㄱ; the matcher below
        // keeps the same distinction.
        assertEquals("ㄲ", IndexUtil.getChoSung("꽃님"));
        assertEquals("B", IndexUtil.getChoSung("bob"));
        // Latin initials are upper-cased, and a leading digit falls into the "#" section.
        assertEquals("#", IndexUtil.getChoSung("7번"));
        assertTrue(StringMatcher.match("꽃", "ㄲ"));
        assertFalse(StringMatcher.match("꽃", "ㄱ"));
    }

    @Test
    public void aLatinMatchAfterKoreanSyllablesEndsTheSearch() throws Exception {
        // Runs highlight on its own thread and waits at most five seconds. The test fails if the
        // call has not returned by then for Latin text that follows Hangul syllables.
        Thread search = new Thread(() -> SearchUtil.highlight("ab", "가나다라 ab"));
        search.start();
        search.join(5000);
        assertFalse(search.isAlive());
    }

    @Test
    public void blankOrMissingQueryLeavesTheTextPlain() {
        String name = "김하나";
        // assertSame requires the very same instance back, not a copy, for a blank query, a query
        // with no hit, and a null query.
        assertSame(name, SearchUtil.searchHighlight(" ", name, IndexUtil.getChoSungList(name)));
        assertSame(name, SearchUtil.searchHighlight("ㅂ", name, IndexUtil.getChoSungList(name)));
        assertSame(name, SearchUtil.searchHighlight(null, name));
        assertFalse(StringMatcher.match(null, "ㄱ"));
    }
}
