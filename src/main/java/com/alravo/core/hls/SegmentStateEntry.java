/*
 * Immutable record of one segment's id, state and size as stored in a segment table, with value
 * equality over all three fields.
 */
package com.alravo.core.hls;

import androidx.annotation.NonNull;

import com.alravo.core.segment.SegmentState;

/**
 * State of a single segment in a segment table.
 */
public final class SegmentStateEntry {

    public final String segId;
    public final SegmentState state;
    public final Integer size;

    public SegmentStateEntry(final String segId, @NonNull final SegmentState state, final Integer size) {
        this.segId = segId;
        this.state = state;
        this.size = size;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) return true;
        if (!(other instanceof SegmentStateEntry)) return false;
        final SegmentStateEntry that = (SegmentStateEntry) other;
        // segId and size may be null and compare equal when both are null; state is compared by
        // reference.
        if (!java.util.Objects.equals(segId, that.segId)) return false;
        if (state != that.state) return false;
        if (!java.util.Objects.equals(size, that.size)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals so equal entries hash alike; state must not be null
        // here.
        int result = segId == null ? 0 : segId.hashCode();
        result = 31 * result + state.hashCode();
        result = 31 * result + (size == null ? 0 : size.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "StateObj(segId=" + segId + ", state=" + state + ", size=" + size + ")";
    }
}
