/*
 * Encodes with the standard Base64 alphabet and padding, so "abc" becomes "YWJj"; a null key
 * throws NullPointerException.
 */
package com.alravo.core.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** The key as the tracker's X-SW-Key header carries it (Base64 of its UTF-8 bytes). */
public final class KeyEncoder {
    private KeyEncoder() {
    }

    public static String encode(String key) {
        return Base64.getEncoder().encodeToString(key.getBytes(StandardCharsets.UTF_8));
    }
}
