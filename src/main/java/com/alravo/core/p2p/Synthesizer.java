/*
 * Assembles one media segment from fixed-size pieces sent by up to two data-channel peers: the
 * forward peer fills slots from the start and the reverse peer fills them from the end. When the
 * peers are too slow, an HTTP range request fetches the gap between them. setForwardPeer and
 * setReversePeer install a PieceDataCallback on each peer; updateSegmentInfo, given the first
 * piece message, sizes pieceBuffers; onPieceData passes each piece's bytes to processPieceData and
 * receivePieceData on a single-thread executor, which also feeds registered StreamListeners as
 * data arrives. Once every slot is filled, the pieces are joined, checked for length and hash, and
 * reported through onSynthesizerOutput; failures go through notifyError. Timers armed by
 * setTimeout drive resumeSync, and both destroy and completion cancel the timer, pending peer
 * uploads and any HTTP call.
 */
package com.alravo.core.p2p;

import okhttp3.Call;
import com.alravo.core.abs.mpd.manifest.ConcatHelper;
import com.alravo.core.dash.DashPeer;
import com.alravo.core.hls.HlsPeerConnection;
import com.alravo.core.logger.Logger;
import com.alravo.core.segment.HttpSegmentLoader;
import com.alravo.core.segment.SegmentBase;
import com.alravo.core.segment.SegmentBuffer;
import com.alravo.core.utils.DataHasher;
import com.alravo.core.utils.FunctionTimerTask;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.ExceptionsKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.IntRef;
import kotlin.text.StringsKt;
import unnamed.BufferResetTask;
import unnamed.ListenerRemoveTask;
import unnamed.StatisticsEventTask;

public final class Synthesizer implements StreamListenerAdder, Destroyer {
    /**
     * Supplies the HTTP speed estimate (its speed field) that shouldSwitchToHttp compares with the
     * combined peer speed.
     */
    public final SpeedEstimator config;
    public final P2pConfig p2pConfig;
    public final int trackIndex;
    /**
     * Receives output, abort and error reports; the methods here cast it to SynthesizerListener
     * before calling it.
     */
    public volatile BtScheduler listener;
    /**
     * StreamListeners waiting for forward-order data. addBuffer pushes each new forward piece to
     * them, and the list is cleared once the forward side completes.
     */
    public final CopyOnWriteArrayList forwardListeners;
    public final CopyOnWriteArrayList reverseListeners;
    /**
     * Pieces already handed out in forward order. addListener replays them to a late listener
     * before it joins forwardListeners.
     */
    public final CopyOnWriteArrayList forwardBuffers;
    public final CopyOnWriteArrayList reverseBuffers;
    public Call httpCall;
    public volatile AbstractDataChannelPeer forwardPeer;
    /**
     * Set by markPeersDone once the forward peer has been told to cancel; activePeers then no
     * longer counts that peer.
     */
    public volatile boolean forwardStopped;
    public volatile AbstractDataChannelPeer reversePeer;
    public volatile boolean reverseStopped;
    public DataChannelPieceMsg segmentInfo;
    /**
     * One slot per piece, indexed by dataSn - 1. A null slot means the piece is still missing, and
     * the segment is complete only when no slot is null.
     */
    public volatile ByteBuffer[] pieceBuffers;
    /**
     * Set when resumeSync has already granted one extra wait, so processPieceData will not switch
     * to HTTP early afterwards.
     */
    public boolean waitedRemain;
    /**
     * Index of the last slot the forward peer filled; -1 means it has filled none. Slots
     * 0..forwardOffset come from the start of the segment.
     */
    public volatile int forwardOffset;
    /**
     * Lowest slot index the reverse peer filled; it equals attachments (or 10000 before the size
     * is known) when it has filled none. The missing gap is the slots between forwardOffset and
     * reverseOffset.
     */
    public volatile int reverseOffset;
    public volatile int forwardBytes;
    public volatile int reverseBytes;
    public volatile boolean pieceReceived;
    public volatile boolean finished;
    public volatile boolean destroyed;
    /**
     * Absolute deadline in epoch milliseconds, set by setTimeout; 0 means no timeout has been
     * armed. removePeer, processPieceData and the abort branch of resumeSync test it.
     */
    public long timeoutAt;
    /**
     * Set once inside the synchronized block of resumeSync before the range request goes out, so
     * only one HTTP fallback can start. After that, resumeSync and the early switch in
     * processPieceData do nothing more.
     */
    public volatile boolean rangeRequested;
    public final boolean rangeSupported;
    public SegmentBase segment;
    /**
     * The pending SynthesizerTimeoutTask wrapper, kept so that receivePieceData can cancel it once
     * the segment is complete.
     */
    public FunctionTimerTask timeoutTask;
    /**
     * Set when the first peer is attached. Used for elapsed time in canWaitRemain and for the load
     * speed reported on completion.
     */
    public long startTime;
    /**
     * Set when updateSegmentInfo takes the first piece message. A value of 0 makes resumeSync
     * treat a timeout as a failure with nothing loaded.
     */
    public long firstDataTime;
    public final long sessionId;
    public Timer timer;
    public final ExecutorService executor;
    /**
     * Base time budget in ms. It defaults to 2000 and is replaced by extra.httpLoadTime when extra
     * is given. shouldSwitchToHttp uses it, and resumeSync uses it capped at 3000 ms.
     */
    public long timeoutMs;

    public Synthesizer(SpeedEstimator config,
                       P2pConfig p2pConfig,
                       long sessionId,
                       int trackIndex,
                       String segId,
                       boolean rangeSupported,
                       SynthesizerListener listener,
                       SynthesizerExtra extra) {
        this.config = config;
        this.p2pConfig = p2pConfig;
        this.sessionId = sessionId;
        this.trackIndex = trackIndex;
        this.rangeSupported = rangeSupported;
        this.listener = (BtScheduler) listener;
        // A single thread runs every listener, buffer and statistics task, so listener
        // registration cannot interleave with a piece being appended.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        this.executor = executor;
        this.forwardListeners = new CopyOnWriteArrayList();
        this.reverseListeners = new CopyOnWriteArrayList();
        this.forwardBuffers = new CopyOnWriteArrayList();
        this.reverseBuffers = new CopyOnWriteArrayList();

        this.timeoutMs = 2000L;
        // Placeholder message with zero size and zero attachments until updateSegmentInfo replaces
        // it. The empty segId is what getSegId reports as null.
        this.segmentInfo = new DataChannelPieceMsg(sessionId, segId == null ? "" : segId, trackIndex, 0, 0, false, null);
        // An empty array tells updateSegmentInfo that no piece message has been taken yet.
        this.pieceBuffers = new ByteBuffer[0];
        this.timer = new Timer();

        // Sentinel start values: -1 means no forward slot is filled, and 10000 means no reverse
        // slot is filled before the attachment count is known.
        this.forwardOffset = -1;
        this.reverseOffset = 10000;

        if (extra != null) {
            this.segment = extra.segment;
            this.timeoutMs = extra.httpLoadTime;
        }
    }

    /**
     * An empty segId stands for "unknown", so callers get null instead of an empty string.
     */
    public final String getSegId() {
        if (Intrinsics.areEqual(this.segmentInfo.segId, "")) {
            return null;
        }
        return this.segmentInfo.segId;
    }

