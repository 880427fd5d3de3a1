/*
 * Schedules the download of DASH media segments, sharing them between peers over data channels and
 * falling back to HTTP. pickNextSegment is the entry point: it registers a SegmentWaiter, picks a
 * path (cache, an existing prefetch Synthesizer, fresh peers, or HTTP) and blocks until a segment
 * is delivered through SegmentWaiters or the timeout passes. Three shared structures tie the
 * callbacks together: segmentStates for what this node holds, each DashPeer's stateMap for what
 * that peer announced, and segmentHaveCounts for how many peers announced a segment this node
 * lacks. refreshPeers prefetches the segments after currentSegmentId into Synthesizers kept in
 * segmentRequests, and the SynthesizerListener callbacks deliver, cache or abandon them.
 */
package com.alravo.core.dash;

import com.alravo.core.abs.mpd.manifest.ConcatHelper;
import com.alravo.core.abs.mpd.manifest.ManifestSegment;
import com.alravo.core.download.SegmentWaiter;
import com.alravo.core.download.SegmentWaiters;
import com.alravo.core.logger.LogConfig;
import com.alravo.core.logger.Logger;
import com.alravo.core.p2p.AbstractDataChannelPeer;
import com.alravo.core.p2p.BtScheduler;
import com.alravo.core.p2p.ChannelStats;
import com.alravo.core.p2p.DataChannelPieceMsg;
import com.alravo.core.p2p.DataChannelPieceMsgExt;
import com.alravo.core.p2p.Destroyer;
import com.alravo.core.p2p.P2pConfig;
import com.alravo.core.p2p.P2pStatisticsListener;
import com.alravo.core.p2p.PeerUtils;
import com.alravo.core.p2p.RequestingMap;
import com.alravo.core.p2p.Synthesizer;
import com.alravo.core.p2p.SynthesizerExtra;
import com.alravo.core.p2p.SynthesizerInfo;
import com.alravo.core.p2p.SynthesizerListener;
import com.alravo.core.p2p.TargetPeers;
import com.alravo.core.segment.DashSegment;
import com.alravo.core.segment.HttpSegmentLoader;
import com.alravo.core.segment.SegmentBase;
import com.alravo.core.segment.SegmentBuffer;
import com.alravo.core.segment.SegmentState;
import com.alravo.core.tracking.StreamingType;
import com.alravo.core.tracking.TrackerClient;
import com.alravo.core.utils.BufferedPredictor;
import com.alravo.core.utils.JsonFields;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import kotlin.ExceptionsKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import unnamed.StatisticsEventTask;

public final class DashScheduler extends BtScheduler implements SynthesizerListener {

    /**
     * Stays null until assigned from outside this class, and refreshPeers does nothing while it is
     * null. It is looked up with TrackerClient.level, so only the current level's list is ever
     * used for prefetching.
     */
    public Map segmentsByIndex; // level -> List<ManifestSegment>
    /**
     * Counts, per segment id, the announcements from peers of a segment this node does not yet
     * hold. addPeer and onDataChannelHave increment it only while segmentStates has no state for
     * the id. onDataChannelPieceNotFound, onDataChannelLost, onPeerClosed and removePeer release
     * it. refreshPeers and loadWithNoPrefetch try peers only for ids that are keys here.
     */
    public final RefCounter segmentHaveCounts = new RefCounter();
    /**
     * This node's own segment states. Segments present here are never prefetched or counted.
     * notifyAllPeers checks it before announcing, and onPeerMessage sends its keys to peers as
     * metadata.
     */
    public final SegmentStateMap segmentStates;

    /**
     * Set by pickNextSegment to the segment being loaded. refreshPeers uses it as the anchor and
     * prefetches only the segments after it in the level list.
     */
    public String currentSegmentId;

    /**
     * Live streams limit refreshPeers to 2 candidate segments per pass, and on-demand streams to
     * 150. tickCounter is 1 in both cases, so prefetching starts at the segment right after the
     * current one.
     */
    public DashScheduler(P2pConfig p2pConfig, P2pStatisticsListener p2pStatsListener, boolean isLive, File cacheDir) {

        super(p2pConfig, p2pStatsListener, isLive, cacheDir);
        this.segmentStates = new SegmentStateMap(isLive, null);
        this.currentSegmentId = "";

        if (isLive) {
            this.maxPeers = 2;
            this.tickCounter = 1;
        } else {
            this.maxPeers = 150;
            this.tickCounter = 1;
        }
    }

