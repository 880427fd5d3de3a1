/*
 * Maps each stream kind to the lowercase text the tracker uses, returned by value().
 */
package com.alravo.core.tracking;

/** The kind of stream a channel carries, as the tracker names it. */
public enum StreamingType {
    HLS("hls"),
    DASH("dash");

    private final String value;

    StreamingType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