    /**
     * Synchronized, like the range-request block of resumeSync, so teardown and the start of an
     * HTTP fallback do not overlap. The peer fields are cleared before markPeersDone runs, so it
     * only sets the stopped flags and sends no cancel messages.
     */
    @Override
    public final synchronized void destroy(String reason) {
        Object segId = this.getSegId();
        Logger.info("destroy syn " + (segId == null ? Long.valueOf(this.sessionId) : segId) + ", reason: " + reason);

        // Set first so that onPiece, onPieceData, processPieceData and resumeSync ignore any work
        // that arrives during teardown.
        this.destroyed = true;
        this.forwardPeer = null;
        this.forwardOffset = -1;
        this.reversePeer = null;
        this.reverseOffset = 10000;

        // Queues an abort notification for a copy of the listeners before both lists are cleared.
        this.abortListeners();
        this.forwardBuffers.clear();
        this.reverseBuffers.clear();

        Timer timer = this.timer;
        if (timer != null) {
            timer.cancel();
        }

        // A cancelled Timer cannot be reused; nulling it makes startTimer and setTimeout schedule
        // nothing after this point.
        this.timer = null;
        this.markPeersDone(false);
        Call call = this.httpCall;

        if (call != null) {
            Logger.warn("abort syn httpLoader");
            call.cancel();
        }

        this.httpCall = null;
    }

    /**
     * Compares by reference, so only the exact peer objects held in the two slots count as active.
     */
    public final boolean isActivePeer(AbstractDataChannelPeer peer) {
        return peer == this.forwardPeer || peer == this.reversePeer;
    }

    /**
     * Refuses when the segment is finished, when the announced piece size disagrees with the known
     * size, or when the same peer already serves the reverse direction. One peer can therefore
     * never fill both ends.
     */
    public final boolean setForwardPeer(AbstractDataChannelPeer peer, Integer pieceSize) {
        if (this.finished) {
            return false;
        } else if (!this.checkPieceSize(pieceSize)) {
            return false;
        } else if (peer == this.reversePeer) {
            return false;
        } else {
            this.forwardPeer = peer;
            if (this.hasReversePeer()) {
                this.logParallelLoading();
            }
            // Sets startTime, adopts the size if it is unknown, and installs the data callback on
            // the peer.
            setupPeer(peer, pieceSize);
            return true;
        }
    }

    public final boolean setReversePeer(AbstractDataChannelPeer peer, Integer pieceSize) {
        if (this.finished) {
            return false;
        } else if (!this.checkPieceSize(pieceSize)) {
            return false;
        } else if (peer == this.forwardPeer) {
            return false;
        } else {
            this.reversePeer = peer;
            if (this.hasForwardPeer()) {
                this.logParallelLoading();
            }
            setupPeer(peer, pieceSize);
            return true;
        }
    }

    public final boolean hasReversePeer() {
        return this.reversePeer != null;
    }

    public final boolean hasForwardPeer() {
        return this.forwardPeer != null;
    }

    /**
     * Matches against either slot. A null peerId also matches an empty slot, because
     * areEqual(null, null) is true.
     */
    public final boolean hasPeerId(String peerId) {
        AbstractDataChannelPeer forwardPeer = this.forwardPeer;
        if (!Intrinsics.areEqual(forwardPeer != null ? forwardPeer.peerId : null, peerId)) {
            AbstractDataChannelPeer reversePeer = this.reversePeer;
            if (!Intrinsics.areEqual(reversePeer != null ? reversePeer.peerId : null, peerId)) {
                return false;
            }
        }
        return true;
    }

    public final boolean hasBothPeers() {
        return this.hasForwardPeer() && this.hasReversePeer();
    }

    /**
     * Counts the peers that are attached and not cancelled by markPeersDone, so the result is 0, 1
     * or 2.
     */
    @Override
    public final int activePeers() {
        int count;
        if (this.hasForwardPeer() && !this.forwardStopped) {
            count = 1;
        } else {
            count = 0;
        }
        return this.hasReversePeer() && !this.reverseStopped ? count + 1 : count;
    }

    public final boolean noPeers() {
        return this.forwardPeer == null && this.reversePeer == null;
    }

    /**
     * Logs the segment by segId when one is known, and otherwise as level-sn.
     */
    public final void logParallelLoading() {
        long sn = this.segmentInfo.sn;
        String segId = this.segmentInfo.segId;
        int level = this.segmentInfo.level;
        if (!Intrinsics.areEqual(segId, "")) {
            Logger.info("syn parallel loading " + segId);
            return;
        }
        Logger.info("syn parallel loading " + level + "-" + sn);
    }

    /**
     * Replaces any data callback the peer already has, after logging a warning.
     */
    public final void setupPeer(AbstractDataChannelPeer peer, Integer pieceSize) {
        if (peer.binaryListener != null) {
            Logger.warn(ConcatHelper.concat(new StringBuilder(), peer.peerId, " pieceDataCallback is exist when setupPeer"));
        }

        if (this.startTime == 0L) {
            this.startTime = System.currentTimeMillis();
        }
        // The first announced piece size becomes the expected dataSize; later mismatches are
        // caught by checkPieceSize.
        if (pieceSize != null) {
            DataChannelPieceMsg segmentInfo = this.segmentInfo;
            if (segmentInfo.dataSize == 0) {
                segmentInfo.dataSize = pieceSize;
            }
        }

        peer.binaryListener = new PieceDataCallback(this, peer);
    }

    /**
     * Rejects only when both sizes are known and positive and they differ. A null or zero size, or
     * a still-unknown dataSize, always passes. For example, a known size of 500000 and an
     * announced 480000 fails.
     */
    public final boolean checkPieceSize(Integer pieceSize) {
        if (pieceSize != null && pieceSize > 0 && this.segmentInfo.dataSize > 0) {
            if (pieceSize != this.segmentInfo.dataSize) {
                Logger.error("checkPieceSize " + this.segmentInfo.level + "-" + this.segmentInfo.sn + " size not match " + pieceSize + " " + this.segmentInfo.dataSize);
                return false;
            }

            return true;
        } else {
            return true;
        }
    }

    @Override
    public final void addStreamListener(boolean reverse, StreamListener listener) {
        // Registration runs on the executor, so the listener's initial snapshot and its entry in
        // the list agree with the pieces appended by addBuffer on that same thread.
        this.executor.execute(() -> addListener(reverse, this, listener));
    }

    /**
     * Searches both lists, because a peer may be streaming either direction.
     */
    @Override
    public final void removeStreamListener(String peerId) {
        cancelListener(peerId, this, this.forwardListeners);
        cancelListener(peerId, this, this.reverseListeners);
    }

