/*
 * An abstract base for a peer-to-peer segment scheduler, with subclasses choosing segments and
 * handling peer messages. It keeps the shared segment cache, the connected peers in peers.peerMap
 * and the traffic totals in KB. Listener callbacks are posted to the main looper through
 * mainHandler, and destroy stops them by clearing that handler's queue and dropping the listener.
 * It also receives data-channel events as a DataChannelMsgListener, and notifySynthesizer decides
 * whether a free peer gets the forward or reverse half of a segment.
 */
package com.alravo.core.p2p;

import android.os.Handler;
import android.os.Looper;

import com.alravo.core.logger.LogConfig;
import com.alravo.core.logger.Logger;
import com.alravo.core.segment.SegmentBase;
import com.alravo.core.segment.SegmentCache;
import com.alravo.core.segment.SegmentState;
import com.alravo.core.tracking.StreamingType;
import com.alravo.core.tracking.TrackerClient;
import com.alravo.core.tracking.TrafficStats;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.ExceptionsKt;

import unnamed.BufferedDurationCallable;
import unnamed.DelayedCall;
import unnamed.StatisticsEventTask;
import unnamed.UploadStatsTask;

public abstract class BtScheduler implements DataChannelMsgListener {
    public final P2pConfig config;
    public P2pStatisticsListener statisticsListener;
    /**
     * One main-looper handler per scheduler, so removeCallbacksAndMessages(null) in destroy clears
     * this instance's posts only.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single-thread executor, so tasks submitted to it run one at a time in submission order.
     */
    public final ExecutorService executor;

    public volatile boolean running;
    public volatile SegmentBase currentSegment;
    public volatile SegmentCache segmentCache;
    public volatile long lastActivityTime;
    public long startTime;
    public int tickCounter;
    public int maxPeers;
    public int retryCount;

    public final boolean enabled;
    public final boolean isLive;
    public final AtomicInteger downloadedKb;
    public final AtomicInteger uploadedKb;
    public final AtomicInteger httpDownloadedKb;
    public final AtomicInteger peerRequestedKb;
    public final TrafficStats stats;
    public final RequestingMap segmentRequests;
    public final RequestingMap pieceRequests;
    public final ChannelStats peers;
    public final Object lock;

    public long nextCheckTime;
    public int speedSample;
    public final SpeedEstimator speedEstimator;

    public BtScheduler(@NotNull P2pConfig config, P2pStatisticsListener listener, boolean isLive, File cacheDir) {
        this.config = config;
        this.statisticsListener = listener;
        this.isLive = isLive;
        this.executor = Executors.newSingleThreadExecutor();
        this.startTime = System.currentTimeMillis();
        this.enabled = true;
        this.downloadedKb = new AtomicInteger(0);
        this.uploadedKb = new AtomicInteger(0);
        this.httpDownloadedKb = new AtomicInteger(0);
        this.peerRequestedKb = new AtomicInteger(0);
        this.stats = new TrafficStats();
        this.segmentRequests = new RequestingMap();
        this.pieceRequests = new RequestingMap();
        this.peers = new ChannelStats();
        this.lock = new Object();
        // The first check is set 1500 ms after the tracker's statsTime value at construction.
        this.nextCheckTime = TrackerClient.statsTime + 1500L;
        this.speedEstimator = new SpeedEstimator();

        // Only VOD schedulers post this task, 20 s after construction; it then reposts itself
        // until destroy clears mainHandler.
        Runnable trimTask = new ScheduleTask(this);

        // Live streams pass 0 here, and VOD passes the configured disk cache limit, as the second
        // SegmentCache argument.
        long nextStartLoop = 0;
        if (!isLive) {
            nextStartLoop = config.getDiskCacheLimit();
            mainHandler.postDelayed(trimTask, 20000L);
        }
        int maxCount = config.getMemoryCacheCountLimit();
        // On a set-top box, VOD keeps at most 3 segments in memory, whatever the configured count
        // limit is.
        if (config.isSetTopBox() && !isLive) {
            maxCount = 3;
        }
        if (LogConfig.isDebug()) {
            Logger.debug("scheduler cacheDir: " + (cacheDir != null ? cacheDir.getAbsolutePath() : null));
        }
        this.segmentCache = new SegmentCache(maxCount, nextStartLoop, cacheDir);
        // This abstract call runs inside the base constructor, before any subclass constructor
        // body, so an override must not depend on subclass fields being set yet.
        startScheduling();
    }

