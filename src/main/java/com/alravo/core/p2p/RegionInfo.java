/*
 * An immutable value for an ASN and country pair, where either field may be null and equality and
 * hashing treat null as its own value.
 */
package com.alravo.core.p2p;

import kotlin.jvm.internal.Intrinsics;

public final class RegionInfo {
    public final String asn;
    public final String country;

    public RegionInfo(String asn, String country) {
        this.asn = asn;
        this.country = country;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof RegionInfo)) return false;
        RegionInfo that = (RegionInfo) other;
        if (!Intrinsics.areEqual(asn, that.asn)) return false;

        if (!Intrinsics.areEqual(country, that.country)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = asn == null ? 0 : asn.hashCode();
        result = 31 * result + (country == null ? 0 : country.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "RegionInfo(asn=" + asn + ", country=" + country + ")";
    }
}
