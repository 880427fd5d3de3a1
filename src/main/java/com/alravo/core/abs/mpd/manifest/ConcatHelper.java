/*
 * Appends two strings to a StringBuilder the caller supplies, changing it in place, and returns
 * everything the builder now holds, not just the two appended parts.
 */
package com.alravo.core.abs.mpd.manifest;

/** The outlined string concatenation: builder + first + second. */
public final class ConcatHelper {
    private ConcatHelper() {
    }

    public static String concat(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }
}