    // Copy of the current piece message carrying the reverse flag and the load status of this synthesizer.
    public final DataChannelPieceMsg buildPieceMsg(boolean reverse) {
        // Compares the number of pieces handed out in this direction with attachments to choose
        // between the waiting status and the full status.
        List buffers = reverse ? this.reverseBuffers : this.forwardBuffers;
        String status = "";
        String prefix;
        // With an ext present, the previous "from" value followed by '-' is prefixed, so the
        // status grows into a chain of states.
        if (this.segmentInfo.ext != null) {
            DataChannelPieceMsgExt ext = this.segmentInfo.ext;
            prefix = new StringBuilder().append(ext != null ? ext.from : null).append('-').toString();
        } else {
            prefix = "";
        }
        DataChannelPieceMsgExt ext = this.segmentInfo.ext;
        int waitCount = 0;
        int previousWaitCount = ext != null ? ext.incompletes : 0;
        String newStatus;
        // Each partial build increments incompletes; a full build resets the count to 0.
        if (buffers.size() < this.segmentInfo.attachments) {
            newStatus = prefix.concat(this.hasBothPeers() ? "native_WaitPartialDouble" : "native_WaitPartialSingle");
            waitCount = previousWaitCount + 1;
        } else {
            newStatus = prefix.concat(this.hasBothPeers() ? "native_SynFullDouble" : "native_SynFullSingle");
        }
        // Stops the chain from growing: at 2500 characters or more, the previous "from" value is
        // kept instead.
        if (newStatus.length() >= 2500) {
            DataChannelPieceMsgExt currentExt = this.segmentInfo.ext;
            if (currentExt != null) {
                newStatus = currentExt.from;
                if (newStatus != null) {
                    status = newStatus;
                }
            }
        } else {
            status = newStatus;
        }
        DataChannelPieceMsg segmentInfo = this.segmentInfo;
        DataChannelPieceMsgExt currentExt = segmentInfo.ext;
        // Carries the known hash forward, so a downstream receiver can verify the assembled bytes
        // too.
        DataChannelPieceMsgExt newExt = new DataChannelPieceMsgExt(status, waitCount, currentExt != null ? currentExt.hash : null);
        return new DataChannelPieceMsg(segmentInfo.sn, segmentInfo.segId, segmentInfo.level, segmentInfo.dataSize,
                segmentInfo.attachments, reverse, newExt);
    }

    public final void abortListeners() {
        // Copies both lists before they are cleared below, so the queued StatisticsEventTask still
        // holds every listener.
        ArrayList listeners = new ArrayList();
        listeners.addAll(this.forwardListeners);
        listeners.addAll(this.reverseListeners);
        this.executor.execute(new StatisticsEventTask(listeners, 24, this));
        this.forwardListeners.clear();
        this.reverseListeners.clear();
    }

    /**
     * Checks the announced piece message before any data is accepted. Any failure cancels the
     * piece at that peer, drops the peer's record of the segment, and detaches the peer.
     */
    public final void onPiece(AbstractDataChannelPeer peer, DataChannelPieceMsg msg) {
        if (this.destroyed || !this.isActivePeer(peer)) {
            return;
        }
        boolean success;
        int dataSize = msg.dataSize;
        // Rejects a size under 1000 bytes and an attachment count outside 1..ceil(dataSize /
        // PIECE_SIZE). For example, dataSize = 2 * PIECE_SIZE + 1 gives (dataSize - 1) /
        // PIECE_SIZE + 1 = 3, so at most 3 attachments are allowed.
        if (dataSize < 1000 || msg.attachments <= 0 || msg.attachments > (dataSize - 1) / SegmentBuffer.PIECE_SIZE + 1) {
            Logger.error("onPiece segId " + msg.segId + " dataSize " + msg.dataSize + " attachments " + msg.attachments);
            success = false;
        } else {
            success = true;
        }

        boolean segIdEmpty = Intrinsics.areEqual(this.segmentInfo.segId, "");
        SegmentBase segment = this.segment;
        // The message must match the segId already adopted, when there is one, and the segId of
        // the target segment, when one is set.
        if (!(segIdEmpty || Intrinsics.areEqual(this.segmentInfo.segId, msg.segId))
                || segment != null && !Intrinsics.areEqual(segment.getSegId(), msg.segId)) {
            String segId;
            if (!Intrinsics.areEqual(this.segmentInfo.segId, "")) {
                segId = this.segmentInfo.segId;
            } else {
                SegmentBase current = this.segment;
                segId = current != null ? current.getSegId() : null;
            }

            Logger.error("onPiece segId " + msg.segId + " not match " + segId);
            success = false;
        }

        if (!this.checkPieceSize(Integer.valueOf(msg.dataSize))) {
            success = false;
        }

        // Rejects only when both hashes are present and differ; a missing hash on either side is
        // accepted.
        DataChannelPieceMsgExt ext = this.segmentInfo.ext;
        if (ext != null) {
            String hash = ext.hash;
            if (hash != null) {
                DataChannelPieceMsgExt msgExt = msg.ext;
                if (msgExt != null) {
                    String msgHash = msgExt.hash;
                    if (msgHash != null && !msgHash.equals(hash)) {
                        Logger.warn("syn " + this.getSegId() + " hash not match " + msgHash + " " + hash);
                        success = false;
                    }
                }
            }
        }

        if (!success) {
            peer.sendPieceCancel(msg.sn, msg.level, msg.segId);
            if (peer instanceof HlsPeerConnection) {
                ((HlsPeerConnection) peer).removeSegment(msg.sn, msg.level);
            }

            if (peer instanceof DashPeer) {
                ((DashPeer) peer).removeSegmentState(msg.segId);
            }

            this.removePeer(peer, false);
            return;
        }
        // Accepted messages go to the executor, keeping them in order with the piece data that
        // follows.
        this.executor.execute(new StatisticsEventTask(this, 25, msg));
    }

    /**
     * The first message sizes the job: it becomes segmentInfo, reverseOffset is put one past the
     * last slot, and one slot is allocated per attachment. Later messages can only fill in a hash
     * that is still unknown, and only when an ext already exists.
     */
    public static final void updateSegmentInfo(Synthesizer synthesizer, DataChannelPieceMsg msg) {
        if (synthesizer.pieceBuffers.length == 0) {
            synthesizer.segmentInfo = msg;
            synthesizer.reverseOffset = msg.attachments;
            synthesizer.pieceBuffers = new ByteBuffer[msg.attachments];
            synthesizer.firstDataTime = System.currentTimeMillis();
            return;
        }
        DataChannelPieceMsgExt ext = msg.ext;
        if (ext != null) {
            String hash = ext.hash;
            if (hash != null) {
                DataChannelPieceMsgExt currentExt = synthesizer.segmentInfo.ext;
                if ((currentExt != null ? currentExt.hash : null) == null && currentExt != null) {
                    currentExt.hash = hash;
                }
            }
        }
    }

    public final void onPieceData(AbstractDataChannelPeer peer,
                                  ByteBuffer data,
                                  int dataSn, DataChannelPieceMsg msg) {
        if (!this.destroyed) {
            // Every piece except the last must be exactly PIECE_SIZE bytes. Only a dataSn at or
            // past attachments may be shorter.
            if (dataSn >= msg.attachments || data.remaining() == SegmentBuffer.PIECE_SIZE) {
                boolean reverse = msg.reverse;
                this.executor.execute(() -> processPieceData(this, reverse, dataSn, data, peer));
                return;
            }
            // A short middle piece means the sizes cannot add up, so the segment is failed and
            // both peers are closed.
            Logger.error(msg.level + "-" + msg.sn + " dataSn " + dataSn + " size is " + data.remaining());
            this.notifyError(msg, this.segment);

            for (AbstractDataChannelPeer p : CollectionsKt.listOfNotNull(
                    new AbstractDataChannelPeer[]{this.forwardPeer, this.reversePeer})) {
                p.sendClose(false);
            }
        }
    }

