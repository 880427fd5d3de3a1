/*
 * Loads HLS segments for the player from one of three sources: the local segment cache, peers over
 * data channels, or HTTP. Peer transfers go through Synthesizer objects, which combine a forward
 * peer and a reverse peer. pickNextSegment registers a SegmentWaiter, picks a loading path from
 * the remaining buffer time and any prefetch already running, then waits for the segment to be
 * delivered through SegmentWaiters. Data-channel callbacks keep each peer's segment table and the
 * shared peerPieceCounts current, and refreshPeers uses both to start prefetch synthesizers for
 * upcoming sequence numbers. Synthesizer callbacks deliver the output, update byte counters and
 * the cache, and remove the entry from segmentRequests, which is keyed by SegmentKeys.makeKey(sn,
 * level).
 */
package com.alravo.core.hls;

import com.alravo.core.abs.TimedUrl;
import com.alravo.core.download.SegmentWaiter;
import com.alravo.core.download.SegmentWaiters;
import com.alravo.core.logger.Logger;
import com.alravo.core.logger.LoggerConfig;
import com.alravo.core.p2p.AbstractDataChannelPeer;
import com.alravo.core.p2p.BtScheduler;
import com.alravo.core.p2p.DataChannelPieceMsg;
import com.alravo.core.p2p.DataChannelPieceMsgExt;
import com.alravo.core.p2p.Destroyer;
import com.alravo.core.p2p.P2pConfig;
import com.alravo.core.p2p.P2pStatisticsListener;
import com.alravo.core.p2p.PeerUtils;
import com.alravo.core.p2p.Synthesizer;
import com.alravo.core.p2p.SynthesizerExtra;
import com.alravo.core.p2p.SynthesizerInfo;
import com.alravo.core.p2p.SynthesizerListener;
import com.alravo.core.p2p.TargetPeers;
import com.alravo.core.segment.HlsSegment;
import com.alravo.core.segment.HttpSegmentLoader;
import com.alravo.core.segment.SegmentBase;
import com.alravo.core.segment.SegmentBuffer;
import com.alravo.core.segment.SegmentKeys;
import com.alravo.core.segment.SegmentState;
import com.alravo.core.tracking.StreamingType;
import com.alravo.core.tracking.TrackerClient;
import com.alravo.core.utils.BufferedPredictor;
import com.alravo.core.utils.JsonFields;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import kotlin.ExceptionsKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import unnamed.JsonErrors;
import unnamed.StatisticsEventTask;

public final class HlsScheduler extends BtScheduler implements SynthesizerListener {

    /**
     * Highest sequence number that VOD prefetching may reach. It starts at -1 and is read from the
     * tracker's cached position only for non-live streams.
     */
    public long sequenceLimit;

    /**
     * Starts at -1. In VOD, refreshPeers does nothing while lastActivityTime is within 30 of a
     * positive value here. In live mode, notifyAllPeers sends it as currLostSN with COMPLETE
     * announcements.
     */
    public long lastFullSn;

    /**
     * Start sequence number that VOD prefetching jumps to once lastActivityTime has reached
     * sequenceLimit and the disk cache is disabled.
     */
    public long fallbackSnLimit;

    /**
     * Maps a sequence number to the segment id cached for it, so peer requests without a segId can
     * still be matched. It is keyed by sn alone, without the level.
     */
    public final ConcurrentHashMap<Long, String> segIdBySn;

    /**
     * States of the segments this client holds. Segments present here are skipped by prefetching
     * and left out of peer piece counts, and their completed list is sent to peers in
     * onPeerMessage.
     */
    public final SegmentStateTable localSegmentTable;

    /**
     * Last playlist seen per URL, with its sequence number. broadcastPlaylist and
     * findNewerPlaylist write it.
     */
    public final HashMap<String, TimedUrl> playlistCache = new HashMap<>();

    /**
     * Set once findNewerPlaylist has taken a playlist from a peer.
     */
    public boolean playlistFound;

    /**
     * For each level, counts how many peer announcements exist per sequence number, counting only
     * segments not held locally. A missing sn means no peer is known to have it, so
     * loadWithoutPrefetch and refreshPeers skip P2P for that sn.
     */
    public final @NotNull RefCounter peerPieceCounts = new RefCounter();

    public HlsScheduler(P2pConfig config, P2pStatisticsListener statsListener, boolean isLive, File cacheDir) {
        super(config, statsListener, isLive, cacheDir);
        localSegmentTable = new SegmentStateTable(isLive, null);
        sequenceLimit = -1;
        lastFullSn = -1;
        segIdBySn = new ConcurrentHashMap<>();

        // tickCounter is the offset from lastActivityTime where prefetching starts. maxPeers caps
        // how many sequence numbers one refreshPeers pass may inspect: 2 for live and 150 for VOD.
        if (isLive) {
            tickCounter = 1;
            maxPeers = 2;
        } else {
            tickCounter = 1;
            maxPeers = 150;
            sequenceLimit = TrackerClient.getCachedPosition();
            fallbackSnLimit = TrackerClient.getFallbackLimit();
        }
    }

