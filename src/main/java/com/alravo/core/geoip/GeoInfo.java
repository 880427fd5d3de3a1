/*
 * Immutable pair of a country string and an ASN string, both fixed at construction with no checks.
 */
package com.alravo.core.geoip;

/** This node's country and network (ASN), as the tracker sees them. */
public final class GeoInfo {
    public final String country;
    public final String asn;

    public GeoInfo(String country, String asn) {
        this.country = country;
        this.asn = asn;
    }
}
