/*
 * Pairs a segment with an HTTP load time as an immutable value, equal to another only when both
 * the segment and the time match.
 */
package com.alravo.core.p2p;

import com.alravo.core.segment.SegmentBase;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class SynthesizerExtra {
    public final SegmentBase segment;
    public final long httpLoadTime;

    public SynthesizerExtra(@NotNull SegmentBase segment, long httpLoadTime) {
        this.segment = segment;
        this.httpLoadTime = httpLoadTime;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SynthesizerExtra)) return false;
        SynthesizerExtra that = (SynthesizerExtra) other;
        if (!Intrinsics.areEqual(segment, that.segment)) return false;

        if (httpLoadTime != that.httpLoadTime) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = segment.hashCode();
        // The long is folded into an int by XOR-ing its high and low 32 bits, as Long.hashCode
        // does.
        result = 31 * result + (int) (httpLoadTime ^ (httpLoadTime >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "SynthesizerExtra(segment=" + segment + ", httpLoadTime=" + httpLoadTime + ")";
    }
}
