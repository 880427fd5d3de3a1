/*
 * Function0 task that applies a remote answer SDP to the PeerChannel's connection and then replays
 * the candidates buffered for it. It shares three PeerChannel fields with ReceiveCandidateTask:
 * peerConnection, the connected flag and the observers list, which that task fills while the
 * signaling state is HAVELOCALOFFER. invoke runs run and returns Unit, so the task fits wherever a
 * Kotlin no-argument function is expected. The answer has to be applied before the replay, because
 * the state check that allows the replay reads the state the answer produced.
 */
package com.alravo.core.p2p;

import com.galvilor.libdc.PeerConnection;
import com.galvilor.libdc.SignalingState;
import com.alravo.core.logger.Logger;

import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.ExceptionsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Applies a remote answer, then replays the ICE candidates that were buffered in observers while
 * no answer had been applied.
 */
final class ReceiveAnswerTask extends Lambda implements Function0 {
    /**
     * The channel whose connection, connected flag, tag and observers list this task reads and
     * changes.
     */
    final PeerChannel outer;
    /**
     * The answer SDP text. When it is null, run returns before touching anything.
     */
    final String sdpDescription;

    public ReceiveAnswerTask(PeerChannel peerChannel, String sdp) {
        // super(0) gives the lambda an arity of zero, matching invoke, which takes no arguments.
        super(0);
        this.outer = peerChannel;
        this.sdpDescription = sdp;
    }

    @Override // kotlin.jvm.functions.Function0
    public Object invoke() {
        run();
        return Unit.INSTANCE;
    }

    public final void run() {
        // With no connection or no SDP there is nothing to apply. The buffered candidates stay
        // untouched.
        if (outer.peerConnection == null || sdpDescription == null) {
            return;
        }

        try {
            PeerConnection peerConnection = outer.peerConnection;
            // getClass() throws NullPointerException if the field became null after the check
            // above. That exception is caught below and logged like any other failure.
            peerConnection.getClass();
            peerConnection.setRemoteDescription(sdpDescription);
        } catch (Exception e) {
            // On failure, both the stack trace and the rejected SDP are logged. The method returns
            // before the clear at the end, so buffered candidates remain for a later answer.
            String message = ExceptionsKt.stackTraceToString(e);
            Logger.error(message);
            Logger.error(sdpDescription);
            return;
        }

        // Replay is skipped once the channel is marked connected, but the buffer is still cleared
        // below.
        if (!outer.connected) {
            PeerChannel peerChannel = outer;
            if (peerChannel.peerConnection != null) {
                PeerConnection peerConnection2 = peerChannel.peerConnection;
                peerConnection2.getClass();
                SignalingState signalingState = peerConnection2.signalingState();
                signalingState.getClass();
                // Candidates are replayed only once the state has left HAVELOCALOFFER, meaning the
                // answer took effect. A candidate that fails is logged with the connection states
                // and skipped, and the rest are still applied.
                if (signalingState != SignalingState.HAVELOCALOFFER) {
                    // Iterating a CopyOnWriteArrayList walks a snapshot. Candidates added while
                    // the loop runs are not visited by it, and the clear below removes them if
                    // they arrive before it.
                    CopyOnWriteArrayList<IceCandidate> pendingCandidates = peerChannel.observers;
                    for (IceCandidate iceCandidate : pendingCandidates) {
                        // Null entries are skipped without logging.
                        if (iceCandidate != null) {
                            try {
                                Logger.debug(peerChannel.tag + " addRemoteCandidate from pendingCandidates");
                                PeerConnection peerConnection3 = peerChannel.peerConnection;
                                peerConnection3.getClass();
                                // Only the candidate text and mid are passed. The stored line
                                // index is not used in the replay.
                                peerConnection3.addRemoteCandidate(iceCandidate.candidate, iceCandidate.mid);
                            } catch (Exception candidateError) {
                                String candidateMessage = ExceptionsKt.stackTraceToString(candidateError);
                                Logger.error(candidateMessage);
                                PeerConnection peerConnection4 = peerChannel.peerConnection;
                                peerConnection4.getClass();
                                // The three states are read after the failure. The warning lists
                                // signaling, gathering and ICE state in that order, and then the
                                // loop moves on to the next candidate.
                                String currentSignalingState = String.valueOf(peerConnection4.signalingState());
                                PeerConnection peerConnection5 = peerChannel.peerConnection;
                                peerConnection5.getClass();
                                String gatheringState = String.valueOf(peerConnection5.gatheringState());
                                PeerConnection peerConnection6 = peerChannel.peerConnection;
                                peerConnection6.getClass();
                                StringBuilder sb = new StringBuilder();
                                sb.append("signalingState ");
                                sb.append(currentSignalingState);
                                sb.append(" gatheringState ");
                                sb.append(gatheringState);
                                sb.append(" iceState ");
                                sb.append(peerConnection6.state());
                                Logger.warn(sb.toString());
                            }
                        }
                    }
                }
            }
        }
        // The buffer is cleared after every successful setRemoteDescription. This includes the
        // cases where connected was already true or the state is still HAVELOCALOFFER, so
        // candidates are dropped unreplayed in those cases.
        outer.observers.clear();
    }
}