    /**
     * Fills empty peer slots with prefetch requests for upcoming segments. stats maps
     * "peerId-segId" to a level that is passed to the Synthesizer. It can be null, and then every
     * level is null. At the end speedSample holds the number of peer requests sent in this pass.
     */
    @Override
    public final synchronized void refreshPeers(Map stats) {
        if (this.segmentsByIndex == null) return;
        if (this.getPeerCount() == 0) return;

        int level = TrackerClient.level;
        Map segmentsByIndex = this.segmentsByIndex;
        List segments = (List) segmentsByIndex.get(level);

        if (segments == null) return;

        if (LogConfig.isDebugEnabled()) {
            Logger.debug("-------check peers--------");
        }

        ArrayList peers = this.peers.getPeerList();
        Collections.sort(peers);
        if (peers.isEmpty()) return;

        ManifestSegment downloadingSegment = null;
        for (Object component : segments) {
            if (Intrinsics.areEqual(((ManifestSegment) component).segId, currentSegmentId)) {
                downloadingSegment = (ManifestSegment) component;
                break;
            }
        }

        if (downloadingSegment == null) return;
        // With tickCounter 1 and the current segment at position 4, prefetch starts at position 5.
        // The check below returns only when index is past the end. index equal to size gives an
        // empty sub-list, which is caught just after.
        int index = segments.indexOf(downloadingSegment) + tickCounter;

        if (index > segments.size()) return;

        final List segmentsAfter = segments.subList(index, segments.size());
        if (segmentsAfter.isEmpty()) return;

        // On-demand allows 3 peer slots across all synthesizers. With 1 already active,
        // remainingQuotas becomes 2. Live keeps 2 new slots per pass but stops only once 4 peers
        // are active.
        int remainingQuotas = isLive ? 2 : 3;
        int size = this.segmentRequests.map.size();
        int activePeers = 0;

        for (Object sess : this.segmentRequests.map.values()) {
            activePeers += ((Destroyer) sess).activePeers();
        }

        if (!isLive) {
            if (activePeers >= remainingQuotas) {
                Logger.warn("requestingMap size " + size + " activePeers " + activePeers);
                return;
            }

            remainingQuotas -= activePeers;
        } else if (activePeers >= 4) {
            Logger.warn("requestingMap size " + size + " activePeers " + activePeers);
            return;
        }

        CollectionsKt.first(segmentsAfter);

        int loopCounter = 0;
        int nextPeerIndex = 0;
        int index2 = 0;

        // Three limits apply: loopCounter counts peer requests sent and is bounded by the quota;
        // nextPeerIndex counts the segments considered that this node lacks and is bounded by
        // maxPeers; index2 walks the list.
        while (loopCounter < remainingQuotas && nextPeerIndex < maxPeers && index2 < segmentsAfter.size()) {
            String segId = ((ManifestSegment) segmentsAfter.get(index2)).segId;
            // Segments this node already holds in any state are skipped and do not count against
            // maxPeers.
            if (segmentStates.matchesState(segId, SegmentState.ANY)) {
                ++index2;
            } else {
                // Skipped when no peer has announced the segment or a Synthesizer already exists
                // for it. Either way the segment counts against maxPeers.
                if (!segmentHaveCounts.refCounts.containsKey(segId) || this.segmentRequests.containsRequest(segId)) {
                    ++nextPeerIndex;
                    ++index2;
                    if (peers.isEmpty()) break;
                    continue;
                }

                TargetPeers targetPeers = new TargetPeers(null, null);

                // On-demand uses only the first peer in sorted order that announced the segment. A
                // COMPLETE peer goes randomly into the forward or the reverse slot, a
                // PARTIAL_REVERSE peer serves from the end, and any other state serves from the
                // start. So at most one slot is filled here.
                if (!isLive) {
                    for (AbstractDataChannelPeer abstractDataChannelPeer : (ArrayList<AbstractDataChannelPeer>) peers) {
                        DashPeer peer = (DashPeer) abstractDataChannelPeer;
                        SegmentStateMap peerStates = peer.stateMap;
                        boolean match = peerStates != null ? peerStates.matchesState(segId, SegmentState.ANY) : false;

                        if (match) {
                            SegmentStateMap stateMap = peer.stateMap;
                            if (stateMap == null) continue;

                            SegmentState segmentState = stateMap.states.get(segId);
                            if (segmentState == null) {
                                continue;
                            } else if (segmentState == SegmentState.COMPLETE) {
                                if (Math.random() > 0.5)
                                    targetPeers.reversePeer = abstractDataChannelPeer;
                                else
                                    targetPeers.forwardPeer = abstractDataChannelPeer;
                            } else if (segmentState == SegmentState.PARTIAL_REVERSE) {
                                targetPeers.reversePeer = abstractDataChannelPeer;
                            } else {
                                targetPeers.forwardPeer = abstractDataChannelPeer;
                            }

                            break;
                        }
                    }
                } else {
                    targetPeers = PeerSelector.selectPeer(peers, segId, true);
                }

                if (!targetPeers.isEmpty()) {
                    // The Synthesizer is created with no SegmentBase. loadWithPeers or
                    // loadWithLowBuffer attach one later, once pickNextSegment asks for this
                    // segment.
                    Synthesizer synth = new Synthesizer(this.speedEstimator, this.config, -1L, 0, segId, TrackerClient.enabled, this, null);
                    this.segmentRequests.put(segId, synth);
                    int peersNum = 0;
                    Iterator peerIterator = Arrays.asList(
                            new AbstractDataChannelPeer[]{targetPeers.forwardPeer, targetPeers.reversePeer})
                            .iterator();

                    while (peerIterator.hasNext()) {
                        Object abstractDataChannelPeerObject = peerIterator.next();
                        int nextPeersNum = peersNum + 1;

                        AbstractDataChannelPeer peer = (AbstractDataChannelPeer) abstractDataChannelPeerObject;
                        // Each peer the Synthesizer accepts uses one quota slot. If only one slot
                        // is left, only the forward peer is requested.
                        if (peer != null && loopCounter < remainingQuotas) {
                            // the second entry is the reverse peer
                            boolean reverse = peersNum == 1;
                            boolean isAdded;
                            Integer level_ = null;
                            if (stats != null) {
                                // The key matches the one onDataChannelHave builds, so a live
                                // "have" passes its segment level through to this request.
                                level_ = (Integer) stats.get(peer.peerId + "-" + segId);
                            }
                            if (reverse) {
                                isAdded = synth.setReversePeer(peer, level_);
                            } else {
                                isAdded = synth.setForwardPeer(peer, level_);
                            }
                            if (isAdded) {
                                ++loopCounter;
                                Logger.info("request prefetch segId " + segId + " from peer " + peer.peerId);
                                // The fourth argument is false for these prefetch requests, while
                                // loadWithPeers passes true.
                                peer.sendRequest(segId, -1L, 0, false, reverse);
                            }
                        }

                        peersNum = nextPeersNum;
                    }

                    // The peer list is read and sorted again, so the next segment is matched
                    // against the current set of peers.
                    peers = this.peers.getPeerList();
                    Collections.sort(peers);
                }

                ++nextPeerIndex;
                ++index2;
                if (peers.isEmpty()) break;
            }
        }

        speedSample = loopCounter;
    }