    @Override
    public final SegmentBase pickNextSegment(SegmentBase segment) {
        HlsSegment target = (HlsSegment) segment;
        startTime = System.currentTimeMillis();

        final String segId = segment.getSegId();
        final long sn = segment.getSN();
        final int level = segment.getLevel();
        SegmentWaiter waiter = SegmentWaiters.registerWaiter(segId);

        long loadTimeout = 0;
        // Remaining buffer time comes from the playback position. When that is not positive, the
        // buffered-time predictor is used plus 1500 ms. A negative prediction restarts the
        // predictor and counts as 0.
        long playerBufferedDuration = getPlaybackPosition();
        long remainBufTime = playerBufferedDuration;
        if (remainBufTime <= 0) {
            long bufTime = BufferedPredictor.getLocal().getBufferedTime();
            if (bufTime < 0) {
                Logger.info("BufferedPredictor reset");
                BufferedPredictor.getLocal().start();
                remainBufTime = 0;
            } else {
                remainBufTime = bufTime + 1500;
            }
        }

        Logger.info("load segment bufferTime: " + remainBufTime + " playerBufferedDuration: " + playerBufferedDuration);

        lastActivityTime = segment.getSN();
        // A second request for the segment already in progress returns null immediately instead of
        // starting a parallel load.
        if (Objects.equals(segment.getSegId(), currentSegment != null ? currentSegment.getSegId() : null)) {
            Logger.warn("duplicateRequest " + lastActivityTime);
            return null;
        }
        peerRequestedKb.incrementAndGet();
        currentSegment = segment;
        // nextCheckTime is the stats clock plus 1500. The P2P branch below is taken only when the
        // buffer reaches at least that far.
        nextCheckTime = TrackerClient.getStatsTime() + 1500;

        String key = SegmentKeys.makeKey(sn, level);

        if (segmentCache.hasSegment(segId)) {
            notifyCacheHit(segment);
        } else {
            running = true;

            // Worked example: stats time 10000 and remainBufTime 12000 give loadTimeout 2000, and
            // 12000 >= 11500 selects P2P. The timeout is then raised to 3800, or lowered to
            // dcDownloadTimeout when it exceeds that.
            loadTimeout = remainBufTime - TrackerClient.getStatsTime();
            if (!config.getPrefetchOnly() && remainBufTime >= nextCheckTime) {
                if (loadTimeout > config.getDcDownloadTimeout()) {
                    loadTimeout = config.getDcDownloadTimeout();
                } else if (loadTimeout < 3800) {
                    loadTimeout = 3800;
                }
                // A request entry for this key means a prefetch synthesizer may already be running
                // for this sn and level.
                if (segmentRequests.containsRequest(key)) {
                    Logger.info("loadWithPrefetch " + level + "-" + sn + " remainLoadTime " + loadTimeout);
                    Synthesizer synthesizer = (Synthesizer) segmentRequests.get(key);
                    if (synthesizer == null) {
                        loadWithoutPrefetch(sn, level, segId, segment, loadTimeout, key);
                    } else {
                        @NotNull TargetPeers peers = new TargetPeers(null, null);
                        String synSegId = synthesizer.getSegId();
                        // Prefetch synthesizers created by refreshPeers have a null segId, so they
                        // match any segId for this key.
                        if (synSegId == null || synSegId.equals(segId)) {
                            // If the synthesizer can finish within the timeout, it is kept and
                            // loadWithPeers receives an empty peer pair, which only attaches the
                            // segment and updates timeouts.
                            if (synthesizer.canWaitRemain(loadTimeout)) {
                                Logger.info("prefetch " + sn + " wait for remain");
                                loadWithPeers(sn, level, segId, segment, peers, loadTimeout, key);
                            } else {
                                Logger.info("syn prefetch timeout at " + sn);

                                // This flag lets loadWithPeers drop the synthesizer's wait when no
                                // new peer is found and time is short.
                                peers.setPrefetchTimeout(true);
                                // both connections are working
                                if (synthesizer.hasBothPeers()) {
                                    Logger.warn("syn is full");
                                    loadWithLowBuffer(sn, level, segId, segment, loadTimeout, key);
                                } else {
                                    // Peers holding the whole segment are preferred. The
                                    // partial-forward or partial-reverse lists fill in only for
                                    // the side the synthesizer is missing.
                                    ArrayList<AbstractDataChannelPeer> preciseList = this.peers.getPeerList();
                                    Collections.sort(preciseList);
                                    ArrayList<AbstractDataChannelPeer> matchRes = PeerSelector.filterPeersByState(preciseList, SegmentState.COMPLETE, sn, level, segId);
                                    ArrayList<AbstractDataChannelPeer> pfResList = PeerSelector.filterPeersByState(preciseList, SegmentState.PARTIAL_FORWARD, sn, level, segId);
                                    ArrayList<AbstractDataChannelPeer> prResList = PeerSelector.filterPeersByState(preciseList, SegmentState.PARTIAL_REVERSE, sn, level, segId);
                                    boolean hasPeers = false;
                                    if (synthesizer.hasReversePeer()) {
                                        // pick one forward peer
                                        matchRes.addAll(pfResList);
                                        if (!matchRes.isEmpty()) {
                                            peers.setForwardPeer(CollectionsKt.first(matchRes));
                                            hasPeers = true;
                                        }
                                    } else if (synthesizer.hasForwardPeer()) {
                                        // pick one reverse peer
                                        matchRes.addAll(prResList);
                                        if (!matchRes.isEmpty()) {
                                            peers.setReversePeer(CollectionsKt.first(matchRes));
                                            hasPeers = true;
                                        }
                                    } else if (!matchRes.isEmpty()) {
                                        // With no peer attached yet, a complete peer is placed on
                                        // the reverse side when a forward offset exists, and on
                                        // the forward side otherwise.
                                        if (synthesizer.getForwardOffset() >= 0) {
                                            peers.setReversePeer(CollectionsKt.first(matchRes));
                                        } else {
                                            peers.setForwardPeer(CollectionsKt.first(matchRes));
                                        }
                                        hasPeers = true;
                                    } else {
                                        peers = PeerUtils.selectPeerPair(matchRes, pfResList, prResList);
                                        hasPeers = !peers.isEmpty();
                                    }
                                    // With no peer found, HTTP is used when the tracker is
                                    // disabled or time is short. Otherwise loadWithPeers still
                                    // runs with the empty peer pair.
                                    if (!hasPeers && (!TrackerClient.isEnabled() || loadTimeout <= nextCheckTime)) {
                                        loadWithLowBuffer(sn, level, segId, segment, loadTimeout, key);
                                    } else {
                                        loadWithPeers(sn, level, segId, segment, peers, loadTimeout, key);
                                    }
                                }
                            }
                        } else {
                            // A synthesizer started for a different segment at the same sn and
                            // level is discarded, and the load starts over.
                            Logger.warn("syn segId " + synSegId + " not match " + segId);
                            segmentRequests.remove(key);
                            loadWithoutPrefetch(sn, level, segId, segment, loadTimeout, key);
                        }
                    }
                } else {
                    loadWithoutPrefetch(sn, level, segId, segment, loadTimeout, key);
                }
            } else {
                // Low-buffer path: the timeout is capped at 2500 ms and the segment goes to
                // loadWithLowBuffer.
                loadTimeout = remainBufTime - TrackerClient.getStatsTime();
                if (loadTimeout > 2500) {
                    loadTimeout = 2500;
                }
                loadWithLowBuffer(sn, level, segId, segment, loadTimeout, key);
            }
        }

        // Blocks for up to the configured download timeout. On a timeout the waiter is
        // unregistered so a late delivery finds no listener.
        segment = waiter.awaitSegment(config.getDownloadTimeout());
        if (segment != null) {
            Logger.info("load segment ret sn " + sn + " size " + segment.getBufLength());
        } else {
            Logger.warn("load segment " + sn + " ret is null");
            SegmentWaiters.unregisterWaiter(segId, waiter);
        }
        // Clearing these lets the next request for the same segment through the duplicate check,
        // and lets VOD refreshPeers prefetch again.
        currentSegment = null;
        running = false;

        // An empty content type is replaced with the HLS default before returning.
        if (Objects.equals(segment != null ? segment.getContentType() : null, "")) {
            segment.setContentType(HlsSegment.defaultContentType);
        }
        return segment;
    }

