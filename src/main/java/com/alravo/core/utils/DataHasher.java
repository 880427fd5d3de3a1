/*
 * Digests the whole array with a fresh MD5 instance per call, so concurrent callers share nothing;
 * Java platforms must provide MD5, so the checked exception only gets wrapped.
 */
package com.alravo.core.utils;

import com.alravo.core.download.HashUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The hash peers announce with a segment (PIECE ext.hash): MD5 of the bytes in lowercase hex.
 */
public final class DataHasher {
    private DataHasher() {
    }

    public static String hash(byte[] data) {
        try {
            return HashUtils.toHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