    public abstract StreamingType getStreamingType();

    public abstract void startScheduling();

    @Nullable
    public abstract SegmentBase pickNextSegment(@Nullable SegmentBase currentSegment);

    public abstract void onPeerMessage(@NotNull AbstractDataChannelPeer peer, @NotNull JsonArray message);

    public abstract void onPeerClosed(@NotNull AbstractDataChannelPeer peer);

    public abstract void removePeer(@NotNull String peerId);

    public abstract void refreshPeers(Map<String, String> forceTrackerQueryParams);

    /**
     * Bytes are turned into whole KB by integer division, so 3000 bytes adds 2 KB and the
     * remaining 952 bytes are lost; any input from 1 to 1023 bytes still posts a 0 KB update.
     */
    public final void addDownloadedBytes(int bytes, int bandwidth) {
        if (bytes > 0) {
            int kb = (int) (bytes / 1024);
            downloadedKb.addAndGet(kb);
            stats.downloaded += kb;
            // The listener is read once into a local, so the null check and the post use the same
            // reference even if destroy clears the field in between.
            P2pStatisticsListener listener = statisticsListener;
            if (listener != null) {
                // The last argument is 1 here and 0 in addUploadedBytes, which keeps the two
                // directions apart in the same task type.
                mainHandler.post(new UploadStatsTask(listener, kb, bandwidth, 1));
            }
        }
    }

    public final void addUploadedBytes(int bytes, int bandwidth) {
        if (bytes > 0) {
            int kb = (int) (bytes / 1024);
            stats.uploaded += kb;
            uploadedKb.addAndGet(kb);
            P2pStatisticsListener listener = statisticsListener;
            if (listener != null) {
                mainHandler.post(new UploadStatsTask(listener, kb, bandwidth, 0));
            }
        }
    }

    public final void addHttpDownloadedBytes(int bytes) {
        if (bytes > 0) {
            int kb = (int) (bytes / 1024);
            stats.http += kb;
            httpDownloadedKb.addAndGet(kb);
            P2pStatisticsListener listener = statisticsListener;
            if (listener != null) {
                // HTTP traffic only updates stats.http and httpDownloadedKb, separate from the P2P
                // download counters.
                mainHandler.post(new DelayedCall(kb, 4, listener));
            }
        }
    }

    /**
     * Posts a BufferedDurationCallable to the main looper and waits at most 100 ms for the result,
     * returning -1 on timeout or any exception. A call made on the main thread blocks the looper
     * that must run the task, so it always ends in that timeout.
     */
    public final long getPlaybackPosition() {
        FutureTask playback = new FutureTask(new BufferedDurationCallable(1, this));
        mainHandler.post(playback);
        try {
            return ((Number) playback.get(100L, TimeUnit.MILLISECONDS)).longValue();
        } catch (Exception e) {
            Logger.warn(ExceptionsKt.stackTraceToString(e));
            return -1L;
        }
    }