    /**
     * Uses P2P only when active peers exist and at least one peer has announced this sn at this
     * level. Otherwise, or when selection returns no peers, the segment is loaded over HTTP.
     */
    public final void loadWithoutPrefetch(long sn, int level, final String segId, SegmentBase segment, long loadTimeout, String key) {
        Logger.info("loadWithNoPrefetch " + level + "-" + sn + " loadTimeout " + loadTimeout);
        @NotNull TargetPeers peers;
        if (!hasActivePeers() || !peerPieceCounts.getCounts(level).containsKey(sn)) {
            peers = new TargetPeers(null, null);
        } else {
            ArrayList<AbstractDataChannelPeer> preciseList = this.peers.getPeerList();
            Collections.sort(preciseList);
            peers = PeerSelector.selectPeers(preciseList, sn, level, segId, false);
        }
        if (peers.isEmpty()) {
            loadByHttp(segment);
        } else {
            loadWithPeers(sn, level, segId, segment, peers, loadTimeout, key);
        }
    }

    /**
     * Logs the hit and queues a StatisticsEventTask for this segment on the executor instead of
     * loading it.
     */
    public final void notifyCacheHit(@NotNull SegmentBase segment) {
        Logger.info("hit cache " + segment.getSegId());
        executor.execute(new StatisticsEventTask(this, 5, segment));
    }

    @NotNull
    @Override
    public final StreamingType getStreamingType() {
        return StreamingType.HLS;
    }

    @Override
    public final void startScheduling() {
        // Installs an HlsSegmentObserver bound to this scheduler on the segment cache.
        segmentCache.observer = new HlsSegmentObserver(this);
    }

    @Override
    public final void onDataChannelDownloadError(@NotNull AbstractDataChannelPeer peer, String segId, long sn, int level) {
        Logger.warn("datachannel download error " + sn + " from " + peer.peerId);
    }

    @Override
    public final void onDataChannelHave(@NotNull AbstractDataChannelPeer peer, long sn, @NotNull String segId, int level, int size, boolean isReverse, boolean isCompleted, long currLostSN) {
        HlsPeerConnection hlsPeer = (HlsPeerConnection) peer;
        if (LoggerConfig.isDebugEnabled()) {
            String peerId = peer.peerId;
            Logger.debug("dc " + peerId + " have " + sn + " level " + level + " complete " + isCompleted + " size " + size + " currLostSN " + currLostSN);
        }

        // A reverse announcement always maps to PARTIAL_REVERSE, even when isCompleted is set.
        // Otherwise isCompleted chooses COMPLETE or PARTIAL_FORWARD.
        SegmentState state = isReverse ? SegmentState.PARTIAL_REVERSE : (isCompleted ? SegmentState.COMPLETE : SegmentState.PARTIAL_FORWARD);
        hlsPeer.recordSegment(sn, level, segId, state, size);

        // In live mode, when the peer reports a lost sequence number beyond the stored
        // connectTime, its entries for this level are filtered with NewerThanFilter. connectTime
        // then takes the new value, so each advance prunes only once.
        if (isLive && currLostSN > peer.connectTime) {
            // skip old segment
            if (hlsPeer.segmentTable != null) {
                CollectionsKt.retainAll(hlsPeer.segmentTable.getLevelMap(level).keySet(), new NewerThanFilter(currLostSN));
            }
            peer.connectTime = currLostSN;
        }

        // update peer pieces
        if (!SegmentStateTable.matchesAnyState(localSegmentTable, sn, level)) {
            Map<Long, Integer> peerPieces = peerPieceCounts.getCounts(level);
            if (!peerPieces.containsKey(sn)) {
                peerPieces.put(sn, 1);
            } else {
                Integer value = peerPieces.get(sn);
                if (value != null) {
                    peerPieces.put(sn, value + 1);
                }
            }
        }

        // An unavailable peer is still recorded and counted but is not offered to a synthesizer.
        if (!peer.isAvailable()) {
            return;
        }

        // Locks the scheduler, as loadWithPeers and refreshPeers do, so the synthesizer's peers
        // are not changed by two of these at once.
        synchronized (this) {
            String key = SegmentKeys.makeKey(sn, level);
            Synthesizer synthesizer = (Synthesizer) segmentRequests.get(key);
            if (synthesizer != null && !synthesizer.getFinished()) {
                notifySynthesizer(synthesizer, peer, segId, sn, level, size, state);
            }
        }

        // In live mode each announcement triggers another prefetch pass.
        if (isLive) {
            refreshPeers((Map<String, String>) null);
        }
    }

    @Override
    public final void onDataChannelLost(@NotNull AbstractDataChannelPeer peer, long sn, String segId, int level) {
        String backup = peer.peerId;
        if (LoggerConfig.isDebugEnabled()) {
            Logger.debug("dc " + backup + " lost " + sn);
        }
        // check segment state
        HlsPeerConnection hlsPeer = (HlsPeerConnection) peer;
        // The count is released only when the peer had an entry, which keeps it paired with the
        // increment made on announcement.
        if (HlsPeerConnection.hasAnyState(hlsPeer, sn, level)) {
            hlsPeer.removeSegment(sn, level);
            peerPieceCounts.release(sn, level);
        }
    }