    /**
     * Runs on the executor. After storing a piece while the segment is still incomplete, it may
     * give up on the peers early and start the HTTP fallback when the rate estimate says they
     * cannot finish in time.
     */
    public static final void processPieceData(Synthesizer synthesizer, boolean reverse, int dataSn, ByteBuffer data, AbstractDataChannelPeer peer) {
        if (!synthesizer.destroyed) {
            try {
                if (synthesizer.receivePieceData(reverse, dataSn, data, true) && !synthesizer.waitedRemain
                        && !synthesizer.rangeRequested && synthesizer.timeoutAt > 0L && synthesizer.shouldSwitchToHttp()) {
                    Logger.warn("should switch to http");
                    Timer timer = synthesizer.timer;
                    if (timer != null) {
                        timer.cancel();
                    }

                    synthesizer.timer = null;
                    // Passes false for both flags, so there is no extra wait and no choking of the
                    // slowest peer; it goes straight to the range request or failure path.
                    synthesizer.resumeSync(false, false);
                    return;
                }
            } catch (Exception e) {
                Logger.error(ExceptionsKt.stackTraceToString(e));
                synthesizer.removePeer(peer, false);
            }
        }
    }

    public final boolean setForwardPeerOrReverse() {
        return false;
    }

    /**
     * Detaching the reverse peer clears the reverse slot. Any other peer clears the forward slot.
     * With notify, a BufferResetTask (0 for reverse, 1 for forward) is queued on the executor.
     */
    public final void removePeer(AbstractDataChannelPeer peer, boolean notify) {
        if (peer == this.reversePeer) {
            this.reversePeer = null;
            if (notify) {
                this.executor.execute(new BufferResetTask(this, 0));
            }
        } else {
            this.forwardPeer = null;
            if (notify) {
                this.executor.execute(new BufferResetTask(this, 1));
            }
        }
        // Recovery runs when no peer is left or when a timeout was armed; otherwise the remaining
        // peer continues alone.
        if (!this.noPeers() && this.timeoutAt <= 0L) {
            return;
        }
        this.resumeSync(false, true);
    }

    /**
     * Drops the reverse peer's pieces (slots reverseOffset..attachments-1) and puts reverseOffset
     * back to "none filled", or to 10000 when the size is unknown. For example, attachments 8 and
     * reverseOffset 5 clears slots 5, 6 and 7 and sets reverseOffset to 8.
     */
    public static final void trim(Synthesizer synthesizer) {
        if (synthesizer.reverseOffset < synthesizer.segmentInfo.attachments) {
            int index = synthesizer.reverseOffset;

            for (int attachments = synthesizer.segmentInfo.attachments; index < attachments; ++index) {
                synthesizer.pieceBuffers[index] = null;
            }
        }

        int attachments = synthesizer.segmentInfo.attachments;
        synthesizer.reverseOffset = attachments <= 0 ? 10000 : attachments;
    }

    /**
     * Drops the forward peer's pieces (slots 0..forwardOffset) and puts forwardOffset back to -1.
     * For example, forwardOffset 2 clears slots 0, 1 and 2.
     */
    public static final void clearForwardBuffers(Synthesizer synthesizer) {
        if (synthesizer.forwardOffset >= 0) {
            int lastIndex = synthesizer.forwardOffset;
            if (lastIndex >= 0) {
                int index = 0;

                while (true) {
                    synthesizer.pieceBuffers[index] = null;
                    if (index == lastIndex) {
                        break;
                    }

                    ++index;
                }
            }
        }

        synthesizer.forwardOffset = -1;
    }