    /**
     * Peers are tried only when some are active and at least one announced the segment. If
     * selection returns no peer, the segment goes straight to HTTP. Otherwise loadTimeout becomes
     * the remaining load time for loadWithPeers.
     */
    public final void loadWithNoPrefetch(final String segId, SegmentBase segment, long loadTimeout) {
        Logger.info("loadWithNoPrefetch " + segId + " loadTimeout " + loadTimeout);

        TargetPeers targetPeers;
        if (hasActivePeers() && segmentHaveCounts.refCounts.containsKey(segId)) {
            ArrayList peers = this.peers.getPeerList();
            Collections.sort(peers);
            targetPeers = PeerSelector.selectPeer(peers, segId, false);
        } else {
            targetPeers = new TargetPeers(null, null);
        }

        if (targetPeers.isEmpty()) {
            loadFromHttp(segment);
        } else {
            loadWithPeers(segId, segment, targetPeers, loadTimeout);
        }
    }

    /**
     * Announces a state of this node's segment to the peers that would gain from it. Nothing is
     * sent while choking is enabled, or when segmentStates already records this exact state.
     */
    public final void notifyAllPeers(String segId, int level, SegmentState segmentState) {
        if (!TrackerClient.chokeEnabled) {
            if (LogConfig.isDebugEnabled()) Logger.debug("notifyAllPeers " + segId + " state " + segmentState);
            if (!this.segmentStates.matchesState(segId, segmentState)) {
                String stateKey = segId + "-" + segmentState;
                // This reduces to segmentState == COMPLETE.
                boolean complete = segmentState != SegmentState.PARTIAL_REVERSE && segmentState == SegmentState.COMPLETE;

                RequestingMap requests = this.segmentRequests;
                Object request;
                synchronized (requests) {
                    request = requests.map.get(segId);
                }
                Synthesizer synth = (Synthesizer) request;
                ChannelStats peers = this.peers;

                for (Object peerObject : new ArrayList<Object>(peers.peerMap.values())) {
                    AbstractDataChannelPeer peer = (AbstractDataChannelPeer) peerObject;
                    DashPeer dashPeer = (DashPeer) peer;
                    // A peer is skipped when it is serving this segment to the active Synthesizer,
                    // when its channel is not open, or when this exact segment-state key was
                    // already sent to it.
                    if (synth != null && synth.isActivePeer(peer) || (!peer.opened || peer.callbacks.contains(stateKey))) {
                        continue;
                    }

                    SegmentStateMap stateMap = dashPeer.stateMap;
                    if (stateMap != null) {
                        SegmentState peerState = stateMap.states.get(segId);
                        // Peers that already hold the segment fully, or in the same state, gain
                        // nothing from the announcement.
                        if (peerState == SegmentState.COMPLETE || peerState == segmentState) {
                            continue;
                        }
                    }

                    peer.sendHave(
                            -1L,
                            segId,
                            0,
                            segmentState == SegmentState.PARTIAL_REVERSE,
                            complete,
                            level,
                            -1L
                    );
                    // The key stops later pieces of the same direction from announcing the same
                    // state again. CopyOnWriteArraySet iterates in insertion order, so the trim
                    // below drops the oldest keys. On-demand streams never trim.
                    peer.callbacks.add(stateKey);
                    if (this.isLive) {
                        // keep at most 20 announced states per peer
                        CopyOnWriteArraySet cbs = peer.callbacks;
                        if (cbs.size() <= 20) {
                            continue;
                        }
                        do {
                            cbs.remove(CollectionsKt.first(cbs));
                        } while (cbs.size() > 20);
                    }
                }
            }
        }
    }

    /**
     * Finishes a segment when playback buffer is short. remainLoadTime is used only in the log.
     */
    public final void loadWithLowBuffer(final String segId, SegmentBase segment, long remainLoadTime) {
        Logger.info("loadWithLowBuffer " + segId + " remainLoadTime " + remainLoadTime);

        RequestingMap requests = this.segmentRequests;
        Object request;
        synchronized (requests) {
            request = requests.map.get(segId);
        }
        final Synthesizer synth = (Synthesizer) request;
        // The HTTP path is taken when tracking is disabled, when no Synthesizer for this id
        // exists, or when it has no reverse offset and its forward offset already reached
        // dataSize. For example, reverseOffset -1 with forwardOffset 1000 of dataSize 1000 goes to
        // HTTP. The existing Synthesizer is marked finished first.
        if (!TrackerClient.enabled || !Intrinsics.areEqual(synth != null ? synth.getSegId() : null, segId) || synth.reverseOffset < 0 && synth.forwardOffset >= synth.segmentInfo.dataSize) {
            Logger.info("low buffer time, http loadSegment " + segId);
            if (synth != null) {
                synth.finished = true;
            }

            this.loadFromHttp(segment);
        } else {
            Logger.info("syn has partial buffer for " + segId + ", terminate it");
            // Otherwise the partial Synthesizer gets the segment and is resumed. If resumeSync
            // returns false, the segment goes to HTTP.
            synth.segment = segment;
            if (!synth.resumeSync(false, false)) {
                this.loadFromHttp(segment);
            }
        }
    }