    @Override
    public final void onDataChannelPiece(@NotNull AbstractDataChannelPeer peer, @NotNull DataChannelPieceMsg msg) {
        if (LoggerConfig.isDebugEnabled()) {
            Logger.debug("receive piece " + msg.sn + " from " + peer.peerId + " size " + msg.dataSize + " source: " + (msg.ext == null ? null : msg.ext.from) + " incompletes: " + (msg.ext == null ? null : msg.ext.incompletes) + " hash " + (msg.ext == null ? null : msg.ext.hash));
        }
        String key = SegmentKeys.makeKey(msg.sn, msg.level);
        // Pieces for keys with no request entry are dropped. Otherwise the piece goes to the
        // synthesizer, and the partial state is announced to other peers even if the entry is
        // null.
        if (segmentRequests.containsRequest(key)) {
            Synthesizer synthesizer = (Synthesizer) segmentRequests.get(key);
            if (synthesizer != null) {
                synthesizer.onPiece(peer, msg);
            }
            notifyAllPeers(msg.sn, msg.segId, msg.level, msg.dataSize, msg.reverse ? SegmentState.PARTIAL_REVERSE : SegmentState.PARTIAL_FORWARD);
        }
    }

    @Override
    public final void onDataChannelPieceCancel(@NotNull AbstractDataChannelPeer peer, String segId, long sn, int level) {
        try {
            String key = SegmentKeys.makeKey(sn, level);
            SegmentBuffer segmentStream = (SegmentBuffer) pieceRequests.get(key);
            if (segmentStream != null) {
                segmentStream.removeStreamListener(peer.peerId);
            }
            Destroyer destroyer;
            // The request map is read under its own lock here, not through segmentRequests.get.
            synchronized (segmentRequests) {
                destroyer = segmentRequests.map.get(key);
            }
            Synthesizer synthesizer = (Synthesizer) destroyer;
            if (synthesizer != null) {
                synthesizer.removeStreamListener(peer.peerId);
            }
        } catch (Exception e) {
            Logger.error(ExceptionsKt.stackTraceToString(e));
        }
    }

    @Override
    public final void onDataChannelPieceNotFound(@NotNull AbstractDataChannelPeer peer, String segId, long sn, int level) {
        Logger.info("piece %d not found", sn);
        String key = SegmentKeys.makeKey(sn, level);
        HlsPeerConnection hlsPeer = (HlsPeerConnection) peer;
        // The peer's entry is dropped, and its count if it had announced the segment, then its
        // choke state is rechecked.
        boolean announced = HlsPeerConnection.hasAnyState(hlsPeer, sn, level);
        hlsPeer.removeSegment(sn, level);
        if (announced) peerPieceCounts.release(sn, level);

        peer.checkChoke(true);
        // Only a live synthesizer that is actively using this peer drops it.
        if (segmentRequests.containsRequest(key)) {
            Synthesizer synthesizer = (Synthesizer) segmentRequests.get(key);
            if (synthesizer != null && !synthesizer.getDestroyed() && synthesizer.isActivePeer(peer)) {
                synthesizer.removePeer(peer, false);
            }
        }
    }

    @Override
    public final void onDataChannelRequest(@NotNull AbstractDataChannelPeer peer, String segId, long sn, int level, boolean isUrgent, boolean isReverse) {
        if (LoggerConfig.isDebugEnabled()) {
            Logger.debug("onDataChannelRequest " + sn + " from " + peer.peerId);
        }
        // Requests without a segId are resolved through segIdBySn, which is keyed by sn alone.
        if (segId == null) {
            segId = segIdBySn.get(sn);
        }
        final SegmentBase segment = segId == null ? null : segmentCache.getSegment(segId);
        String key = SegmentKeys.makeKey(sn, level);
        SegmentBuffer segmentStream = (SegmentBuffer) pieceRequests.get(key);
        Synthesizer synthesizer = (Synthesizer) segmentRequests.get(key);
        // A synthesizer counts as serving only after its first data or a range request, and only
        // once it knows the segment's data size.
        boolean synthesizing = synthesizer != null && (synthesizer.firstDataTime > 0L || synthesizer.rangeRequested) && synthesizer.segmentInfo.dataSize > 0;
        SegmentBase bufSegment = segment;
        // In live mode an expired cached segment is treated as missing, so the request falls
        // through to the stream or synthesizer paths.
        if (isLive && bufSegment != null && bufSegment.isExpired()) {
            Logger.error("onDataChannelRequest seg " + segId + " is expired for " + (System.currentTimeMillis() - bufSegment.getTimestamp()));
            bufSegment = null;
        }

        if (bufSegment != null && bufSegment.getLevel() == level) {
            Logger.info("found seg " + level + "-" + sn + " from bufMgr, fromDisk " + bufSegment.getFromDisk() + " hash " + bufSegment.getHash());
            String from = bufSegment.getFromDisk() ? "native_Disk" : "native_Cache";
            DataChannelPieceMsgExt orginExt = bufSegment.getExt();
            if (orginExt != null) {
                // Appends this client's source to the origin chain only while the chain is shorter
                // than 2500 characters. Example: origin "p1" served from memory gives
                // "p1-native_Cache".
                from = orginExt.from.length() < 2500 ? (orginExt.from + "-" + from) : orginExt.from;
            }
            byte[] data = bufSegment.getBuffer();
            if (data != null) {
                // A cached segment whose buffer is null gets no reply at all, and the method still
                // returns.
                peer.sendSegment(data, bufSegment.getSegId(), bufSegment.getSN(), bufSegment.getLevel(), isReverse, new DataChannelPieceMsgExt(from, bufSegment.getHash(), 2));
            }
            return;
        }

        // Reverse requests are never served from the HTTP stream. They need a synthesizer that is
        // already serving.
        if (isReverse || segmentStream == null) {
            if (!synthesizing || synthesizer == null) {
                // Before rejecting, the local entry for this sn at this level and its segId
                // mapping are removed, so the segment is no longer reported as held here.
                localSegmentTable.getLevelMap(level).remove(sn);
                segIdBySn.remove(sn);
                // reject peer request
                peer.sendPieceNotFound(segId, sn, level);
            } else {
                // serve the request from the synthesizer's stream
                DataChannelPieceMsg msg = synthesizer.buildPieceMsg(isReverse);
                // The listener is attached only if the first piece message was sent, and it
                // streams the remaining data to the peer.
                if (peer.sendPiece(msg)) {
                    synthesizer.addStreamListener(isReverse, new PeerStreamListener(peer, sn, level, msg));
                }
            }
        } else {
            // this piece is loading by HTTP
            synchronized (segmentStream) {
                Logger.info("peer request " + sn + " wait from builder, sent " + segmentStream.buffers.size());
                if (peer.sendPiece(segmentStream.pieceInfo)) {
                    segmentStream.addStreamListener(false, new PeerStreamListener(peer, sn, level, segmentStream.pieceInfo));
                }
            }
        }
    }