    // Returns true while some pieces are still missing; once all are present the segment is assembled.
    public final boolean receivePieceData(boolean reverse, int dataSn, ByteBuffer data, boolean addBytes) {
        int dataLoc = dataSn - 1;
        if (dataLoc >= 0 && dataLoc < this.pieceBuffers.length) {
            if (this.pieceBuffers[dataLoc] != null) {
                Logger.warn("syn " + this.segmentInfo.sn + " bufArr already has " + dataLoc);
                this.pieceBuffers[dataLoc] = data;
            } else {
                if (reverse) {
                    // A repeat of the same reverse slot is ignored and returns false, so the
                    // caller does not treat it as progress.
                    if (this.reverseOffset == dataLoc) {
                        Logger.warn("syn reverseOffset is " + dataLoc + " already");
                        return false;
                    }
                    this.reverseOffset = dataLoc;
                } else {
                    if (this.forwardOffset == dataLoc) {
                        Logger.warn("syn forwardOffset is " + dataLoc + " already");
                        return false;
                    }
                    this.forwardOffset = dataLoc;
                }

                this.pieceReceived = true;
                this.pieceBuffers[dataLoc] = data;
                this.addBuffer(reverse, data, dataSn);
                if (addBytes) {
                    int bytes = this.reverseBytes;
                    this.reverseBytes = data.remaining() + bytes;
                } else {
                    int bytes = this.forwardBytes;
                    this.forwardBytes = data.remaining() + bytes;
                }
            }

            // Any empty slot means the segment is incomplete, and true tells processPieceData that
            // more data is expected.
            ByteBuffer[] buffers = this.pieceBuffers;
            for (ByteBuffer piece : buffers) {
                if (piece == null) {
                    return true;
                }
            }

            // A segment finished by the peers alone resets each peer's missCount.
            if (!this.rangeRequested) {
                Iterator iterator = CollectionsKt.listOfNotNull(new AbstractDataChannelPeer[]{this.forwardPeer,
                        this.reversePeer}).iterator();

                while (iterator.hasNext()) {
                    ((AbstractDataChannelPeer) iterator.next()).missCount = 0;
                }
            }

            FunctionTimerTask timeoutTask = this.timeoutTask;
            if (timeoutTask != null) {
                timeoutTask.cancel();
            }

            // Listeners still registered have not seen the pieces past their own side. Forward
            // listeners get the slots after forwardOffset in ascending order; reverse listeners
            // get the slots below reverseOffset in descending order. Each piece keeps its 1-based
            // dataSn.
            if (!this.destroyed) {
                if (!this.forwardListeners.isEmpty()) {
                    int index = this.forwardOffset + 1;
                    int length = this.pieceBuffers.length;

                    while (index < length) {
                        ByteBuffer piece = this.pieceBuffers[index];
                        index++;
                        this.addBuffer(false, piece, index);
                    }

                    this.forwardListeners.clear();
                }

                if (!this.reverseListeners.isEmpty()) {
                    for (int index = this.reverseOffset - 1; -1 < index; index--) {
                        ByteBuffer piece = this.pieceBuffers[index];
                        this.addBuffer(true, piece, index + 1);
                    }

                    this.reverseListeners.clear();
                }
            }

            // remainTime is the time since startTime, and loadSpeed is in bytes per ms. For
            // example, 600000 bytes over 1200 ms gives 500.
            long remainTime = System.currentTimeMillis() - this.startTime;
            long loadSpeed = 0L;
            if (remainTime > 0L) {
                loadSpeed = this.segmentInfo.dataSize / remainTime;
            }
            int attachments = this.segmentInfo.attachments;

            int size = 0;
            // Sums the bytes of every slot to size the output buffer. A null slot here fails the
            // segment instead of building it.
            for (int index = 0; index < attachments; index++) {
                if (this.pieceBuffers[index] == null) {
                    Logger.error(this.trackIndex + "-" + this.sessionId + " bufArr index " + index + " is null");
                    this.notifyError(this.segmentInfo, this.segment);
                    return false;
                }

                size += this.pieceBuffers[index].remaining();
            }

            ByteBuffer buf = ByteBuffer.allocate(size);
            int count = this.segmentInfo.attachments;
            for (int index = 0; index < count; index++) {
                ByteBuffer piece = this.pieceBuffers[index];
                // Copies each piece from the start of its backing array, for remaining() bytes.
                buf.put(piece.array(), 0, piece.remaining());
            }

            buf.flip();
            byte[] buffer = buf.array();
            int length = buffer.length;
            // The joined length must equal the announced dataSize; any other length fails the
            // segment and closes both peers.
            if (length == this.segmentInfo.dataSize) {
                // The finished flag makes sure the output is built and reported only once.
                if (!this.finished) {
                    this.finished = true;
                    Timer timer = this.timer;
                    if (timer != null) {
                        timer.cancel();
                    }
                    this.timer = null;
                    // Cancels whichever peer is still uploading, and aborts any HTTP fallback
                    // already in flight.
                    this.markPeersDone(false);
                    Call call = this.httpCall;
                    if (call != null) {
                        Logger.warn("abort syn httpLoader");
                        call.cancel();
                    }

                    this.httpCall = null;
                    long sn = this.sessionId;
                    String segId = this.segmentInfo.segId;
                    int level = this.trackIndex;
                    SegmentBase current = this.segment;

                    String baseUrl;
                    if (current == null || (baseUrl = current.getUrlString()) == null) {
                        baseUrl = "";
                    }

                    DataChannelPieceMsgExt ext = this.segmentInfo.ext;
                    SegmentBase base = new SegmentBase(sn, segId, level, baseUrl, ext);

                    base.setBuffer(buffer);
                    DataChannelPieceMsgExt currentExt = this.segmentInfo.ext;
                    if (currentExt != null) {
                        String hash = currentExt.hash;
                        if (hash != null) {
                            // The hash is computed over the assembled bytes; a mismatch fails the
                            // segment instead of passing it on.
                            String computedHash = DataHasher.hash(buffer);
                            if (computedHash != null && !computedHash.equals(hash)) {
                                Logger.error(ConcatHelper.concat(new StringBuilder().append(this.trackIndex).append('-')
                                        .append(this.sessionId).append(" hash not match, computedHash ")
                                        .append(computedHash), " hash ", hash));
                                this.notifyError(this.segmentInfo, base);
                                return false;
                            }
                        }
                    }

                    BtScheduler listener = this.listener;
                    int forwardBytes = this.forwardBytes;
                    int reverseBytes = this.reverseBytes;
                    ((SynthesizerListener) listener).onSynthesizerOutput(base,
                            new SynthesizerInfo((int) loadSpeed, remainTime, forwardBytes, reverseBytes));
                    // Returns false on completion too, so processPieceData never tries the HTTP
                    // switch for a finished segment.
                    return false;
                }
            } else {
                Logger.error(this.trackIndex + "-" + this.sessionId + " expectedSize " + this.segmentInfo.dataSize
                        + " not equal to byteLength " + length + " forwardOffset " + this.forwardOffset
                        + " reverseOffset " + this.reverseOffset);
                this.notifyError(this.segmentInfo, this.segment);
                for (AbstractDataChannelPeer peer : CollectionsKt.listOfNotNull(
                        new AbstractDataChannelPeer[]{this.forwardPeer, this.reversePeer})) {
                    peer.sendClose(false);
                }
            }

            return false;
        } else {
            Logger.error(new StringBuilder("receivePieceData dataSn ").append(dataSn).append(" bufArr.size ")
                    .append(this.pieceBuffers.length).toString());
            this.notifyError(this.segmentInfo, this.segment);
            return false;
        }
    }

    /**
     * A direction is complete when reverse reaches dataSn 1 or forward reaches dataSn attachments.
     * On completion its listeners are cleared, after getting this last piece with complete set to
     * true.
     */
    public final void addBuffer(boolean reverse, ByteBuffer data, int dataSn) {
        int attachments = this.segmentInfo.attachments;
        boolean complete = reverse && dataSn == 1 || !reverse && dataSn == attachments;
        List listeners;
        if (reverse) {
            listeners = this.reverseListeners;
        } else {
            listeners = this.forwardListeners;
        }

        if (reverse) {
            this.reverseBuffers.add(data);
        } else {
            this.forwardBuffers.add(data);
        }

        // Forward buffers run start to end, and reverse buffers run end to start. Appending the
        // other list reversed extends forwardBuffers up to the last piece; reverseBuffers then
        // receives the extended forward list in reverse order.
        if (complete) {
            // each direction receives the other's buffers in reversed order
            CopyOnWriteArrayList forwardBuffers = this.forwardBuffers;
            Collection reverseBuffers = this.reverseBuffers;
            List reversed;
            if (reverseBuffers.size() <= 1) {
                reversed = CollectionsKt.toList(reverseBuffers);
            } else {
                reversed = CollectionsKt.toMutableList(reverseBuffers);
                Collections.reverse(reversed);
            }
            forwardBuffers.addAll(reversed);
            CopyOnWriteArrayList reverseTarget = this.reverseBuffers;
            Collection forwardSource = this.forwardBuffers;
            List reversedForward;
            if (forwardSource.size() <= 1) {
                reversedForward = CollectionsKt.toList(forwardSource);
            } else {
                reversedForward = CollectionsKt.toMutableList(forwardSource);
                Collections.reverse(reversedForward);
            }
            reverseTarget.addAll(reversedForward);
        }

        for (StreamListener l : (List<StreamListener>) listeners) {
            // Each listener gets its own duplicate, so moving its position or limit does not
            // disturb the stored buffer or the other listeners.
            ByteBuffer duplicate = data.duplicate();
            l.onData(duplicate, complete);
        }

        if (complete) {
            listeners.clear();
        }
    }

