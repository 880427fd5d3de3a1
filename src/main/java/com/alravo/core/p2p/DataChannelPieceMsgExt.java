/*
 * Optional extension of a piece message, holding a required sender string, a count and a nullable
 * hash, all compared and hashed field by field.
 */
package com.alravo.core.p2p;

import kotlin.jvm.internal.Intrinsics;

public final class DataChannelPieceMsgExt {
    public final String from;
    public final int incompletes;
    public String hash;

    public DataChannelPieceMsgExt(String from, int incompletes, String hash) {
        // A null from throws NullPointerException, while hash may stay null.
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
        DataChannelPieceMsgExt other = (DataChannelPieceMsgExt) obj;
        if (!Intrinsics.areEqual(this.from, other.from) || this.incompletes != other.incompletes || !Intrinsics.areEqual(this.hash, other.hash)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Folds from, then incompletes, with multiplier 31, and then adds the hash, where a null
        // hash contributes 0.
        int result = ((this.incompletes + (this.from.hashCode() * 31)) * 31) + 0;
        String hash = this.hash;
        return result + (hash == null ? 0 : hash.hashCode());
    }

    public final String toString() {
        return "DataChannelPieceMsgExt(from=" + this.from + ", incompletes=" + this.incompletes + ", hash=" + this.hash + ")";
    }

    /**
     * incompletes is always 0 here. hash is null when bit 4 of mask is set, and hashValue otherwise.
     */
    public DataChannelPieceMsgExt(String fromPeer, String hashValue, int mask) {
        // Only the value 4 within mask is tested: mask 5 gives 5 & 4 = 4 and drops hashValue,
        // while mask 3 gives 0 and keeps it.
        this(fromPeer, 0, (mask & 4) != 0 ? null : hashValue);
    }
}
