/*
 * Tells whether a string is null or has no characters.
 */
package com.evdezo.btalk.utils;

public class StringUtil {
    public static boolean isEmpty(String str) {
        return str == null || str.equals("");
    }
}