    /**
     * Peers that are already downloading are dropped from the targets before anything else. A
     * Synthesizer from prefetch is reused and given the segment and the current statsTime.
     * Otherwise one is created, but only if some target peer remains, and without one the segment
     * goes to HTTP.
     */
    public final void loadWithPeers(final String segId, SegmentBase segment, TargetPeers targetPeers, long remainLoadTime) {
        if (targetPeers.forwardPeer != null && targetPeers.forwardPeer.downloading) {
            targetPeers.forwardPeer = null;
        }

        if (targetPeers.reversePeer != null && targetPeers.reversePeer.downloading) {
            targetPeers.reversePeer = null;
        }

        final AbstractDataChannelPeer forwardPeer = targetPeers.forwardPeer;
        final AbstractDataChannelPeer reversePeer = targetPeers.reversePeer;
        RequestingMap requests = this.segmentRequests;
        Object request;
        synchronized (requests) {
            request = requests.map.get(segId);
        }
        Synthesizer synthesizer = (Synthesizer) request;
        long statsTime = TrackerClient.statsTime;
        SynthesizerExtra synthesizerExtra = new SynthesizerExtra(segment, statsTime);
        if (synthesizer == null) {
            if (targetPeers.isEmpty()) {
                this.loadFromHttp(segment);
                return;
            }
            synthesizer = new Synthesizer(this.speedEstimator, this.config, -1L, 0, segId, TrackerClient.enabled, this, synthesizerExtra);
            this.segmentRequests.put(segId, synthesizer);
        } else {
            synthesizer.segment = segment;
            synthesizer.timeoutMs = statsTime;
        }

        // A timed-out prefetch with no new peer gets a zero timeout with false.
        if (targetPeers.prefetchTimeout && targetPeers.isEmpty()) {
            synthesizer.setTimeout(0L, false);
        } else {
            // New peers are requested only when more than 700 ms remain. Below that, the timeout
            // is still set: remainLoadTime if the Synthesizer has peers, or 0 if it has none.
            if (remainLoadTime > 700L) {
                if (forwardPeer != null && synthesizer.setForwardPeer(forwardPeer, (Integer) null)) {
                    forwardPeer.sendRequest(segId, -1L, 0, true, false);
                }

                if (reversePeer != null && synthesizer.setReversePeer(reversePeer, null)) {
                    reversePeer.sendRequest(segId, -1L, 0, true, true);
                }
            }

            synthesizer.setTimeout(!synthesizer.noPeers() ? remainLoadTime : 0L, true);
        }
    }

    /**
     * Only logs the hit and posts a statistics event on the executor. The segment itself is not
     * delivered to the waiter here.
     */
    public final void onCacheHit(SegmentBase segment) {
        Logger.info("hit cache " + segment.getSegId());
        this.executor.execute(new StatisticsEventTask(this, 22, segment));
    }

    @Override
    public final StreamingType getStreamingType() {
        return StreamingType.DASH;
    }

    @Override
    public final void startScheduling() {
        // Installs a DashCacheObserver on the segment cache. This is the only scheduling step this
        // class adds.
        this.segmentCache.observer = new DashCacheObserver(this);
    }

    @Override
    public final void destroy() {
        super.destroy();
        Logger.info("destroy DashScheduler");
    }

    /**
     * Reads the segment ids the peer lists under "field" to seed its stateMap, using the peer's
     * passive flag. super.addPeer then runs, and afterwards each listed id this node lacks gains
     * one announcement.
     */
    @Override
    public final void addPeer(AbstractDataChannelPeer peer, JsonObject data) {
        JsonArray field = JsonFields.getArray(data, "field");
        // The LinkedHashSet removes repeated ids, so one peer adds at most one count per segment
        // here.
        Set<String> donelist = new LinkedHashSet<>();
        Iterator iterator = field.iterator();

        while (iterator.hasNext()) {
            String segId = ((JsonElement) iterator.next()).getAsString();
            donelist.add(segId);
        }

        DashPeer dashPeer = (DashPeer) peer;
        dashPeer.stateMap = new SegmentStateMap(dashPeer.passive, donelist);
        super.addPeer(peer, data);

        for (String segId : donelist) {
            if (!this.segmentStates.matchesState(segId, SegmentState.ANY)) {
                RefCounter counter = this.segmentHaveCounts;
                boolean containsKey = counter.refCounts.containsKey(segId);
                ConcurrentHashMap refCounts = counter.refCounts;
                if (!containsKey) {
                    refCounts.put(segId, 1);
                    continue;
                }

                Object count = refCounts.get(segId);
                int intValue = ((Number) count).intValue();
                counter.refCounts.put(segId, intValue + 1);
            }
        }
    }