    /**
     * Runs when a timeout fires, a peer is dropped, or the early HTTP switch triggers. It returns
     * false, doing nothing, once the segment is destroyed, finished or already range-requested.
     * Otherwise it chooses between one more wait, failure, abort and an HTTP range request for the
     * missing middle, and returns true.
     */
    public final boolean resumeSync(boolean noWaitForRemain, boolean findWorst) {
        if (this.destroyed) {
            return false;
        } else if (!this.rangeRequested && !this.finished) {
            DataChannelPieceMsg segmentInfo = this.segmentInfo;
            long sn = segmentInfo.sn;
            int level = segmentInfo.level;
            int dataSize = segmentInfo.dataSize;
            int attachments = segmentInfo.attachments;
            // Without a known size and a first piece, nothing can be resumed, so the segment is
            // failed.
            if (dataSize != 0 && this.firstDataTime != 0L) {
                // The wait is offered only when the caller asks for it, capped at 3000 ms. The
                // timer it restarts passes false, so a second expiry does not wait again. For
                // example, attachments 10, forwardOffset 2 and reverseOffset 7 leave 4 slots
                // missing, and the log shows 6 of 10 loaded.
                if (noWaitForRemain && this.firstDataTime > 0L && attachments > 0) {
                    // wait for peers to upload more data
                    Logger.warn("syn " + (this.segmentInfo.attachments - (this.reverseOffset - this.forwardOffset - 1))
                            + " of " + attachments + " packets loaded");
                    long remainLoadTime = this.timeoutMs;
                    if (remainLoadTime > 3000L) {
                        remainLoadTime = 3000L;
                    }
                    if (this.canWaitRemain(remainLoadTime)) {
                        this.waitedRemain = true;
                        Logger.info("syn wait for remain " + remainLoadTime);
                        startTimer(remainLoadTime, false);
                        return true;
                    }
                }

                // Measures speed as receivedBytes per ms since each peer's first piece; a peer
                // with no piece yet counts as 0. The slowest peer gets checkChoke(false), and when
                // only one peer is attached that peer is chosen.
                if (findWorst) {
                    Iterator iterator = CollectionsKt.listOfNotNull(new AbstractDataChannelPeer[]{this.forwardPeer,
                            this.reversePeer}).iterator();
                    AbstractDataChannelPeer worstPeer;
                    if (!iterator.hasNext()) {
                        worstPeer = null;
                    } else {
                        worstPeer = (AbstractDataChannelPeer) iterator.next();
                        if (iterator.hasNext()) {
                            int minSpeed;
                            int elapsed;
                            if (worstPeer.firstPieceTime != 0L
                                    && (elapsed = (int) (System.currentTimeMillis() - worstPeer.firstPieceTime)) != 0) {
                                minSpeed = worstPeer.receivedBytes / elapsed;
                            } else {
                                minSpeed = 0;
                            }
                            do {
                                AbstractDataChannelPeer it = (AbstractDataChannelPeer) iterator.next();
                                int speed;
                                int peerElapsed;
                                if (it.firstPieceTime != 0L
                                        && (peerElapsed = (int) (System.currentTimeMillis() - it.firstPieceTime)) != 0) {
                                    speed = it.receivedBytes / peerElapsed;
                                } else {
                                    speed = 0;
                                }
                                if (minSpeed > speed) {
                                    worstPeer = it;
                                    minSpeed = speed;
                                }
                            } while (iterator.hasNext());
                        }
                    }

                    if (worstPeer != null) {
                        Logger.warn("timeout while downloading from " + worstPeer.peerId + ", "
                                + (worstPeer.currentPiece.attachments - worstPeer.remainingPackets) + " of "
                                + worstPeer.currentPiece.attachments + " packets loaded pieceMsg " + worstPeer.currentPiece.sn);
                        worstPeer.checkChoke(false);
                    }
                }

                // Passing true cancels only an unfinished forward peer. The reverse peer keeps
                // running, since its pieces set the end of the requested range.
                if (rangeSupported && this.segment != null) {
                    this.markPeersDone(true);
                    synchronized (this) {
                        // Checked again under the lock, so a concurrent completion or a second
                        // timeout cannot start another request.
                        if (this.rangeRequested || this.finished) {
                            return true;
                        }

                        this.rangeRequested = true;
                        DataChannelPieceMsg current = this.segmentInfo;
                        long pieceSn = current.sn;
                        int pieceLevel = current.level;
                        int pieceDataSize = current.dataSize;
                        SegmentBase segment = this.segment;

                        Map<String, String> headers;
                        if (segment != null) {
                            headers = segment.getHeaders();
                        } else {
                            headers = null;
                        }

                        int endByte;
                        int startByte;
                        // An existing Range header has the form "bytes=a-b": substring(6) removes
                        // "bytes=" and splitting on '-' gives the start and end. An empty start
                        // means 0, and a missing or empty end means 0, which is read as "to the
                        // end".
                        if (headers != null) {
                            String rangeHeader = headers.get("Range");
                            if (rangeHeader != null) {
                                String rangeValue = rangeHeader.substring(6);
                                Pattern pattern = Pattern.compile("-");
                                StringsKt.requireNonNegativeLimit(0);
                                Matcher matcher = pattern.matcher(rangeValue);
                                Collection parts;
                                if (!matcher.find()) {
                                    parts = CollectionsKt.listOf(rangeValue.toString());
                                } else {
                                    ArrayList list = new ArrayList(10);
                                    int from = 0;
                                    do {
                                        list.add(rangeValue.subSequence(from, matcher.start()).toString());
                                        from = matcher.end();
                                    } while (matcher.find());
                                    list.add(rangeValue.subSequence(from, rangeValue.length()).toString());
                                    parts = list;
                                }

                                String[] rangeSliced = (String[]) parts.toArray(new String[0]);
                                if (Intrinsics.areEqual(rangeSliced[0], "")) {
                                    startByte = 0;
                                } else {
                                    startByte = Integer.parseInt(rangeSliced[0]);
                                }

                                if (rangeSliced.length == 2 && !Intrinsics.areEqual(rangeSliced[1], "")) {
                                    endByte = Integer.parseInt(rangeSliced[1]);
                                } else {
                                    endByte = 0;
                                }
                            } else {
                                endByte = 0;
                                startByte = 0;
                            }
                        } else {
                            endByte = 0;
                            startByte = 0;
                        }

                        // request only the bytes that neither peer has delivered yet
                        IntRef needFrom = new IntRef();
                        int forwardOffset = this.forwardOffset;
                        needFrom.element = forwardOffset;
                        int reverseOffset = this.reverseOffset;
                        int lastByte;
                        if (endByte > 0) {
                            lastByte = endByte;
                        } else {
                            lastByte = pieceDataSize - 1;
                        }

                        // pieceCount is the number of pieces rounded up, and lastPieceSize is the
                        // length of the short final piece (0 when dataSize divides evenly).
                        int wholePieces = pieceDataSize / SegmentBuffer.PIECE_SIZE;
                        int lastPieceSize = pieceDataSize % SegmentBuffer.PIECE_SIZE;
                        int pieceCount = lastPieceSize > 0 ? wholePieces + 1 : wholePieces;
                        // The request starts right after the forward peer's last filled slot.
                        if (forwardOffset >= 0) {
                            startByte += (forwardOffset + 1) * SegmentBuffer.PIECE_SIZE;
                        }

                        String range = "bytes=" + startByte + "-";
                        // The end is moved back to just before the reverse peer's lowest slot.
                        // With P = PIECE_SIZE and dataSize = 4P + 100 there are 5 pieces with
                        // lastPieceSize 100. forwardOffset 0 and reverseOffset 3 give start P and
                        // end (4P + 99) - (P + 100) = 3P - 1, so the request covers pieces 1 and
                        // 2, 2P bytes.
                        if (reverseOffset >= 0 && reverseOffset < pieceCount) {
                            lastByte -= (pieceCount - reverseOffset - 1) * SegmentBuffer.PIECE_SIZE + (lastPieceSize > 0 ? lastPieceSize : SegmentBuffer.PIECE_SIZE);
                            range = range + lastByte;
                        } else if (endByte != 0) {
                            range = range + lastByte;
                        }

                        // A length of zero or less means the peers already overlap or cover the
                        // range, so no request is made and the segment is failed.
                        int length = lastByte - startByte + 1;
                        if (length > 0) {
                            // The request for the whole file, "bytes=0-", is sent without a Range
                            // header.
                            if (!range.equals("bytes=0-")) {
                                headers.put("Range", range);
                            }

                            long recTime = System.currentTimeMillis();
                            SegmentBase logSegment = this.segment;
                            Logger.info("listeners " + (this.reverseListeners.size() + this.forwardListeners.size())
                                    + " continue download " + pieceLevel + '-' + pieceSn + " from "
                                    + (logSegment != null ? logSegment.getUrlString() : null) + " range: " + range);
                            SegmentBase urlSegment = this.segment;
                            SegmentBase base = new SegmentBase(pieceSn, this.segmentInfo.segId, pieceLevel,
                                    Objects.requireNonNull(urlSegment != null ? urlSegment.getUrlString() : null), null, 16, null);
                            // The callback receives the forward offset (needFrom), the range and
                            // the expected length, so it can place the returned bytes into the
                            // slots.
                            RangeLoaderCallback callback = new RangeLoaderCallback(this, base, pieceSn, range,
                                    needFrom, length, recTime);

                            // The Call is kept so that destroy and completion can cancel the
                            // request.
                            httpCall = HttpSegmentLoader.load(base, headers, callback,
                                    p2pConfig.getOkHttpClient(), false, null);
                            return true;
                        }
                        this.notifyError(this.segmentInfo, this.segment);
                    }
                    return true;
                }
                SegmentBase segment = this.segment;
                Logger.warn("syn rangeSupported " + this.rangeSupported + " url " + (segment != null ? segment.getUrlString() : null));
                // Without range support the peers' progress cannot be resumed over HTTP, so the
                // listeners are aborted. With pieces loaded and no timeout armed it reports an
                // abort; otherwise it reports an error.
                this.abortListeners();
                if ((this.forwardOffset >= 0 || this.reverseOffset < this.segmentInfo.attachments) && this.timeoutAt == 0L) {
                    ((SynthesizerListener) this.listener).onSynthesizerAbort(this.segmentInfo);
                    return true;
                }
                this.notifyError(this.segmentInfo, this.segment);
                return true;
            } else {
                SegmentBase segment = this.segment;
                Logger.warn("syn load timeout " + level + '-' + sn + " url " + (segment != null ? segment.getUrlString() : null));
                this.notifyError(this.segmentInfo, this.segment);
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Clears each attached peer's record of this segment: HLS peers by sessionId and trackIndex,
     * DASH peers by segId when one is known. The error is then reported through the listener.
     */
    public final void notifyError(DataChannelPieceMsg msg, SegmentBase segment) {
        AbstractDataChannelPeer forwardPeer = this.forwardPeer;
        if (forwardPeer != null) {
            if (forwardPeer instanceof HlsPeerConnection) {
                ((HlsPeerConnection) forwardPeer).removeSegment(this.sessionId, this.trackIndex);
            }

            String segId = this.getSegId();
            if (segId != null && forwardPeer instanceof DashPeer) {
                ((DashPeer) forwardPeer).removeSegmentState(segId);
            }
        }

        AbstractDataChannelPeer reversePeer = this.reversePeer;
        if (reversePeer != null) {
            if (reversePeer instanceof HlsPeerConnection) {
                ((HlsPeerConnection) reversePeer).removeSegment(this.sessionId, this.trackIndex);
            }

            String segId = this.getSegId();
            if (segId != null && reversePeer instanceof DashPeer) {
                ((DashPeer) reversePeer).removeSegmentState(segId);
            }
        }

        ((SynthesizerListener) this.listener).onSynthesizerError(msg, segment);
    }

    /**
     * Decides whether the peers can deliver the rest within remainLoadTime. It always agrees in
     * the first 500 ms, or in the first 800 ms once data has arrived. After that it compares the
     * summed peer speed with the speed still required. For example, 600000 bytes left over 3000 ms
     * needs 200 bytes/ms, so 120 + 100 is enough.
     */
    public final boolean canWaitRemain(long remainLoadTime) {
        if (this.finished) {
            return true;
        } else if (remainLoadTime > 0L && !this.noPeers()) {
            long passed = System.currentTimeMillis() - this.startTime;
            // A finished segment is true above; with no peers, or a zero budget, the answer is
            // false.
            if (passed <= 500L || passed <= 800L && this.firstDataTime > 0L) {
                return true;
            }
            if (this.firstDataTime != 0L) {
                int speed = 0;
                for (AbstractDataChannelPeer p : CollectionsKt.listOfNotNull(
                        new AbstractDataChannelPeer[]{this.forwardPeer, this.reversePeer})) {
                    int elapsed;
                    int peerSpeed;
                    if (p.firstPieceTime != 0L && (elapsed = (int) (System.currentTimeMillis() - p.firstPieceTime)) != 0) {
                        peerSpeed = p.receivedBytes / elapsed;
                    } else {
                        peerSpeed = 0;
                    }
                    speed += peerSpeed;
                }

                int receivedBytes = 0;
                for (AbstractDataChannelPeer p : CollectionsKt.listOfNotNull(
                        new AbstractDataChannelPeer[]{this.forwardPeer, this.reversePeer})) {
                    receivedBytes += p.receivedBytes;
                }

                // Uses the bytes the peers report as received. A required value of 0 or less means
                // nothing is left, which also returns true.
                long requiredSpeed = (this.segmentInfo.dataSize - receivedBytes) / remainLoadTime;

                Logger.info("syn remainLoadTime " + remainLoadTime + " speed " + speed + " required " + requiredSpeed);
                if (requiredSpeed <= 0L || speed >= requiredSpeed) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Sends a piece cancel to each peer whose direction has not reached its end: forward before
     * the last slot, reverse before slot 0. The stopped flags keep any cancel from being sent
     * twice, and they are set even when the peer slot is empty. reverseDone true leaves the
     * reverse peer alone.
     */
    public final void markPeersDone(boolean reverseDone) {
        if (this.forwardOffset < this.segmentInfo.attachments - 1 && !this.forwardStopped) {
            AbstractDataChannelPeer forwardPeer = this.forwardPeer;
            if (forwardPeer != null) {
                DataChannelPieceMsg segmentInfo = this.segmentInfo;
                forwardPeer.sendPieceCancel(segmentInfo.sn, segmentInfo.level, segmentInfo.segId);
            }

            this.forwardStopped = true;
        }

        if (!reverseDone && this.reverseOffset > 0 && !this.reverseStopped) {
            AbstractDataChannelPeer reversePeer = this.reversePeer;
            if (reversePeer != null) {
                DataChannelPieceMsg segmentInfo = this.segmentInfo;
                reversePeer.sendPieceCancel(segmentInfo.sn, segmentInfo.level, segmentInfo.segId);
            }

            this.reverseStopped = true;
        }
    }

    /**
     * remainDataSize is dataSize minus the loaded slots counted at full PIECE_SIZE. It switches
     * only when HTTP is faster than the peers and cannot fetch the rest within timeoutMs.
     */
    public final boolean shouldSwitchToHttp() {
        DataChannelPieceMsg segmentInfo = this.segmentInfo;
        int remainDataSize = segmentInfo.dataSize - (segmentInfo.attachments - (this.reverseOffset - this.forwardOffset - 1)) * SegmentBuffer.PIECE_SIZE;
        SpeedEstimator config = this.config;
        long timeoutAt = this.timeoutAt;
        int speed = 0;

        for (AbstractDataChannelPeer p : CollectionsKt.listOfNotNull(
                new AbstractDataChannelPeer[]{this.forwardPeer, this.reversePeer})) {
            int elapsed;
            int peerSpeed;
            if (p.firstPieceTime != 0L && (elapsed = (int) (System.currentTimeMillis() - p.firstPieceTime)) != 0) {
                peerSpeed = p.receivedBytes / elapsed;
            } else {
                peerSpeed = 0;
            }
            speed += peerSpeed;
        }

        long timeoutMs = this.timeoutMs;
        int httpSpeed = config.speed;
        if (httpSpeed > 0 && speed < httpSpeed) {
            long remain = remainDataSize;
            if (httpSpeed * timeoutMs < remain) {
                long remainTime = timeoutMs + timeoutAt - System.currentTimeMillis();
                int currentHttpSpeed = config.speed;
                // The first factor is the time, in ms, for which HTTP would have to download
                // alongside the peers; multiplying by the peer speed gives the bytes the peers add
                // in that time. Under one piece means the switch is worth it. For example,
                // httpSpeed 100, peer speed 50, 3000 ms left and remain 300000 give (300000 -
                // 300000) / 50 * 50 = 0.
                if ((remainTime * currentHttpSpeed - remain) / (currentHttpSpeed - speed) * speed < SegmentBuffer.PIECE_SIZE) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Does nothing for a wait of 0 or less. The task is stored in timeoutTask before it is
     * scheduled, so completion can cancel it. With no timer nothing is scheduled.
     */
    public final void startTimer(long wait, boolean noWaitForRemain) {
        if (wait > 0L) {
            SynthesizerTimeoutTask task = new SynthesizerTimeoutTask(this, noWaitForRemain);
            FunctionTimerTask timeoutTask = this.timeoutTask = new FunctionTimerTask(task);

            try {
                Timer timer = this.timer;
                if (timer != null) {
                    timer.schedule(timeoutTask, wait);
                    return;
                }
            } catch (Exception e) {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                Logger.warn("startTimer " + sw.toString());
                markEnd(this, noWaitForRemain);
            }
        }
    }

    /**
     * Ignored once finished. A timeout of 0 or less fires after 15 ms without the extra wait.
     * Otherwise a FirstPieceTimerTask runs at half the timeout and the main timeout task at the
     * full timeout. For example, 4000 ms schedules them at 2000 ms and 4000 ms.
     */
    public final void setTimeout(long timeoutTime, boolean noWaitForRemain) {
        if (this.finished) {
            return;
        }
        Logger.info("syn setTimeout " + timeoutTime);
        long now = System.currentTimeMillis();
        this.timeoutAt = now + timeoutTime;
        if (timeoutTime <= 0L) {
            this.startTimer(15L, false);
            return;
        }
        try {
            Timer timer = this.timer;
            if (timer != null) {
                FirstPieceTimerTask task = new FirstPieceTimerTask(this, now);
                timer.schedule(new FunctionTimerTask(task), timeoutTime / 2L);
            }
        } catch (Exception e) {
            StringWriter stringWriter = new StringWriter();
            e.printStackTrace(new PrintWriter(stringWriter));
            Logger.warn("firstPieceTimerTask3 " + stringWriter.toString());
        }

        this.startTimer(timeoutTime, noWaitForRemain);
    }

    public static void markEnd(Synthesizer synthesizer, boolean noWaitForRemain) {
        synthesizer.resumeSync(noWaitForRemain, true);
    }

    /**
     * Runs on the executor. The listener first receives duplicates of every buffer already handed
     * out in its direction, and it is registered for later pieces only while fewer than
     * attachments buffers exist. For example, with attachments 5 and 5 buffers it gets all of them
     * and is not registered.
     */
    public static final void addListener(boolean reverse, Synthesizer synthesizer, StreamListener listener) {
        List listeners = reverse ? synthesizer.reverseListeners : synthesizer.forwardListeners;
        ArrayList buffers = new ArrayList();
        for (Iterator iterator = (reverse ? synthesizer.reverseBuffers : synthesizer.forwardBuffers).iterator(); iterator.hasNext();) {
            ByteBuffer element = (ByteBuffer) iterator.next();
            ByteBuffer duplicate = element.duplicate();
            buffers.add(duplicate);
        }

        if (buffers.size() < synthesizer.segmentInfo.attachments) {
            listeners.add(listener);
        }
        listener.onInitialBufferArray(buffers);
    }

    /**
     * Removes only the first entry equal to the listener.
     */
    public static final void removeListener(List listeners, StreamListener listener, String peerId) {
        for (StreamListener element : (List<StreamListener>) listeners) {
            if (Intrinsics.areEqual(element, listener)) {
                Logger.info("removeStreamListener ".concat(peerId));
                listeners.remove(element);
                break;
            }
        }
    }

    public static final void notifyAborted(List listeners, Synthesizer synthesizer) {
        for (StreamListener element : (List<StreamListener>) listeners) {
            element.onAbort("aborted by synthesizer", synthesizer.getSegId());
        }
    }

    /**
     * Only the first listener with a matching peer id is aborted. The list, listener and peer id
     * then go to a ListenerRemoveTask on the executor, so the change is ordered with buffer
     * delivery.
     */
    public static final void cancelListener(String peerId, Synthesizer synthesizer, CopyOnWriteArrayList listeners) {
        Iterator iterator = listeners.iterator();
        StreamListener listener = null;
        while (iterator.hasNext()) {
            StreamListener candidate = (StreamListener) iterator.next();
            if (Intrinsics.areEqual(candidate.getPeerId(), peerId)) {
                listener = candidate;
                break;
            }
        }

        if (listener != null) {
            listener.onAbort("aborted by cancel", synthesizer.getSegId());
            synthesizer.executor.execute(new ListenerRemoveTask(listeners, listener, peerId, 13));
        }
    }

    public final int getForwardOffset() {
        return forwardOffset;
    }

    public final boolean getFinished() {
        return finished;
    }

    public final void setFinished(boolean finished) {
        this.finished = finished;
    }

    public final boolean getDestroyed() {
        return destroyed;
    }

    public final void setSegment(SegmentBase segment) {
        this.segment = segment;
    }

    public final void setTimeoutMs(long timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public final int getReverseOffset() {
        return reverseOffset;
    }

    public final DataChannelPieceMsg getSegmentInfo() {
        return segmentInfo;
    }
}
