/*
 * A and AAAA with the numeric type codes DNS messages use for IPv4 and IPv6 addresses.
 */
package com.alravo.core.utils;

/** DNS record types with their wire codes. */
public enum CachingFallbackDns$RecordType {
    A(1),
    AAAA(28);

    private final int value;

    CachingFallbackDns$RecordType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
