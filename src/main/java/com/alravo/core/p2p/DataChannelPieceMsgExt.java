package com.alravo.core.p2p;

import kotlin.jvm.internal.Intrinsics;

/**
 * Extension to a piece header. The mutable hash takes part in equals and hashCode.
 */
public final class DataChannelPieceMsgExt {
    public final String from;
    public final int incompletes;
    public String hash;

    public DataChannelPieceMsgExt(String from, int incompletes, String hash) {
        from.getClass();
        this.from = from;
        this.incompletes = incompletes;
        this.hash = hash;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DataChannelPieceMsgExt)) {
            return false;
        }
        DataChannelPieceMsgExt obj2 = (DataChannelPieceMsgExt) obj;
        if (!Intrinsics.areEqual(this.from, obj2.from) || this.incompletes != obj2.incompletes || !Intrinsics.areEqual(this.hash, obj2.hash)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // The trailing + 0 adds nothing. A null hash contributes 0.
        int iHashCode = ((this.incompletes + (this.from.hashCode() * 31)) * 31) + 0;
        String str = this.hash;
        return iHashCode + (str == null ? 0 : str.hashCode());
    }

    public final String toString() {
        return "DataChannelPieceMsgExt(from=" + this.from + ", incompletes=" + this.incompletes + ", hash=" + this.hash + ")";
    }

    /**
     * incompletes is always 0 here. hash is null when bit 4 of i is set, and str2 otherwise.
     */
    public DataChannelPieceMsgExt(String str, String str2, int i) {
        this(str, 0, (i & 4) != 0 ? null : str2);
    }
}
