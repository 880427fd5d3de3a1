/*
 * Turns bytes into lowercase hexadecimal text, two digits per byte, and uses that to produce the
 * MD5 digest of a string's UTF-8 bytes as a 32-character hex string.
 */
package com.alravo.core.download;

import androidx.annotation.NonNull;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import kotlin.text.Charsets;

public abstract class HashUtils {

    /**
     * Convert byte array to hex string.
     */
    @NonNull
    public static String toHex(@NonNull final byte[] bytes) {
        final StringBuffer sb = new StringBuffer();
        for (final byte b : bytes) {
            // Negative bytes print as their unsigned value, so -1 becomes ff; an empty array gives
            // an empty string.
            sb.append(String.format("%02x", Byte.valueOf(b)));
        }
        return sb.toString();
    }

    /**
     * Generate MD5 hash of string.
     */
    @NonNull
    public static String md5Hex(@NonNull final String str) {
        try {
            final MessageDigest md = MessageDigest.getInstance("MD5");
            final byte[] bytes = md.digest(str.getBytes(Charsets.UTF_8));
            return toHex(bytes);
        } catch (final NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
