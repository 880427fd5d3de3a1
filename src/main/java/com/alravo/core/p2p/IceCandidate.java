package com.alravo.core.p2p;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

/**
 * An immutable ICE candidate value, equal to another when the candidate string, m-line index and
 * mid all match.
 */
public final class IceCandidate {
    public final String candidate;
    public final int sdpMLineIndex;
    public final String mid;

    public IceCandidate(@NotNull String candidate, int sdpMLineIndex, @NotNull String mid) {
        this.candidate = candidate;
        this.sdpMLineIndex = sdpMLineIndex;
        this.mid = mid;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof IceCandidate)) return false;
        IceCandidate that = (IceCandidate) other;
        if (!Intrinsics.areEqual(candidate, that.candidate)) return false;

        if (sdpMLineIndex != that.sdpMLineIndex) return false;

        if (!Intrinsics.areEqual(mid, that.mid)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Both string fields are declared non-null, so they are hashed directly with no null
        // guard.
        int result = candidate.hashCode();
        result = 31 * result + sdpMLineIndex;
        result = 31 * result + mid.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "ICECandidate(candidate=" + candidate + ", sdpMLineIndex=" + sdpMLineIndex + ", mid=" + mid + ")";
    }
}