    /**
     * Returns true when activePeers() is non-empty. When it holds fewer entries than peerMap, the
     * method also logs the difference, the number of choked peers and, in debug builds, the piece
     * progress of each unavailable peer.
     */
    public final boolean hasActivePeers() {
        ChannelStats p = peers;
        int activePeerSize = p.activePeers().size();
        int activePeerTotalSize = p.peerMap.size();

        Logger.info("peers: " + activePeerTotalSize + " idle peers: " + activePeerSize);
        if (activePeerSize < activePeerTotalSize) {
            StringBuilder builder = new StringBuilder("downloading: ").append(activePeerTotalSize - activePeerSize).append(" choked: ");
            ArrayList<AbstractDataChannelPeer> allPeers = new ArrayList<>((Collection<AbstractDataChannelPeer>) p.peerMap.values());
            ArrayList<AbstractDataChannelPeer> chokedPeers = new ArrayList<>();
            for (AbstractDataChannelPeer peer : allPeers) {
                if (peer.choked) {
                    chokedPeers.add(peer);
                }
            }
            Logger.warn(builder.append(chokedPeers.size()).toString());
            for (AbstractDataChannelPeer c : (Collection<AbstractDataChannelPeer>) p.peerMap.values()) {
                if (!c.isAvailable()) {
                    if (LogConfig.isDebug()) {
                        Logger.debug(c.peerId + " peer connect " + c.opened + " sn " + c.currentPiece.sn + " packets "
                                + (c.currentPiece.attachments - c.remainingPackets) + " total " + c.currentPiece.attachments);
                    }
                }
            }
        }
        return activePeerSize > 0;
    }

    /**
     * Registers the peer under its peerId, replacing any earlier peer with the same id. It routes
     * the peer's channel events to this scheduler, then reports the new id list.
     */
    public void addPeer(@NotNull AbstractDataChannelPeer peer, @NotNull JsonObject addStats) {
        ChannelStats peers = this.peers;
        String peerId = peer.peerId;

        peers.peerMap.put(peerId, peer);
        peer.msgListener = this;
        notifyPeersChanged();
        Logger.info("add peer " + peer.peerId + ", now has " + getPeerCount() + " peers");
    }

    public final void notifyPeersChanged() {
        ChannelStats p = peers;
        // The keys are copied so the posted list does not change as peers are added or removed
        // later.
        ArrayList<String> filteredPeerIds = new ArrayList<>(p.peerMap.keySet());
        P2pStatisticsListener l = statisticsListener;
        if (l != null) {
            // Event code 23 carries the full list of current peer ids.
            mainHandler.post(new StatisticsEventTask(l, 23, filteredPeerIds));
        }
    }

    public final int getPeerCount() {
        return peers.peerMap.size();
    }

    public static final Long getBufferedDuration(BtScheduler scheduler) {
        return scheduler.config.getPlayerInteractor().onBufferedDuration();
    }

    @Override
    public final void onDataChannelPieceAck(@NotNull AbstractDataChannelPeer peer, @NotNull String segmentId, int sn, int bandwidth) {
        if (sn > 0) {
            addUploadedBytes(sn, bandwidth);
            Logger.info("Uploaded seg " + segmentId + " size " + sn + " to " + peer.peerId);
        }
    }

    @Override
    public final void onDataChannelDisconnect(@NotNull AbstractDataChannelPeer peer) {
        // The peer is removed first. It is then closed only if at least 4 peers remain, so with
        // fewer left it is dropped from the map without a close message.
        removePeer(peer.peerId);
        if (getPeerCount() >= 4) {
            Logger.warn("close disconnected peer " + peer.peerId);
            peer.sendClose(false);
        }
    }

    @Override
    public final void onDataChannelPieceAbort(@NotNull AbstractDataChannelPeer peer, long cdnResourceId, @NotNull String segmentId, int piece, String reason) {
        Logger.warn("peer " + peer.peerId + " download aborted, reason " + reason);
        removePeer(peer.peerId);
        // Only live streams fetch new peers right after an abort.
        if (isLive) {
            refreshPeers(null);
        }
    }

    public static final void notifyHttpDownloaded(P2pStatisticsListener listener, int kb) {
        listener.onHttpDownloaded(kb);
    }

    public static final void notifyP2pDownloaded(P2pStatisticsListener listener, int kb, int bandwidth) {
        listener.onP2pDownloaded(kb, bandwidth);
    }

