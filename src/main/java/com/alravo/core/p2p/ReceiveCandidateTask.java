/*
 * Function0 task that applies one remote ICE candidate to the PeerChannel's connection or buffers
 * it in observers. A candidate is buffered when the signaling state is HAVELOCALOFFER or when
 * addRemoteCandidate throws. ReceiveAnswerTask later replays and clears that list. Both tasks read
 * the same connected flag and peerConnection field, so a candidate that arrives after the channel
 * is connected is dropped, not buffered.
 */
package com.alravo.core.p2p;

import com.galvilor.libdc.PeerConnection;
import com.galvilor.libdc.SignalingState;
import com.alravo.core.logger.Logger;

import kotlin.ExceptionsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Handles one remote ICE candidate. It is applied directly when possible; otherwise it is stored
 * in observers for the answer task to replay.
 */
final class ReceiveCandidateTask extends Lambda implements Function0 {
    /**
     * Raw candidate line, passed unchanged to addRemoteCandidate.
     */
    final String candidateMessage;
    final PeerChannel outer;
    final String sdpMid;
    /**
     * Used only when the candidate is buffered. The IceCandidate constructor here takes candidate,
     * line index and mid in that order.
     */
    final int sdpMLineIndex;

    public ReceiveCandidateTask(PeerChannel peerChannel, String candidate, String mid, int lineIndex) {
        super(0);
        this.outer = peerChannel;
        this.candidateMessage = candidate;
        this.sdpMid = mid;
        this.sdpMLineIndex = lineIndex;
    }

    @Override // kotlin.jvm.functions.Function0
    public Object invoke() {
        run();
        return Unit.INSTANCE;
    }

    public final void run() {
        // Candidates are ignored, and not stored, when there is no connection or once the channel
        // is connected.
        if (outer.peerConnection == null || outer.connected) {
            return;
        }
        SignalingState signalingState = null;
        // The state is read once here, and that value alone decides between buffering and
        // applying.
        if (outer.peerConnection != null) {
            PeerConnection peerConnection = outer.peerConnection;
            peerConnection.getClass();
            signalingState = peerConnection.signalingState();
            signalingState.getClass();
        }

        // the candidate can't be applied yet, keep it pending
        if (signalingState == null || signalingState == SignalingState.HAVELOCALOFFER) {
            String tag = outer.tag;
            PeerConnection peerConnection2 = outer.peerConnection;
            peerConnection2.getClass();
            SignalingState signalingState2 = peerConnection2.signalingState();
            Logger.warn(tag + " addIceCandidate error: signalingState is " + signalingState2 + ", store it");
            // The list does not check for duplicates, so a candidate received twice is stored
            // twice and replayed twice.
            outer.observers.add(new IceCandidate(candidateMessage, sdpMLineIndex, sdpMid));
            return;
        }

        try {
            PeerConnection peerConnection3 = outer.peerConnection;
            peerConnection3.getClass();
            // Only the mid is passed here. sdpMLineIndex is kept only in a stored IceCandidate.
            peerConnection3.addRemoteCandidate(candidateMessage, sdpMid);
        } catch (Exception e) {
            // A rejected candidate is logged with its stack trace and the three connection states,
            // then buffered. This lets ReceiveAnswerTask try it again after an answer is applied.
            String message = ExceptionsKt.stackTraceToString(e);
            Logger.error(message);
            String tag = outer.tag;
            PeerConnection peerConnection4 = outer.peerConnection;
            peerConnection4.getClass();
            SignalingState signalingState3 = peerConnection4.signalingState();
            PeerConnection peerConnection5 = outer.peerConnection;
            peerConnection5.getClass();
            String gatheringState = String.valueOf(peerConnection5.gatheringState());
            PeerConnection peerConnection6 = outer.peerConnection;
            peerConnection6.getClass();

            StringBuilder sb = new StringBuilder();
            sb.append(tag);
            sb.append(" addRemoteCandidate error: signalingState ");
            sb.append(signalingState3);
            sb.append(" gatheringState ");
            sb.append(gatheringState);
            sb.append(" iceState ");
            sb.append(peerConnection6.state());
            sb.append(", store it");
            Logger.warn(sb.toString());
            outer.observers.add(new IceCandidate(candidateMessage, sdpMLineIndex, sdpMid));
        }
    }
}
