/*
 * Value holder for one piece message: a sequence number, a segment id, a level, a data size, an
 * attachment count, a direction flag and an optional extension. Equality, hashing and the text
 * form all cover all seven fields, so two messages are equal only when every field matches.
 */
package com.alravo.core.p2p;

import kotlin.jvm.internal.Intrinsics;

public final class DataChannelPieceMsg {
    public final int attachments;
    /**
     * This is the only non-final field, and it takes part in equals and hashCode, so changing it
     * also changes the message's hash.
     */
    public int dataSize;
    public final DataChannelPieceMsgExt ext;
    public final int level;
    public final boolean reverse;
    public final String segId;
    public final long sn;

    public DataChannelPieceMsg(long sn, String segId, int level, int dataSize, int attachments, boolean reverse, DataChannelPieceMsgExt ext) {
        // A null segId throws NullPointerException here, while ext may be null.
        segId.getClass();
        this.sn = sn;
        this.segId = segId;
        this.level = level;
        this.dataSize = dataSize;
        this.attachments = attachments;
        this.reverse = reverse;
        this.ext = ext;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DataChannelPieceMsg)) {
            return false;
        }
        DataChannelPieceMsg other = (DataChannelPieceMsg) obj;
        if (this.sn != other.sn || !Intrinsics.areEqual(this.segId, other.segId) || this.level != other.level || this.dataSize != other.dataSize || this.attachments != other.attachments || this.reverse != other.reverse || !Intrinsics.areEqual(this.ext, other.ext)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        long sn = this.sn;
        // The long sn is folded to an int by XORing its high and low halves; for example, sn =
        // 2^32 + 1 folds to 1 ^ 1 = 0.
        int result = (((int) (sn ^ (sn >>> 32))) * 31 + this.segId.hashCode()) * 31;
        int i1 = (this.level + result) * 31;
        int i2 = (this.dataSize + i1) * 31;
        int i3 = (this.attachments + i2) * 31;
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        int i4 = ((this.reverse ? 1231 : 1237) + i3) * 31;
        DataChannelPieceMsgExt dataChannelPieceMsgExt = this.ext;
        // A null ext adds 0, matching the null-tolerant areEqual used in equals.
        return i4 + (dataChannelPieceMsgExt == null ? 0 : dataChannelPieceMsgExt.hashCode());
    }

    public final String toString() {
        return "DataChannelPieceMsg(SN=" + this.sn + ", segId=" + this.segId + ", level=" + this.level + ", dataSize=" + this.dataSize + ", attachments=" + this.attachments + ", reverse=" + this.reverse + ", ext=" + this.ext + ")";
    }

    /** The number of binary pieces that follow the header. */
    public final int getPieceCount() {
        return attachments;
    }
}