    public static final void notifyP2pUploaded(P2pStatisticsListener listener, int kb, int bandwidth) {
        listener.onP2pUploaded(kb, bandwidth);
    }

    public static final void notifyPeers(P2pStatisticsListener listener, ArrayList peerIds) {
        listener.onPeers(peerIds);
    }

    /**
     * Each peer is marked not opened and has its timeout callback removed from
     * PeerUtils.mainHandler before its channel is disposed and its listener detached. Clearing
     * this scheduler's handler queue also stops the ScheduleTask loop. Once the listener is null,
     * later add*Bytes calls post nothing.
     */
    public void destroy() {
        Logger.info("destroy BtScheduler");

        ChannelStats peers = this.peers;
        for (AbstractDataChannelPeer c : (Collection<AbstractDataChannelPeer>) peers.peerMap.values()) {
            c.opened = false;
            PeerUtils.mainHandler.removeCallbacks(c.timeoutTask);
            c.peerChannel.dispose();
            c.msgListener = null;
        }
        peers.peerMap.clear();
        notifyPeersChanged();

        segmentCache.clear();
        mainHandler.removeCallbacksAndMessages(null);
        statisticsListener = null;
    }

    /**
     * Returns false when the segment ids differ, the peer is already downloading, or no half could
     * be given to it. Returns true when both halves already have peers, a range was requested or
     * synthesis finished, or this peer was just assigned a half. The last sendRequest flag is true
     * for the reverse half and false for the forward half.
     */
    public static boolean notifySynthesizer(@NotNull Synthesizer synthesizer, @NotNull AbstractDataChannelPeer peer, String segId, long cdnId, int sn, Integer range, @NotNull SegmentState synthesizerMode) {
        var synthesizerId = synthesizer.getSegId();
        if (segId != null && synthesizerId != null && !segId.equals(synthesizerId)) {
            Logger.warn("notifySynthesizer segId " + segId + " not match " + synthesizerId);
            return false;
        }
        if (synthesizer.hasBothPeers()) {
            return true;
        }
        if (synthesizer.rangeRequested || synthesizer.finished) {
            Logger.info("almost deadline or speed ok, ignored");
            return true;
        }
        if (peer.downloading) return false;

        // With no peer yet, the reverse half is tried first. For example, mode COMPLETE with
        // forwardOffset 0 assigns the reverse peer and sends a reverse request. The forward branch
        // is reached only when that first condition is false, not when setReversePeer fails.
        if (synthesizer.noPeers()) {
            if (synthesizer.forwardOffset >= 0 && (synthesizerMode == SegmentState.PARTIAL_REVERSE || synthesizerMode == SegmentState.COMPLETE)) {
                if (synthesizer.setReversePeer(peer, range)) {
                    peer.sendRequest(segId, cdnId, sn, true, true);
                    return true;
                }
            }
            else if (synthesizer.reverseOffset < synthesizer.segmentInfo.attachments && (synthesizerMode == SegmentState.PARTIAL_FORWARD || synthesizerMode == SegmentState.COMPLETE)) {
                if (synthesizer.setForwardPeer(peer, range)) {
                    peer.sendRequest(segId, cdnId, sn, true, false);
                    return true;
                }
            }
        } else if (!synthesizer.hasForwardPeer() && (synthesizerMode == SegmentState.PARTIAL_FORWARD || synthesizerMode == SegmentState.COMPLETE)) {
            if (synthesizer.setForwardPeer(peer, range)) {
                peer.sendRequest(segId, cdnId, sn, true, false);
                return true;
            }
        } else if (!synthesizer.hasReversePeer() && (synthesizerMode == SegmentState.PARTIAL_REVERSE || synthesizerMode == SegmentState.COMPLETE)) {
            if (synthesizer.setReversePeer(peer, range)) {
                peer.sendRequest(segId, cdnId, sn, true, true);
                return true;
            }
        }
        return false;
    }
}