    /**
     * Blocks the caller until the segment is delivered through SegmentWaiters or the download
     * timeout expires, and returns null on timeout. The waiter is registered before any load
     * starts, so it exists when a load calls SegmentWaiters.deliverSegment.
     */
    @Override
    public final SegmentBase pickNextSegment(SegmentBase segment) {
        DashSegment dashSegment = (DashSegment) segment;
        this.peerRequestedKb.incrementAndGet();
        this.startTime = System.currentTimeMillis();
        String segId = segment.getSegId();
        SegmentWaiter waiter = SegmentWaiters.registerWaiter(segId);

        // A positive player position is used as the buffered time. Otherwise the local
        // BufferedPredictor estimates it. For example, bufferedDuration 8000 with 3000 ms elapsed
        // gives 5000 + 1500 = 6500. A negative estimate resets the predictor to now and 0 and
        // leaves the buffer at 0.
        long bufferedTime = this.getPlaybackPosition();
        long levelPredictedBufferedDuration = 0L;
        if (bufferedTime > 0L) {
            levelPredictedBufferedDuration = bufferedTime;
        } else {
            // estimate the remaining buffer from the last known buffered duration
            BufferedPredictor predictor = BufferedPredictor.getLocal();
            long elapsed = System.currentTimeMillis() - predictor.startTime;
            long remaining = predictor.bufferedDuration - elapsed;
            if (remaining < 0L) {
                Logger.info("BufferedPredictor reset");
                predictor.startTime = System.currentTimeMillis();
                predictor.bufferedDuration = 0L;
            } else {
                levelPredictedBufferedDuration = remaining + 1500L;
            }
        }
        Logger.info("load segment bufferTime: " + levelPredictedBufferedDuration + " playerBufferedDuration: " + bufferedTime);
        String segmentId = segment.getSegId();
        SegmentBase prevSegment = this.currentSegment;
        // The flag is true when the new id equals the previous current segment's id. That case
        // always takes the low-buffer path below.
        boolean segIdChanged = Intrinsics.areEqual(segmentId, prevSegment != null ? prevSegment.getSegId() : null);
        this.currentSegment = segment;

        currentSegmentId = segId;
        nextCheckTime = TrackerClient.statsTime + 1500L;
        if (segmentCache.hasSegment(segId)) {
            onCacheHit(segment);
        } else {
            boolean hasPeers = true;
            running = true;
            // The peer path needs at least 1500 ms of buffer beyond statsTime, because
            // nextCheckTime is statsTime + 1500. The remaining time is then capped at
            // dcDownloadTimeout, or raised to 3800 when smaller. With statsTime 500 and a buffer
            // of 3000, remainLoadTime is 2500, which becomes 3800 if dcDownloadTimeout is at least
            // 2500.
            long remainLoadTime = levelPredictedBufferedDuration - TrackerClient.statsTime;
            if (levelPredictedBufferedDuration >= this.nextCheckTime && !segIdChanged) {
                if (remainLoadTime > this.config.getDcDownloadTimeout()) {
                    remainLoadTime = this.config.getDcDownloadTimeout();
                } else if (remainLoadTime < 3800L) {
                    remainLoadTime = 3800L;
                }

                RequestingMap requests = this.segmentRequests;
                boolean containsKey;
                synchronized (requests) {
                    containsKey = requests.map.containsKey(segId);
                }

                if (containsKey) {
                    Logger.info("loadWithPrefetch " + segId + " remainLoadTime " + remainLoadTime);
                    // The entry can be removed between the check and this read. A null result
                    // falls back to the no-prefetch path.
                    Synthesizer synth = (Synthesizer) this.segmentRequests.get(segId);
                    if (synth == null) {
                        this.loadWithNoPrefetch(segId, segment, remainLoadTime);
                    } else {
                        TargetPeers targetPeers = new TargetPeers(null, null);
                        String synPrefetchSegmentId = synth.getSegId();
                        // A Synthesizer stored under this key but built for another id is
                        // discarded, and the segment is loaded from scratch.
                        if (synPrefetchSegmentId != null && !synPrefetchSegmentId.equals(segId)) {
                            Logger.warn("syn segId " + synPrefetchSegmentId + " not match " + segId);
                            this.segmentRequests.remove(segId);
                            this.loadWithNoPrefetch(segId, segment, remainLoadTime);
                        } else if (!synth.canWaitRemain(remainLoadTime)) {
                            Logger.info("syn prefetch timeout at " + segId);
                            targetPeers.prefetchTimeout = true;
                            if (synth.hasBothPeers()) {
                                Logger.warn("syn is full");
                                this.loadWithLowBuffer(segId, segment, remainLoadTime);
                            } else {
                                ArrayList peers = this.peers.getPeerList();
                                Collections.sort(peers);
                                ArrayList completePeers = PeerSelector.filterPeers(peers, SegmentState.COMPLETE, segId);
                                Collections.shuffle(completePeers);
                                ArrayList forwardPeers = PeerSelector.filterPeers(peers, SegmentState.PARTIAL_FORWARD, segId);
                                ArrayList reversePeers = PeerSelector.filterPeers(peers, SegmentState.PARTIAL_REVERSE, segId);
                                if (synth.hasReversePeer()) {
                                    completePeers.addAll(forwardPeers);
                                    if (!completePeers.isEmpty()) {
                                        targetPeers.forwardPeer = (AbstractDataChannelPeer) CollectionsKt.first(completePeers);
                                    } else {
                                        hasPeers = false;
                                    }
                                } else if (!synth.hasForwardPeer()) {
                                    if (!completePeers.isEmpty()) {
                                        // With no peers yet, a complete peer serves in reverse if
                                        // the Synthesizer already has a reverse offset, and
                                        // forward otherwise. If there are no complete peers,
                                        // PeerUtils.selectPeerPair chooses from the partial peers.
                                        if (synth.reverseOffset >= 0) {
                                            targetPeers.reversePeer = (AbstractDataChannelPeer) CollectionsKt.first(completePeers);
                                        } else {
                                            targetPeers.forwardPeer = (AbstractDataChannelPeer) CollectionsKt.first(completePeers);
                                        }
                                    } else {
                                        targetPeers = PeerUtils.selectPeerPair(completePeers, forwardPeers, reversePeers);
                                        hasPeers = !targetPeers.isEmpty();
                                    }
                                } else {
                                    completePeers.addAll(reversePeers);
                                    if (!completePeers.isEmpty()) {
                                        targetPeers.reversePeer = (AbstractDataChannelPeer) CollectionsKt.first(completePeers);
                                    } else {
                                        hasPeers = false;
                                    }
                                }

                                // With no peer found, HTTP is used when tracking is off or
                                // remainLoadTime is at most nextCheckTime. Otherwise loadWithPeers
                                // sees prefetchTimeout with empty targets and sets a zero timeout.
                                if (!hasPeers && (!TrackerClient.enabled || remainLoadTime <= this.nextCheckTime)) {
                                    this.loadWithLowBuffer(segId, segment, remainLoadTime);
                                } else {
                                    this.loadWithPeers(segId, segment, targetPeers, remainLoadTime);
                                }
                            }
                        } else {
                            Logger.info("prefetch " + segId + " wait for remain");
                            // The targets are empty and prefetchTimeout is false, so loadWithPeers
                            // only attaches the segment and refreshes the existing Synthesizer's
                            // timeout.
                            this.loadWithPeers(segId, segment, targetPeers, remainLoadTime);
                        }
                    }
                } else {
                    this.loadWithNoPrefetch(segId, segment, remainLoadTime);
                }
            } else {
                // Short-buffer and repeated-segment loads cap the remaining time at 2500 ms,
                // although loadWithLowBuffer only logs it.
                this.loadWithLowBuffer(segId, segment, remainLoadTime > 2500L ? 2500L : remainLoadTime);
            }
        }

        SegmentBase loadedSegment = waiter.awaitSegment(this.config.getDownloadTimeout());
        if (loadedSegment != null) {
            Logger.info("load segment ret segId " + segId + " size " + loadedSegment.getBufLength());
        } else {
            Logger.warn("load segment " + segId + " ret is null");
            // On timeout the waiter is unregistered, so it does not stay registered for this
            // segment.
            SegmentWaiters.unregisterWaiter(segId, waiter);
        }

        this.currentSegment = null;
        running = false;

        // A null result does not match, so it is returned unchanged. An empty content type is
        // replaced by DashSegment.defaultContentType.
        if (Intrinsics.areEqual(loadedSegment != null ? loadedSegment.getContentType() : null, "")) {
            loadedSegment.setContentType(DashSegment.defaultContentType);
        }

        return loadedSegment;
    }