    @Override
    public final void onSynthesizerAbort(@NotNull DataChannelPieceMsg msg) {
        Logger.warn("syn abort with partial buffer");
        if (msg.sn <= lastActivityTime) {
            segmentRequests.remove(SegmentKeys.makeKey(msg.sn, msg.level));
        }
        if (isLive) {
            refreshPeers((Map<String, String>) null);
        }
    }

    @Override
    public final void onSynthesizerError(@NotNull DataChannelPieceMsg msg, SegmentBase segment) {
        segmentRequests.remove(SegmentKeys.makeKey(msg.sn, msg.level));
        if (segment != null) {
            Logger.warn("onSynthesizerError sn " + segment.getSN());
            if (Objects.equals(currentSegment != null ? currentSegment.getSegId() : null, segment.getSegId())) {
                loadByHttp(segment);
            }
        }

        if (isLive) {
            refreshPeers((Map<String, String>) null);
        }
    }

    @Override
    public final void onSynthesizerOutput(@NotNull SegmentBase segment, @NotNull SynthesizerInfo info) {
        int speed = info.speed;
        long time = info.time;
        int http = info.http;
        int p2p = info.p2p;
        // retryCount rises by one when any HTTP bytes were needed, and otherwise falls by one,
        // never below zero.
        if (http > 0) {
            retryCount += 1;
        } else if (retryCount > 0) {
            retryCount -= 1;
        }

        long sn = segment.getSN();
        int level = segment.getLevel();
        String segId = segment.getSegId();

        Logger.info("onSynthesizerOutput sn " + sn + " http " + http + " p2p " + p2p + " time " + time);

        // A null buffer throws here, before the segment is delivered or counted.
        Objects.requireNonNull(segment.getBuffer());
        segment.setContentType(HlsSegment.defaultContentType);
        // The waiting pickNextSegment call is released first, before byte counting and caching.
        SegmentWaiters.deliverSegment(segId, segment);

        // P2P bytes are counted only for segments not already recorded in localSegmentTable.
        if (!SegmentStateTable.matchesAnyState(localSegmentTable, sn, level)) {
            addDownloadedBytes(p2p, speed);
        }
        // HTTP bytes are always added, whether or not the segment is held locally.
        addHttpDownloadedBytes(http);

        // Only the first copy of a segment is cached. Its sn is then mapped to its segId so that
        // peer requests without a segId can find it.
        if (!segmentCache.hasSegment(segId)) {
            segIdBySn.put(sn, segId);
            synchronized (lock) {
                if (LoggerConfig.isDebugEnabled()) {
                    Logger.debug("segment manager add seg " + segId);
                }
                segmentCache.putSegment(segId, segment);
            }
        }

        // Removing the entry lets later refreshPeers passes and requests for this key start fresh.
        segmentRequests.remove(SegmentKeys.makeKey(sn, level));

        if (isLive) {
            refreshPeers((Map<String, String>) null);
        }
    }

    /**
     * Starts an HTTP load of the segment with its headers, or an empty map when it has none.
     * Results go to an HlsSegmentLoadCallback bound to this segment and scheduler.
     */
    public final void loadByHttp(@NotNull SegmentBase segment) {
        final String segId = segment.getSegId();
        final long sn = segment.getSN();
        final int level = segment.getLevel();
        final Map<String, String> extraHeaders = segment.getHeaders();
        HttpSegmentLoader.load(segment, extraHeaders == null ? new LinkedHashMap<String, String>() : extraHeaders, new HlsSegmentLoadCallback(segment, this, sn, level, segId), config.getOkHttpClient(), enabled, null);
    }

    /**
     * Live only: sends a playlist to every peer that does not already hold this or a newer
     * sequence for the URL. Each peer's record is updated as the playlist is sent, so the same
     * sequence is not sent to a peer twice. Example: a peer at seq 10 is skipped for seq 10 and
     * sent seq 11.
     */
    public final void broadcastPlaylist(@NotNull String url, @NotNull String data, long seq) {
        if (!isLive) {
            return;
        }
        // On cellular nothing is sent to peers, but the playlist is still cached below.
        if (!TrackerClient.isOnCellular()) {
            Logger.info("broadcast playlist seq " + seq);
            for (AbstractDataChannelPeer peer : new ArrayList<>(peers.peerMap.values())) {
                TimedUrl file = (TimedUrl) peer.getPlaylists().get(url);
                if (file != null && file.timestamp >= seq) {
                    // skip peer with same or newer playlist
                    continue;
                }
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("event", "PLAYLIST");
                json.put("url", url);
                json.put("data", data);
                json.put("seq", seq);
                peer.getPlaylists().put(url, new TimedUrl(seq, data));
                peer.sendJson(json);
            }
        }
        playlistCache.put(url, new TimedUrl(seq, data));
    }

    @Override
    public final void onPeerClosed(@NotNull AbstractDataChannelPeer peer) {
        removePeer(peer.peerId);
        peers.peerMap.remove(peer.peerId);
        notifyPeersChanged();

        // remove peer pieces count
        HlsPeerConnection conn = (HlsPeerConnection) peer;
        // Releases one count for every segment the peer listed as completed in its table.
        if (conn.segmentTable != null) {
            for (Map.Entry<Integer, Long[]> req : conn.segmentTable.getCompletedSegments().entrySet()) {
                Long[] values = req.getValue();
                int level = req.getKey();
                for (long sn : values) {
                    peerPieceCounts.release(sn, level);
                }
            }
        }
    }

