/*
 * Hashes text into a hex MD5 string.
 */
package com.evdezo.btalk.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptUtil {
    /**
     * MD5 of the UTF-8 bytes as 32 lower-case hex digits.
     */
    public static String getEncMD5(String text) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(java.nio.charset.Charset.forName("UTF-8")));
        StringBuilder sb = new StringBuilder();
        // Masking with 0xff maps a negative byte to 0..255, so -1 prints as "ff"; %02x keeps the
        // leading zero, as in "0a".
        for (byte b : digest) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }
}