    /**
     * Copies hash and buffer from the cached copy, if that copy has a buffer. After a 100 ms pause
     * it delivers base to the waiters. Delivery happens even when no cached data was found or the
     * sleep was interrupted.
     */
    public static final void syncSegmentFromCache(DashScheduler scheduler, SegmentBase base) {
        SegmentBase cacheSegment = scheduler.segmentCache.getSegment(base.getSegId());
        if ((cacheSegment != null ? cacheSegment.getBuffer() : null) != null) {
            base.setHash(cacheSegment.getHash());
            base.setBuffer(cacheSegment.getBuffer());
        }

        try {
            Thread.sleep(100L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        SegmentWaiters.deliverSegment(base.getSegId(), base);
    }

    /**
     * Replies to a peer with metadata that lists the segment ids this node holds, along with the
     * peer count and the tracker's geo and cellular flags.
     */
    @Override
    public final void onPeerMessage(AbstractDataChannelPeer peer, JsonArray info) {
        if (LogConfig.isDebugEnabled()) {
            Logger.debug("sendMetaData to " + peer.peerId);
        }

        AbstractDataChannelPeer dashPeer = (DashPeer) peer;
        SegmentStateMap stateMap = this.segmentStates;
        HashSet<String> donelist = new HashSet<>();
        int len = 0;

        // limit the total length of announced segment ids
        Enumeration e = stateMap.states.keys();
        while (e.hasMoreElements()) {
            String segId = (String) e.nextElement();
            donelist.add(segId);
            len += segId.length();
            // The id whose length crosses the limit is still included. With 40-character ids, 1500
            // ids total exactly 60000, so a 1501st is added (60040) before the loop stops.
            if (len > 60000) {
                break;
            }
        }

        dashPeer.sendMetadata(
            donelist,
            false,
            this.getPeerCount(),
            TrackerClient.geoInfo,
            TrackerClient.onCellular,
            info
        );
    }

    /**
     * Serves a peer's request for segId from the best source available, in order. First a cached
     * segment, unless live and expired, sent whole. Then an in-progress piece builder, for forward
     * requests only. Then a Synthesizer that already has data, streamed in the requested
     * direction. If none applies, the peer gets not-found.
     */
    @Override
    public final void onDataChannelRequest(AbstractDataChannelPeer peer, String segId, long sn, int level, boolean prefetch, boolean reverse) {
        if (segId == null) {
            Logger.error("onDataChannelRequest segId is null");
            return;
        }

        if (LogConfig.isDebugEnabled()) {
            Logger.debug("onDataChannelRequest " + sn + " from " + peer.peerId);
        }

        SegmentBuffer builder = (SegmentBuffer) this.pieceRequests.get(segId);
        SegmentBase segment = this.segmentCache.getSegment(segId);
        Synthesizer synth = (Synthesizer) this.segmentRequests.get(segId);
        // Data counts as available only once the Synthesizer has received first data or issued a
        // range request, and knows a positive dataSize.
        boolean hasData = synth != null && (synth.firstDataTime > 0L || synth.rangeRequested) && synth.segmentInfo.dataSize > 0;
        if (this.isLive && segment != null && segment.isExpired()) {
            Logger.error("onDataChannelRequest seg " + segId + " is expired for " + (System.currentTimeMillis() - segment.getTimestamp()));
            segment = null;
        }

        if (segment != null) {
            Logger.info("found seg " + segId + " from bufMgr, hash " + segment.getHash());
            String from = "Cache";
            DataChannelPieceMsgExt ext = segment.getExt();
            if (ext != null) {
                int length = ext.from.length();
                String extFrom = ext.from;
                // The source label gains "-Cache" while it is shorter than 2500 characters. Longer
                // labels are passed on unchanged, so repeated cache hops grow it only up to that
                // bound.
                from = length < 2500 ? ConcatHelper.concat(new StringBuilder(), extFrom, "-Cache") : extFrom;
            }

            byte[] buffer = segment.getBuffer();
            if (buffer != null) {
                peer.sendSegment(buffer, segment.getSegId(), -1L, 0, reverse, new DataChannelPieceMsgExt(from, segment.getHash(), 2));
                return;
            }
        } else {
            if (!reverse && builder != null) {
                synchronized (builder) {
                    Logger.info("peer request " + segId + " wait from builder, sent " + builder.buffers.size());
                    // The stream listener is attached only if the piece header was sent. Both
                    // steps happen while holding the builder's monitor.
                    if (peer.sendPiece(builder.pieceInfo)) {
                        DataChannelPieceMsg pieceInfo = builder.pieceInfo;
                        builder.addStreamListener(false, new DashStreamListener(peer, pieceInfo));
                    }
                }
                return;
            }

            if (!hasData || synth == null) {
                SegmentStateMap stateMap = this.segmentStates;
                // Nothing can serve the segment, so this node's own state for it is dropped before
                // the peer is told.
                stateMap.states.remove(segId);
                peer.sendPieceNotFound(segId, -1L, 0);
                return;
            }

            DataChannelPieceMsg segInfo = synth.buildPieceMsg(reverse);
            if (peer.sendPiece(segInfo)) {
                synth.addStreamListener(reverse, new DashStreamListener(peer, segInfo));
            }
        }
    }

    @Override
    public final void onDataChannelPieceNotFound(AbstractDataChannelPeer peer, String segId, long sn, int level) {
        if (segId == null) {
            return;
        }

        Logger.info("piece %d not found", sn);
        RequestingMap requests = this.segmentRequests;
        boolean containsKey;
        synchronized (requests) {
            containsKey = requests.map.containsKey(segId);
        }
        // The peer is removed from the synthesizer only if it was actively serving it. The peer's
        // state is dropped in every case, the announce count only if the peer had announced it.
        if (containsKey) {
            Synthesizer synth = (Synthesizer) this.segmentRequests.get(segId);
            if (synth != null && !synth.destroyed && synth.isActivePeer(peer)) {
                synth.removePeer(peer, false);
            }
        }

        SegmentStateMap stateMap = ((DashPeer) peer).stateMap;
        // This must be read before removeSegmentState clears the entry. Afterwards the check would
        // always fail and the count would never be released.
        boolean announced = stateMap != null && stateMap.matchesState(segId, SegmentState.ANY);
        ((DashPeer) peer).removeSegmentState(segId);

        if (announced) segmentHaveCounts.release(segId);
        peer.checkChoke(true);
    }

    /**
     * Ignores pieces for segments with no Synthesizer entry. Otherwise it passes the piece to the
     * Synthesizer and announces the matching partial state to the other peers.
     */
    @Override
    public final void onDataChannelPiece(final AbstractDataChannelPeer peer, DataChannelPieceMsg pieceInfo) {
        if (LogConfig.isDebugEnabled()) {
            StringBuilder builder = new StringBuilder("receive piece ").append(pieceInfo.segId).append(" from ").append(peer.peerId)
                    .append(" size ").append(pieceInfo.dataSize).append(" source: ");
            DataChannelPieceMsgExt ext1 = pieceInfo.ext;
            StringBuilder builder1 = builder.append(ext1 != null ? ext1.from : null).append(" incompletes: ");
            DataChannelPieceMsgExt ext2 = pieceInfo.ext;
            StringBuilder builder2 = builder1.append(ext2 != null ? Integer.valueOf(ext2.incompletes) : null).append(" hash ");
            DataChannelPieceMsgExt ext3 = pieceInfo.ext;
            Logger.debug(builder2.append(ext3 != null ? ext3.hash : null).toString());
        }

        RequestingMap requests = this.segmentRequests;
        String segId = pieceInfo.segId;
        boolean containsKey;
        synchronized (requests) {
            containsKey = requests.map.containsKey(segId);
        }
        if (containsKey) {
            Synthesizer synth = (Synthesizer) this.segmentRequests.get(pieceInfo.segId);
            if (synth != null) {
                synth.onPiece(peer, pieceInfo);
            }

            this.notifyAllPeers(pieceInfo.segId, pieceInfo.level, pieceInfo.reverse ? SegmentState.PARTIAL_REVERSE : SegmentState.PARTIAL_FORWARD);
        }
    }

    @Override
    public final void onDataChannelHave(AbstractDataChannelPeer peer, long sn, String segId, int level, int segLevel, boolean finlist, boolean incomplete, long data) {
        DashPeer dashPeer = (DashPeer) peer;
        String peerId = peer.peerId;
        if (LogConfig.isDebugEnabled()) {
            Logger.debug("dc " + peerId + " have " + segId);
        }

        // finlist maps to PARTIAL_REVERSE, then incomplete to COMPLETE, and otherwise
        // PARTIAL_FORWARD. The peer's state is recorded even for segments this node already holds,
        // but the count grows only for missing ones.
        SegmentState segmentState = finlist ? SegmentState.PARTIAL_REVERSE : (incomplete ? SegmentState.COMPLETE : SegmentState.PARTIAL_FORWARD);
        dashPeer.setSegmentState(segId, segmentState);
        if (!this.segmentStates.matchesState(segId, SegmentState.ANY)) {
            RefCounter counter = this.segmentHaveCounts;
            boolean containsKey = counter.refCounts.containsKey(segId);
            ConcurrentHashMap refCounts = counter.refCounts;
            if (!containsKey) {
                refCounts.put(segId, 1);
            } else {
                Object count = refCounts.get(segId);
                int intValue = ((Number) count).intValue();
                counter.refCounts.put(segId, intValue + 1);
            }
        }

        if (peer.isAvailable()) {
            // This locks the same monitor as refreshPeers, so notifying a Synthesizer does not
            // overlap a prefetch pass.
            synchronized (this) {
                Synthesizer synth = (Synthesizer) this.segmentRequests.get(segId);
                if (synth != null && !synth.finished) {
                    BtScheduler.notifySynthesizer(synth, peer, segId, -1L, 0, Integer.valueOf(segLevel), segmentState);
                }
            }

            if (isLive) {
                // On live streams the announcement triggers a prefetch pass at once. The
                // "peerId-segId" key carries segLevel into refreshPeers' level lookup.
                Map priority = Collections.singletonMap(peer.peerId + "-" + segId, segLevel);
                this.refreshPeers(priority);
            }
        }
    }

    @Override
    public final void onDataChannelLost(AbstractDataChannelPeer peer, long sn, String segId, int level) {
        String peerId = peer.peerId;

        if (LogConfig.isDebugEnabled()) {
            Logger.debug("dc " + peerId + " lost " + segId);
        }

        DashPeer dashPeer = (DashPeer) peer;
        if (segId != null) {
            SegmentStateMap stateMap = dashPeer.stateMap;
            // The count is released only if the peer had a recorded state for the segment, which
            // keeps the count matched to its increments.
            if (stateMap != null ? stateMap.matchesState(segId, SegmentState.ANY) : false) {
                dashPeer.removeSegmentState(segId);
                this.segmentHaveCounts.release(segId);
            }
        }
    }

    @Override
    public final void onDataChannelDownloadError(AbstractDataChannelPeer peer, String segId, long sn, int level) {
        Logger.warn("datachannel download error " + segId + " from " + peer.peerId);
    }

    /**
     * Detaches the peer's stream listener from the piece builder and from the Synthesizer for the
     * segment. Exceptions are logged, not thrown.
     */
    @Override
    public final void onDataChannelPieceCancel(AbstractDataChannelPeer peer, String segId, long sn, int level) {
        if (segId != null) {
            try {
                RequestingMap requests = this.pieceRequests;
                Object request;
                synchronized (requests) {
                    request = requests.map.get(segId);
                }
                SegmentBuffer builder = (SegmentBuffer) request;
                if (builder != null) {
                    builder.removeStreamListener(peer.peerId);
                }
                Synthesizer synth = (Synthesizer) this.segmentRequests.get(segId);
                if (synth != null) {
                    synth.removeStreamListener(peer.peerId);
                }
            } catch (Exception e) {
                Logger.error(ExceptionsKt.stackTraceToString(e));
            }
        }
    }

    @Override
    public final void onPeerClosed(AbstractDataChannelPeer peer) {
        // removePeer looks the peer up in peerMap, so it has to run before the entry is removed
        // below. Otherwise the peer would not be found and stay attached to its Synthesizers.
        this.removePeer(peer.peerId);
        ChannelStats peers = this.peers;
        String peerId = peer.peerId;
        peers.peerMap.remove(peerId);
        this.notifyPeersChanged();
        SegmentStateMap stateMap = ((DashPeer) peer).stateMap;
        if (stateMap != null) {
            // Releases one count for each id still in the peer's stateMap. removePeer has already
            // released and removed the ids the peer held in Synthesizers. As in onPeerMessage, the
            // walk stops once the ids pass 60000 characters.
            int len = 0;
            HashSet<String> donelist = new HashSet<>();
            Enumeration e = stateMap.states.keys();

            while (e.hasMoreElements()) {
                String segId = (String) e.nextElement();
                donelist.add(segId);
                len += segId.length();
                if (len > 60000) {
                    break;
                }
            }

            for (String segId : donelist) {
                this.segmentHaveCounts.release(segId);
            }
        }
    }

    /**
     * Removes the peer from each Synthesizer that holds its id, releasing the count and the peer's
     * state for that segment. Peers that are not DashPeers, or not in peerMap, are ignored.
     */
    @Override
    public final void removePeer(String peerId) {
        ChannelStats peers = this.peers;
        AbstractDataChannelPeer peer = peers.peerMap.get(peerId);
        DashPeer dashPeer = null;
        if (peer instanceof DashPeer) {
            dashPeer = (DashPeer) peer;
        }

        if (dashPeer != null) {
            for (Object entryObject : this.segmentRequests.map.entrySet()) {
                Map.Entry entry = (Map.Entry) entryObject;
                Synthesizer synth = (Synthesizer) entry.getValue();
                if (synth.hasPeerId(peerId)) {
                    Logger.info("delete " + peerId + " in synthesizer " + (String) entry.getKey());
                    synth.removePeer(dashPeer, false);
                    this.segmentHaveCounts.release((String) entry.getKey());
                    dashPeer.removeSegmentState((String) entry.getKey());
                }
            }
        }
    }

    @Override
    public final void onSynthesizerOutput(SegmentBase segment, SynthesizerInfo synthOut) {
        int downloadedKb = synthOut.speed;
        long cost = synthOut.time;
        int missingKb = synthOut.http;
        int sourceKb = synthOut.p2p;

        // Any bytes fetched over HTTP raise retryCount by one. An output with none lowers it by
        // one, never below 0.
        if (missingKb > 0) {
            ++this.retryCount;
        } else if (this.retryCount > 0) {
            --this.retryCount;
        }

        String segId = segment.getSegId();
        Logger.info("onSynthesizerOutput segId " + segId + " http " + missingKb + " p2p " + sourceKb + " time " + cost);

        segment.setContentType(DashSegment.defaultContentType);

        // The segment is delivered to the waiting pickNextSegment before the stats, caching and
        // removal below.
        SegmentWaiters.deliverSegment(segId, segment);

        // P2P byte stats count only segments this node did not already hold in some state. HTTP
        // bytes are always counted.
        if (!this.segmentStates.matchesState(segId, SegmentState.ANY)) {
            this.addDownloadedBytes(sourceKb, downloadedKb);
        }

        this.addHttpDownloadedBytes(missingKb);
        // The segment is stored only if absent, and under the shared lock.
        if (!this.segmentCache.hasSegment(segId)) {
            synchronized (this.lock) {
                if (LogConfig.isDebugEnabled()) {
                    Logger.debug("segment manager add seg " + segId);
                }

                this.segmentCache.putSegment(segId, segment);
            }
        }

        this.segmentRequests.remove(segId);

        if (this.isLive) {
            this.refreshPeers(null);
        }
    }

    /**
     * Drops the failed Synthesizer. If its segment is the one pickNextSegment is waiting on, it is
     * fetched over HTTP so the waiter still receives data. Other segments are simply dropped.
     */
    @Override
    public final void onSynthesizerError(DataChannelPieceMsg exclude, SegmentBase segmentBase) {

        this.segmentRequests.remove(exclude.segId);

        if (segmentBase != null) {
            Logger.warn("onSynthesizerError segId " + segmentBase.getSegId());
            SegmentBase current = this.currentSegment;
            if (Intrinsics.areEqual(current != null ? current.getSegId() : null, segmentBase.getSegId())) {
                this.loadFromHttp(segmentBase);
            }
        }
    }

    /**
     * Drops the aborted Synthesizer. On live streams a new prefetch pass starts to use the freed
     * slots.
     */
    @Override
    public final void onSynthesizerAbort(DataChannelPieceMsg exclude) {

        Logger.warn("syn abort with partial buffer");
        this.segmentRequests.remove(exclude.segId);
        if (this.isLive) {
            this.refreshPeers(null);
        }
    }

    public final void loadFromHttp(SegmentBase segment) {
        String segId = segment.getSegId();
        Map<String, String> headers = segment.getHeaders();

        // Missing headers become an empty map. The DashSegmentCallback receives the segment, this
        // scheduler and the id to handle the result.
        HttpSegmentLoader.load(segment, headers == null ? new LinkedHashMap<>() : headers, new DashSegmentCallback(segment, this, segId), this.config.getOkHttpClient(), this.enabled, null);
    }
}
