/*
 * Kotlin three-argument callback bound to one synthesizer and one peer, through which piece data
 * reaches the synthesizer. The Object overload casts and unboxes its arguments and delegates to
 * the typed invoke. That method drops everything once the synthesizer is destroyed, passes the
 * piece header to onPiece while no piece buffers exist, and forwards data to onPieceData only for
 * the matching session and track.
 */
package com.alravo.core.p2p;

import java.nio.ByteBuffer;

import com.alravo.core.logger.Logger;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

final class PieceDataCallback extends Lambda implements Function3 {
    final AbstractDataChannelPeer peer;
    final Synthesizer outer;

    public PieceDataCallback(Synthesizer synthesizer, AbstractDataChannelPeer peer) {
        super(3);
        this.outer = synthesizer;
        this.peer = peer;
    }

    @Override
    public Object invoke(Object buffer, Object dataSn, Object piece) {
        ByteBuffer byteBuffer = (ByteBuffer) buffer;
        // dataSn may be any Number; intValue keeps only the low 32 bits of a long.
        invoke(byteBuffer, ((Number) dataSn).intValue(), (DataChannelPieceMsg) piece);
        return Unit.INSTANCE;
    }

    /**
     * Data callback for pieces from one peer. Stale data is filtered out by session and track
     * before it reaches the synthesizer.
     */
    public final void invoke(ByteBuffer buffer, int dataSn, DataChannelPieceMsg remote) {
        // The getClass calls throw NullPointerException for a null buffer or piece before any
        // synthesizer state is read.
        buffer.getClass();
        remote.getClass();
        if (outer.destroyed) {
            return;
        }
        // With no piece buffers allocated yet, the piece header is handled first by onPiece,
        // before its data.
        if (outer.pieceBuffers.length == 0) {
            outer.onPiece(peer, remote);
        }

        // Data is accepted only when sn and level match the current sessionId and trackIndex. Any
        // other piece is logged and discarded.
        if (remote.sn == outer.sessionId && remote.level == outer.trackIndex) {
            outer.onPieceData(peer, buffer, dataSn, remote);
            return;
        }

        int level = remote.level;
        long sn = remote.sn;
        int level2 = outer.trackIndex;
        long sn2 = outer.sessionId;
        String msg = "pieceDataCallback " + level + "-" + sn + " not match " + level2 + "-" + sn2 + " dataSn " + dataSn;
        Logger.error(msg);
    }
}
