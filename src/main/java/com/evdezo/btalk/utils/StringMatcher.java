package com.evdezo.btalk.utils;

public class StringMatcher {
    /**
     * True when keyword occurs in value, ignoring case. A keyword character that is an initial
     * consonant also matches any syllable with that initial, so "ㄱㅎ" and "김ㅎ" find "김하나".
     * null either way gives false.
     */
    public static boolean match(String value, String keyword) {
        if (value == null || keyword == null) return false;
        for (int i = 0; i + keyword.length() <= value.length(); i++) {
            int j = 0;
            while (j < keyword.length() && matchChar(value.charAt(i + j), keyword.charAt(j))) j++;
            if (j == keyword.length()) return true;
        }
        return false;
    }

    private static boolean matchChar(char v, char k) {
        if (Character.toLowerCase(v) == Character.toLowerCase(k)) return true;
        return IndexUtil.CHO.indexOf(k) >= 0 && IndexUtil.choSung(v) == k;
    }
}
