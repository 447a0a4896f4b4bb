/*
 * Hashes the text's bytes with MD5 and writes the 16-byte digest as hex, two digits per byte with
 * the high nibble first.
 */
package com.meizu.media.common.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HttpUtils {
    /**
     * The MD5 of the text's bytes as 32 lower-case hex digits.
     */
    public static String MD5Encode(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // Masking with 0xf after the shift drops the sign bits of a negative byte, so 0xA5
                // gives "a" then "5".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
