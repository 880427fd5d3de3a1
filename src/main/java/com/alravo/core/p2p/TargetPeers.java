/*
 * Holds up to two data-channel peers, one forward and one reverse, plus a prefetch-timeout flag.
 * It is a mutable value object whose equality, hash and text form cover all three fields.
 */
package com.alravo.core.p2p;

import kotlin.jvm.internal.Intrinsics;

public final class TargetPeers {
    public AbstractDataChannelPeer forwardPeer;
    public AbstractDataChannelPeer reversePeer;
    public boolean prefetchTimeout;

    public TargetPeers(AbstractDataChannelPeer forwardPeer, AbstractDataChannelPeer reversePeer) {
        this.forwardPeer = forwardPeer;
        this.reversePeer = reversePeer;
        this.prefetchTimeout = false;
    }

    /**
     * True only when neither peer is set. The prefetchTimeout flag is ignored, so an object with
     * the flag set but no peers still counts as empty.
     */
    public final boolean isEmpty() {
        return forwardPeer == null && reversePeer == null;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof TargetPeers)) {
            return false;
        } else {
            final TargetPeers that = (TargetPeers) other;
            // Intrinsics.areEqual treats two nulls as equal and otherwise defers to equals, so
            // peers are compared by value rather than identity.
            if (!Intrinsics.areEqual(this.forwardPeer, that.forwardPeer)) {
                return false;
            } else if (!Intrinsics.areEqual(this.reversePeer, that.reversePeer)) {
                return false;
            } else {
                return this.prefetchTimeout == that.prefetchTimeout;
            }
        }
    }


    @Override
    public int hashCode() {
        // Fields are folded in declaration order with multiplier 31, using 0 for a null peer and
        // 1231 or 1237 for the flag, the values Boolean.hashCode gives. Every field has a public
        // setter, so the hash changes whenever one is reassigned.
        int result = this.forwardPeer == null ? 0 : this.forwardPeer.hashCode();
        result = result * 31 + (this.reversePeer == null ? 0 : this.reversePeer.hashCode());
        result = result * 31 + (this.prefetchTimeout ? 1231 : 1237);
        return result;
    }

    @Override
    public String toString() {
        return "TargetPeers(forwardPeer=" + this.forwardPeer + ", reversePeer=" + this.reversePeer + ", prefetchTimeout=" + this.prefetchTimeout + ')';
    }

    public AbstractDataChannelPeer getForwardPeer() {
        return forwardPeer;
    }

    public void setForwardPeer(AbstractDataChannelPeer peer) {
        forwardPeer = peer;
    }

    public AbstractDataChannelPeer getReversePeer() {
        return reversePeer;
    }

    public void setReversePeer(AbstractDataChannelPeer peer) {
        reversePeer = peer;
    }

    public boolean getPrefetchTimeout() {
        return prefetchTimeout;
    }

    public void setPrefetchTimeout(boolean timeout) {
        prefetchTimeout = timeout;
    }
}