    /**
     * Copies the hash and buffer of the cached segment into the given segment and delivers it to
     * the waiter. Delivery happens even when no cached buffer exists, with the segment left
     * unchanged.
     */
    public static final void loadSegmentFromCache(@NotNull HlsScheduler scheduler, @NotNull SegmentBase segment) {
        SegmentBase bufSegment = scheduler.segmentCache.getSegment(segment.getSegId());
        byte[] buffer = bufSegment != null ? bufSegment.getBuffer() : null;
        if (buffer == null) {
            Logger.warn("loadSegmentFromCache buffer is null");
        } else {
            segment.setHash(bufSegment.getHash());
            segment.setBuffer(bufSegment.getBuffer());
        }
        // Delivery waits 100 ms. If the sleep is interrupted, the trace is printed and delivery
        // proceeds.
        try {
            Thread.sleep(100);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        SegmentWaiters.deliverSegment(segment.getSegId(), segment);

    }

    @Override
    public final synchronized void refreshPeers(@Nullable Map<String, String> bandwidthMap) {
        int level = TrackerClient.getLevel();
        if (getPeerCount() == 0) {
            return;
        }
        // loading urgently, don't prefetch
        if (running && !isLive) {
            Logger.info("loading urgently, skip prefetch");
            return;
        }
        if (lastActivityTime == 0) {
            return;
        }
        // With no peer announcements at this level there is nothing to prefetch.
        if (peerPieceCounts.getCounts(level).size() == 0) {
            // peer doesn't have any pieces
            return;
        }
        if (!isLive && lastFullSn > 0 && lastActivityTime - lastFullSn <= 30) {
            return;
        }
        if (LoggerConfig.isDebugEnabled()) {
            Logger.debug("-------check peers--------");
        }
        ArrayList<AbstractDataChannelPeer> preciseList = this.peers.getPeerList();
        Collections.sort(preciseList);

        if (preciseList.isEmpty()) {
            return;
        }

        // Budget: live stops once synthesizers use 4 active peers in total. VOD allows 3 active
        // peers in total, so with 1 already active, up to 2 new requests are made in this pass.
        int maxRequestingCount = isLive ? 2 : 3;
        int activePeers = 0;
        for (Destroyer destroyer : segmentRequests.map.values()) {
            activePeers += destroyer.activePeers();
        }

        final int requestingMapSize = segmentRequests.map.size();
        if (isLive) {
            if (activePeers >= 4) {
                Logger.warn("requestingMap size " + requestingMapSize + " activePeers " + activePeers);
                return;
            }
        } else {
            if (activePeers >= maxRequestingCount) {
                Logger.warn("requestingMap size " + requestingMapSize + " activePeers " + activePeers);
                return;
            }
            maxRequestingCount -= activePeers;
        }
        // Example: with lastActivityTime 40 and tickCounter 1, the scan starts at 41, or at 42
        // when prefetchOnly is set.
        long startSn = lastActivityTime + tickCounter;
        // Once VOD has passed sequenceLimit, prefetch stops if the disk cache is enabled.
        // Otherwise it restarts from fallbackSnLimit.
        if (!isLive && lastActivityTime >= sequenceLimit) {
            if (segmentCache.diskEnabled) {
                return;
            }
            startSn = fallbackSnLimit;
        }
        if (config.getPrefetchOnly()) {
            ++startSn;
        }
        long sn = startSn;
        int searchCount = 0;

        int requestCount = 0;
        while (requestCount < maxRequestingCount) {
            if (searchCount >= maxPeers) {
                break;
            }
            // VOD scans up to sequenceLimit. Live scans no further than two segments past
            // lastActivityTime.
            if ((!isLive && (sn > sequenceLimit)) || (isLive && (sn > lastActivityTime + 2))) {
                // reach the end of the playlist
                break;
            }
            // Segments held locally are skipped without using up the search budget.
            if (SegmentStateTable.matchesAnyState(localSegmentTable, sn, level)) {
                ++sn;
                continue;
            }
            String key = SegmentKeys.makeKey(sn, level);
            Synthesizer synthesizer = (Synthesizer) segmentRequests.get(key);
            // A sequence number that no peer has announced uses up one search step.
            if (!peerPieceCounts.getCounts(level).containsKey(sn)) {
                // peer isn't ready for this segment
                ++searchCount;
                ++sn;
                continue;
            }
            // An existing synthesizer is offered peers in sorted order, stopping at the first one
            // notifySynthesizer accepts.
            if (synthesizer != null) {
                // add peers to the existing synthesizer
                for (AbstractDataChannelPeer peer : preciseList) {
                    HlsPeerConnection hlsPeer = (HlsPeerConnection) peer;
                    if (!HlsPeerConnection.hasAnyState(hlsPeer, sn, level)) {
                        continue;
                    }
                    if (hlsPeer.segmentTable == null) {
                        continue;
                    }
                    SegmentStateEntry entry = hlsPeer.segmentTable.getLevelMap(level).get(sn);
                    if (entry == null) {
                        continue;
                    }
                    String targetSegId = entry.segId;
                    SegmentState targetState = entry.state;
                    Integer size = entry.size;
                    boolean ret = notifySynthesizer(synthesizer, peer, targetSegId, sn, level, size, targetState);
                    if (ret) {
                        break;
                    }
                }
            } else {
                TargetPeers targets = new TargetPeers(null, null);
                // VOD takes the first sorted peer holding the segment. A partial-reverse holder,
                // or a complete holder on a coin flip, serves from the reverse side, and any other
                // holder from the forward side.
                if (!isLive) {
                    // find seg from completedPieces
                    for (AbstractDataChannelPeer peer : preciseList) {
                        HlsPeerConnection hlsPeer = (HlsPeerConnection) peer;
                        if (!HlsPeerConnection.hasAnyState(hlsPeer, sn, level)) {
                            continue;
                        }
                        if (hlsPeer.segmentTable == null) {
                            continue;
                        }
                        SegmentStateEntry se = hlsPeer.segmentTable.getLevelMap(level).get(sn);
                        SegmentState state = se != null ? se.state : null;
                        if (state == null) {
                            continue;
                        }
                        if (state == SegmentState.PARTIAL_REVERSE
                                || (state == SegmentState.COMPLETE && Math.random() > 0.5)) {
                            targets.reversePeer = peer;
                        } else {
                            targets.forwardPeer = peer;
                        }
                        break;
                    }
                } else {
                    targets = PeerSelector.selectPeers(preciseList, sn, level, null, true);
                }
                if (!targets.isEmpty()) {
                    // Prefetch synthesizers are created with a null segId, which pickNextSegment
                    // later accepts for any segId under this key.
                    synthesizer = new Synthesizer(speedEstimator, config, sn, level, null, TrackerClient.isEnabled(), this, null);
                    segmentRequests.put(key, synthesizer);
                    int idx = 0;
                    for (AbstractDataChannelPeer peer : CollectionsKt.listOfNotNull(new AbstractDataChannelPeer[]{targets.forwardPeer, targets.reversePeer})) {
                        ++idx;
                        if (peer == null) {
                            continue;
                        }
                        if (requestCount >= maxRequestingCount) {
                            break;
                        }
                        boolean isReverse = idx == 2;
                        HlsPeerConnection hlsPeer = (HlsPeerConnection) peer;
                        SegmentStateEntry se = hlsPeer.segmentTable == null ? null : hlsPeer.segmentTable.getLevelMap(level).get(sn);
                        Integer size = se == null ? null : se.size;
                        // A request is sent only when the synthesizer accepts the peer, and each
                        // accepted peer uses one unit of the request budget.
                        boolean accept = isReverse ? synthesizer.setReversePeer(peer, size) : synthesizer.setForwardPeer(peer, size);
                        if (accept) {
                            ++requestCount;

                            Logger.info("request prefetch " + level + "-" + sn + " from peer " + hlsPeer.peerId);
                            hlsPeer.sendRequest(null, sn, level, false, isReverse);
                        }
                    }
                }
            }
            // The peer list is read again after each step, and the scan stops if every peer has
            // gone.
            preciseList = this.peers.getPeerList();
            Collections.sort(preciseList);
            if (preciseList.isEmpty()) {
                break;
            }
            ++searchCount;
            ++sn;
        }

        // Records how many prefetch requests this pass sent.
        speedSample = requestCount;
    }

    /**
     * Announces a local segment state to peers that have not yet received it. Nothing is sent when
     * choke is enabled or when the local table already records this state.
     */
    public final void notifyAllPeers(long sn, String segId, int level, int size, SegmentState state) {
        if (TrackerClient.getChokeEnabled()) {
            return;
        }
        if (LoggerConfig.isDebugEnabled()) {
            Logger.debug("notifyAllPeers " + sn + " level " + level + " state " + state);
        }
        if (localSegmentTable.matchesSegment(sn, level, null, state)) {
            return;
        }
        // The callback id marks a sn, level and state already announced to a peer, so repeat calls
        // send nothing.
        String callbackId = sn + "-" + level + "-" + state;
        boolean isComplete = state == SegmentState.COMPLETE;
        // currLostSN is sent only with live COMPLETE announcements once lastFullSn is positive,
        // and is -1 otherwise.
        long currLostSN = lastFullSn > 0 && isComplete && isLive ? lastFullSn : -1;
        Synthesizer synthesizer = (Synthesizer) segmentRequests.get(SegmentKeys.makeKey(sn, level));

        for (AbstractDataChannelPeer peer : new ArrayList<>(peers.peerMap.values())) {
            HlsPeerConnection conn = (HlsPeerConnection) peer;
            // Peers that are currently feeding this segment's synthesizer are not told about it.
            if (synthesizer != null && synthesizer.isActivePeer(peer)) {
                continue;
            }
            if (!peer.opened || peer.getCallbacks().contains(callbackId)) {
                continue;
            }

            // Also skipped are peers known to hold the segment completely or in the same state.
            if (conn.segmentTable != null) {
                SegmentStateEntry localEntry = conn.segmentTable.getLevelMap(level).get(sn);
                if (localEntry != null
                        && (localEntry.state == SegmentState.COMPLETE || localEntry.state == state)) {
                    continue;
                }
            }
            peer.sendHave(sn, segId, level, state == SegmentState.PARTIAL_REVERSE, isComplete, size, currLostSN);
            peer.getCallbacks().add(callbackId);
            // In live mode each peer's id set is trimmed to 20 by removing the oldest ids first,
            // since the copy-on-write set keeps insertion order.
            if (isLive) {
                CopyOnWriteArraySet<String> callbacks = peer.getCallbacks();
                while (callbacks.size() > 20) {
                    callbacks.remove(CollectionsKt.first(callbacks));
                }
            }
        }
    }

    /**
     * Handles low remaining buffer time: it either pushes an existing synthesizer for this segment
     * to finish or switches to HTTP.
     */
    public final void loadWithLowBuffer(long sn, int level, @NotNull String segId, @NotNull SegmentBase segment, long loadTimeout, String key) {
        Logger.info("loadWithLowBuffer " + level + "-" + sn + " remainLoadTime " + loadTimeout + " prefetchOnly " + config.getPrefetchOnly());
        Synthesizer synthesizer = (Synthesizer) segmentRequests.get(key);
        // Resuming needs P2P enabled, a synthesizer for the same segId, and a forward offset of at
        // least 0 or a reverse offset below the piece count. The null check comes first, so a
        // missing synthesizer never reaches the offset reads.
        if (!config.getPrefetchOnly() && TrackerClient.isEnabled() && Objects.equals(synthesizer == null ? null : synthesizer.getSegId(), segId) && (synthesizer.getForwardOffset() >= 0 || synthesizer.getReverseOffset() < synthesizer.getSegmentInfo().getPieceCount())) {
            Logger.info("syn has syn for " + segId + ", terminate it");
            synthesizer.setSegment(segment);
            // If the synthesizer cannot resume, the segment is loaded over HTTP instead.
            if (!synthesizer.resumeSync(false, false)) {
                loadByHttp(segment);
            }
        } else {
            Logger.info("low buffer time, http loadSegment " + segId);
            if (synthesizer != null) {
                // Any other synthesizer is marked finished, so later announcements no longer add
                // peers to it, and HTTP takes over.
                synthesizer.setFinished(true);
            }
            loadByHttp(segment);
        }
    }

    @Override
    public final void destroy() {
        super.destroy();
        Logger.info("destroy HlsScheduler");
    }

    @Override
    public final void onPeerMessage(@NotNull AbstractDataChannelPeer peer, @NotNull JsonArray msg) {
        if (LoggerConfig.isDebugEnabled()) {
            Logger.debug("sendMetaData to " + peer.peerId);
        }
        HlsPeerConnection conn = (HlsPeerConnection) peer;
        conn.sendMetadata(localSegmentTable.getCompletedSegments(), true, getPeerCount(), TrackerClient.getGeoInfo(), TrackerClient.isOnCellular(), msg);
    }

    // creates or updates the synthesizer of this segment and requests it from the given peers
    public final synchronized void loadWithPeers(long sn, int level, @NotNull String segId, @NotNull SegmentBase segment, @NotNull TargetPeers peers, long loadTimeout, String key) {
        // Choked peers are removed from the pair before anything else.
        AbstractDataChannelPeer forwardPeer = peers.getForwardPeer();
        if (forwardPeer != null && forwardPeer.isChoked()) {
            peers.setForwardPeer(null);
        }
        AbstractDataChannelPeer reversePeer = peers.getReversePeer();
        if (reversePeer != null && reversePeer.isChoked()) {
            peers.setReversePeer(null);
        }
        forwardPeer = peers.getForwardPeer();
        reversePeer = peers.getReversePeer();
        Synthesizer synthesizer = (Synthesizer) segmentRequests.get(key);
        long statsFlag = TrackerClient.getStatsTime();
        SynthesizerExtra extra = new SynthesizerExtra(segment, statsFlag);

        // A new synthesizer is created only if at least one unchoked peer remains. With none, the
        // segment goes to HTTP and no request entry is added.
        if (synthesizer == null) {
            if (peers.isEmpty()) {
                loadByHttp(segment);
                return;
            }
            synthesizer = new Synthesizer(speedEstimator, config, sn, level, segId, TrackerClient.isEnabled(), this, extra);
            segmentRequests.put(key, synthesizer);
        } else {
            // prefetch segment
            synthesizer.setSegment(segment);
            synthesizer.setTimeoutMs(statsFlag);
        }
        // A prefetch that timed out with no new peer and short time left gets a zero timeout
        // without requests.
        if (peers.getPrefetchTimeout() && loadTimeout < nextCheckTime && peers.isEmpty()) {
            synthesizer.setTimeout(0, false);
        } else {
            // Requests are sent only when more than 700 ms remain, and only to peers the
            // synthesizer accepts on each side.
            if (loadTimeout > 700) {
                if (forwardPeer != null && synthesizer.setForwardPeer(forwardPeer, (Integer) null)) {
                    forwardPeer.sendRequest(segId, sn, level, true, false);
                }
                if (reversePeer != null && synthesizer.setReversePeer(reversePeer, null)) {
                    reversePeer.sendRequest(segId, sn, level, true, true);
                }
            }

            // A synthesizer left with no peers gets a zero timeout.
            synthesizer.setTimeout(synthesizer.noPeers() ? 0 : loadTimeout, true);
        }
    }

    @Override
    public final void addPeer(@NotNull AbstractDataChannelPeer peer, @NotNull JsonObject info) {
        JsonObject sets = JsonFields.getObject(info, "field");
        Map<Integer, Long[]> completedSegments = new LinkedHashMap<>();
        for (String levelStr : sets.keySet()) {
            JsonElement value = sets.get(levelStr);
            // A value that is not an array ends addPeer: no table is set, the peer is not
            // registered with the base class, and no counts are added.
            if (!(value instanceof JsonArray)) {
                JsonErrors.fail(value, "Not a JSON Array: ");
                return;
            }
            JsonArray arr = (JsonArray) value;
            Long[] segments = new Long[arr.size()];
            for (int i = 0; i < segments.length; i++) {
                segments[i] = 0L;
            }
            int index = 0;
            for (Object item : arr) {
                try {
                    // Elements that cannot be read as a long keep the value 0 and the loop
                    // continues. A level key that is not numeric throws from parseInt.
                    segments[index] = ((JsonElement) item).getAsLong();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                index++;
            }

            completedSegments.put(Integer.parseInt(levelStr), segments);
        }
        ((HlsPeerConnection) peer).segmentTable = new SegmentStateTable(((HlsPeerConnection) peer).passive, completedSegments);
        super.addPeer(peer, sets);

        // add segment pieces
        for (Map.Entry<Integer, Long[]> req : completedSegments.entrySet()) {
            Long[] values = req.getValue();
            int level = req.getKey();
            for (long sn : values) {
                // As in onDataChannelHave, each announced segment the client does not hold locally
                // adds one to its count.
                if (!SegmentStateTable.matchesAnyState(localSegmentTable, sn, level)) {
                    Map<Long, Integer> retryMap = peerPieceCounts.getCounts(level);
                    if (!retryMap.containsKey(sn)) {
                        retryMap.put(sn, 1);
                    } else {
                        Integer value = retryMap.get(sn);
                        if (value != null) {
                            retryMap.put(sn, value + 1);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void removePeer(@NotNull String peerId) {
        AbstractDataChannelPeer peer = peers.peerMap.get(peerId);
        HlsPeerConnection conn = peer instanceof HlsPeerConnection ? (HlsPeerConnection) peer : null;
        if (conn != null) {
            // release segment request
            for (Map.Entry<String, Destroyer> entry : segmentRequests.map.entrySet()) {
                // Each request key is split on hyphens, with the first part read as the level and
                // the second as the sequence number.
                List<String> keys = StringsKt.split(entry.getKey(), new String[]{"-"}, false, 0);
                int level = Integer.parseInt(keys.get(0));
                long sn = Long.parseLong(keys.get(1));
                Synthesizer synthesizer = (Synthesizer) entry.getValue();

                if (synthesizer.hasPeerId(peerId)) {
                    Logger.info("delete " + peerId + " in synthesizer " + entry.getKey());
                    synthesizer.removePeer(conn, false);
                    peerPieceCounts.release(sn, level);
                    conn.removeSegment(sn, level);
                }
            }
        }
    }

    // looks for a peer holding a playlist at most two sequences newer than the current one
    public static final TimedUrl findNewerPlaylist(HlsScheduler scheduler, String url, TimedUrl current) {
        // Scans a snapshot of the peers and returns the first playlist whose sequence is 1 or 2
        // above the current one. Example: current 10 accepts 11 or 12. With no match it returns
        // null and the cache is left unchanged.
        Iterator<AbstractDataChannelPeer> iterator = new ArrayList<>(scheduler.peers.peerMap.values()).iterator();
        TimedUrl found;
        do {
            found = null;
            if (!iterator.hasNext()) {
                return found;
            }
            AbstractDataChannelPeer peer = iterator.next();
            long currentSeq = current.timestamp;
            TimedUrl playlist = (TimedUrl) peer.getPlaylists().get(url);
            if (playlist != null) {
                long peerSeq = playlist.timestamp;
                if (peerSeq > currentSeq && peerSeq <= currentSeq + 2) {
                    found = playlist;
                }
            }
        } while (found == null);
        scheduler.playlistCache.put(url, found);
        scheduler.playlistFound = true;
        return found;
    }
}
