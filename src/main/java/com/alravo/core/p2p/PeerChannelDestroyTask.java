/*
 * Deferred teardown of a PeerChannel. When it runs, it closes and clears the data channel, then
 * the peer connection, marks the channel both disposed and destroyed, and finally shuts down the
 * channel's executor so it accepts no new tasks. A second run does no further work: the null
 * checks skip the closes, and the isShutdown check skips the second shutdown.
 */
package com.alravo.core.p2p;

import com.galvilor.libdc.DataChannel;
import com.galvilor.libdc.PeerConnection;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class PeerChannelDestroyTask extends Lambda implements Function0 {
    final PeerChannel outer;

    public PeerChannelDestroyTask(PeerChannel peerChannel) {
        super(0);
        this.outer = peerChannel;
    }

    @Override // kotlin.jvm.functions.Function0
    public Object invoke() {
        run();
        return Unit.INSTANCE;
    }

    /**
     * The data channel is closed before the peer connection. Each field is nulled so that later
     * queued tasks find them gone.
     */
    public final void run() {
        PeerChannel peerChannel = outer;
        if (peerChannel.dataChannel != null) {
            DataChannel dataChannel = peerChannel.dataChannel;
            if (dataChannel != null) {
                dataChannel.close();
            }
            peerChannel.dataChannel = null;
        }
        PeerChannel peerChannel2 = outer;
        if (peerChannel2.peerConnection != null) {
            PeerConnection peerConnection = peerChannel2.peerConnection;
            if (peerConnection != null) {
                peerConnection.close();
            }
            peerChannel2.peerConnection = null;
        }
        PeerChannel peerChannel3 = outer;
        peerChannel3.disposed = true;
        // Both flags are set before the shutdown, so any task still queued on the executor sees
        // the channel as destroyed.
        peerChannel3.destroyed = true;
        // The executor is shut down last, after both closes have been issued.
        if (!peerChannel3.executor.isShutdown()) {
            peerChannel3.executor.shutdown();
        }
    }
}
