/*
 * Tracks one peer-to-peer data channel to a remote peer and runs the wire protocol over it: JSON
 * control events (REQUEST, PIECE, HAVE, METADATA, STATS and others) plus binary chunks that carry
 * segment pieces. Connection setup goes through a PeerChannel, taken from a shared pool or built
 * fresh; its signaling messages are cached and forwarded to the TrackerClient, and incoming SDP
 * and ICE messages are routed back into the channel. Downloads work as a request, then a PIECE
 * header, then counted binary chunks, then a PIECE_ACK. Uploads work as a PIECE header, then
 * chunks pushed through a send queue that waits on the channel's buffered amount. Transfer state
 * lives in volatile flags, and the writes to downloading and receivedBytes are mostly guarded by
 * synchronized blocks.
 */
package com.alravo.core.p2p;

import com.alravo.core.abs.TimedUrl;
import com.alravo.core.abs.mpd.manifest.ConcatHelper;
import com.alravo.core.geoip.GeoInfo;
import com.alravo.core.logger.LogConfig;
import com.alravo.core.logger.Logger;
import com.alravo.core.segment.SegmentBuffer;
import com.alravo.core.tracking.Peer;
import com.alravo.core.tracking.TrackerClient;
import com.alravo.core.utils.JsonFields;
import com.alravo.core.utils.JsonUtils;
import com.galvilor.libdc.DataChannel;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import kotlin.ExceptionsKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

import unnamed.DispatchRunnable;

/**
 * Peers compare by their measured weight. Nonzero weights sort in descending order, and a weight
 * of 0 sorts ahead of every nonzero one. For example, weights 5, 0 and 8 sort as 0, 8, 5.
 */
public abstract class AbstractDataChannelPeer implements PeerChannelListener, Comparable {
    public volatile long lastActiveTime;
    public volatile boolean uploading;
    public volatile boolean downloading;
    public volatile boolean choked;
    /**
     * Chunks still expected for the current downloaded piece. It is set from the PIECE header's
     * attachments count and decremented once for each binary message.
     */
    public volatile int remainingPackets;
    /**
     * True while flushSendQueue is draining sendQueue, so enqueueSend does not start a second
     * flush.
     */
    public volatile boolean sending;
    /**
     * Bytes of ByteBuffer items taken off sendQueue for the current upload. It is reset by
     * sendPiece and sendPieceAbort, and handlePieceAck only reports an ack to the scheduler while
     * it is positive.
     */
    public int pendingBytes;
    public RegionInfo region;
    /**
     * Count of checkChoke calls that passed the time check; the peer is choked when it reaches 4.
     */
    public int missCount;
    public long requestTime;
    public long lastUploadTime;
    public long firstPieceTime;
    /**
     * Throughput estimate used for ordering peers. It starts from the METADATA round trip and is
     * updated after each completed piece.
     */
    public int weight;
    public int uploadRate;
    public boolean receivedSignal;
    public boolean sentSignal;
    public boolean closeSent;
    public volatile int receivedBytes;
    public volatile Function3 binaryListener;
    public String signalName;
    public volatile boolean opened;
    public boolean superPeer;
    public String token;
    public boolean mobile;
    public boolean mobileWeb;
    public volatile BtScheduler msgListener;
    public final String peerId;
    public final boolean initiator;
    public final P2pConfig config;
    public volatile TrackerClient trackerListener;
    public final boolean passive;
    public final String channel;
    public String tag;
    /**
     * Signals this side generated, capped at about 10 and skipped when signalName is "backup";
     * cleared once the channel opens.
     */
    public final ArrayList pendingSignals;
    /**
     * The last "to-from" pair a reject was sent for, used to suppress an immediate repeat.
     */
    public String rejectKey;
    public final String peerKey;
    public String platform;
    public final HashMap playlists;
    /**
     * Placeholder with 0 attachments until a PIECE header arrives; binary data that arrives while
     * attachments is 0 is ignored.
     */
    public volatile DataChannelPieceMsg currentPiece;
    public final CopyOnWriteArraySet callbacks;
    /**
     * Posted with a delay in the constructor and removed on open or destroy, so it only fires for
     * channels that never open in time.
     */
    public final Runnable timeoutTask;
    public final CopyOnWriteArrayList<Peer> sharedPeers;
    public final CopyOnWriteArraySet<String> wantedPeerIds;
    /**
     * Requests made while a download was in progress; each completed or not-found piece sends the
     * next one.
     */
    public final ConcurrentLinkedQueue<Map<String, Object>> requestQueue;
    public final int maxChunkSize;
    /**
     * Outgoing items, binary chunks or other objects, written one at a time by flushSendQueue.
     */
    public volatile ConcurrentLinkedQueue<Object> sendQueue;
    public int peerCount;
    public long createTime;
    public long lastMessageTime;
    public long lastStatsTime;
    public final PeerChannel peerChannel;

    public AbstractDataChannelPeer(String localId, String peerId, boolean initiator, P2pConfig config, TrackerClient trackerListener, boolean passive, String channel, String tag, PeerChannelPool channelPool) {
        this.peerId = peerId;
        this.initiator = initiator;
        this.config = config;
        this.trackerListener = trackerListener;
        this.passive = passive;
        this.channel = channel;
        this.tag = tag;
        this.pendingSignals = new ArrayList();
        this.rejectKey = "";
        // Orders the two ids by role, initiator first, so both ends of the same connection compute
        // the same key.
        this.peerKey = initiator ? String.format("%s-%s", localId, peerId) : String.format("%s-%s", peerId, localId);
        this.platform = "unknown";
        this.playlists = new HashMap();
        this.currentPiece = new DataChannelPieceMsg(-1L, "", 0, 0, 0, false, null);
        this.callbacks = new CopyOnWriteArraySet<>();
        this.timeoutTask = new DispatchRunnable(29, this);
        this.sharedPeers = new CopyOnWriteArrayList<>();
        this.wantedPeerIds = new CopyOnWriteArraySet<>();
        this.requestQueue = new ConcurrentLinkedQueue<>();
        this.maxChunkSize = SegmentBuffer.PIECE_SIZE;
        this.sendQueue = new ConcurrentLinkedQueue<>();
        this.peerCount = 1;
        long currentTimeMillis = System.currentTimeMillis();
        this.createTime = currentTimeMillis;
        this.lastMessageTime = currentTimeMillis;
        this.lastStatsTime = currentTimeMillis;
        // Connection deadline: 15 seconds for the initiator, 12 seconds otherwise.
        PeerUtils.mainHandler.postDelayed(this.timeoutTask, initiator ? 15000L : 12000L);
        PeerChannel pooledChannel;
        if (channelPool != null) {
            // The pool is locked while a channel is taken so concurrent peers never receive the
            // same pooled channel.
            synchronized (channelPool) {
                if (channelPool.channels.isEmpty()) {
                    // When the pool is empty, a new channel is created and handed out directly
                    // without being added to the pool.
                    pooledChannel = channelPool.createChannel();
                } else {
                    pooledChannel = (PeerChannel) channelPool.channels.poll();
                    // keep the pool topped up
                    if (channelPool.channels.size() < 5) {
                        // After a channel is taken, one replacement is added only when fewer than
                        // 5 remain, so the pool is refilled one channel at a time.
                        channelPool.channels.add(channelPool.createChannel());
                    }
                }
            }
            if (pooledChannel != null) {
                Logger.info("get peer from pool, signal size " + pooledChannel.pendingSignals.size());
                // The pooled channel may already have produced signals before this peer existed.
                // The listener is switched to this peer and those cached signals are replayed
                // through onSignalBatch, which forwards them to the tracker set above.
                pooledChannel.listener = this;
                ConcurrentLinkedQueue pending = pooledChannel.pendingSignals;
                JsonArray peerMessage = new JsonArray();
                for (JsonObject signal : (ConcurrentLinkedQueue<JsonObject>) pending) {
                    peerMessage.add(signal);
                }
                onSignalBatch(peerMessage);
                // The early return skips the fallback below, so peerChannel is assigned exactly
                // once on either path.
                this.peerChannel = pooledChannel;
                return;
            }
        }
        // Reached when there is no pool or the pool returned null; a new channel is built with the
        // config's ICE servers.
        pooledChannel = new PeerChannel(this.peerKey, initiator, this, config.getIceServers());
        this.peerChannel = pooledChannel;
    }

    /**
     * Applies one remote signaling message to the channel. It is only used before the channel
     * connects and while it is not disposed; later messages are dropped silently.
     */
    public final void handleSignalMessage(JsonObject signal) {
        this.receivedSignal = true;
        if (!this.peerChannel.connected) {
            PeerChannel target = this.peerChannel;
            if (!target.disposed) {
                String type = JsonFields.getString(signal, "type");
                if (type != null) {
                    // The switch dispatches on the string's hash, and each case confirms the match
                    // with equals before acting.
                    switch (type.hashCode()) {
                        case 105650780:
                            // An offer is only accepted when neither description flag is set. It
                            // marks hasLocalDescription at once, so a repeated offer, or an answer
                            // arriving afterwards, is ignored.
                            if (type.equals("offer") && !target.hasLocalDescription && !target.hasRemoteDescription) {
                                target.hasLocalDescription = true;
                                String sdp = JsonFields.getString(signal, "sdp");
                                target.execute(new ReceiveOfferTask(target, sdp));
                                return;
                            }
                            return;
                        case 508663171:
                            if (type.equals("candidate")) {
                                JsonObject candidateInfo = JsonFields.getObject(signal, "candidate");
                                String candidate = JsonFields.getString(candidateInfo, "candidate");
                                int lineIndex = JsonFields.getInt(candidateInfo, "sdpMLineIndex");
                                String sdpMid = JsonFields.getString(candidateInfo, "sdpMid");
                                if (candidate != null && sdpMid != null) {
                                    // candidates arriving before the connection exists are kept for later
                                    if (target.peerConnection == null) {
                                        // A candidate that arrives before the peer connection
                                        // exists is stored in observers rather than applied.
                                        target.observers.add(new IceCandidate(candidate, lineIndex, sdpMid));
                                        return;
                                    }
                                    target.execute(new ReceiveCandidateTask(target, candidate, sdpMid, lineIndex));
                                    return;
                                }
                            }
                            return;
                        case -1412808770:
                            // The mirror of the offer case: only the first description-bearing
                            // message of either kind takes effect.
                            if (type.equals("answer") && !target.hasRemoteDescription && !target.hasLocalDescription) {
                                target.hasRemoteDescription = true;
                                String sdp = JsonFields.getString(signal, "sdp");
                                target.execute(new ReceiveAnswerTask(target, sdp));
                                return;
                            }
                            return;
                        default:
                            return;
                    }
                }
            }
        }
    }

    /**
     * Tells the remote side to close. Only a non-fatal close sets closeSent, and
     * peerChannelDidFail reads that flag to decide whether a failure is fatal.
     */
    public final void sendClose(boolean fatal) {
        if (!fatal) {
            this.closeSent = true;
        }
        Map payload = new LinkedHashMap();
        payload.put("event", "CLOSE");
        payload.put("fatal", fatal);
        sendJson(payload);
    }

    /**
     * Writes the next queued item and hands continuation to SendQueueFlushCallback. Each
     * invocation sends at most one item. When the channel is disconnected or the queue is empty,
     * it clears sending and stops.
     */
    public final void flushSendQueue() {
        boolean connected = this.peerChannel.connected;
        if (connected && !this.sendQueue.isEmpty()) {
            this.sending = true;
            Object poll = this.sendQueue.poll();
            if (poll == null) {
                return;
            }
            if (poll instanceof ByteBuffer) {
                // Only binary chunks count toward pendingBytes; other queued objects add nothing.
                this.pendingBytes = ((ByteBuffer) poll).remaining() + this.pendingBytes;
            }
            PeerChannel target = this.peerChannel;
            Function1 function1 = new SendQueueFlushCallback(this);
            if (target.connected && target.dataChannel != null) {
                DataChannel dataChannel = target.dataChannel;
                if (dataChannel.isOpen()) {
                    target.execute(new PeerChannelWriteTask(target, poll));
                    DataChannel current = target.dataChannel;
                    // wait for the buffer to drain before sending more
                    if ((current != null ? current.bufferedAmount() : 0) > 65536) {
                        target.bufferedAmountLowCallback = function1;
                        return;
                    }
                    function1.invoke(Boolean.TRUE);
                    return;
                }
            }
            // When the data channel is missing or not open, the item has already been polled and
            // is not requeued; the callback is told FALSE.
            function1.invoke(Boolean.FALSE);
            return;
        }
        this.sending = false;
    }

    @Override
    public final int compareTo(Object other) {
        AbstractDataChannelPeer otherPeer = (AbstractDataChannelPeer) other;
        int otherWeight = otherPeer.weight;
        // Equal weights return 0 before the zero-weight checks, so two zero-weight peers compare
        // as equal.
        if (otherWeight == this.weight) {
            return 0;
        }
        if (otherWeight == 0) {
            return 1;
        }
        int ownWeight = this.weight;
        if (ownWeight == 0) {
            return -1;
        }
        // Subtracting own weight from the other's puts heavier peers first: weights 8 and 5 give 5
        // - 8 = -3, so 8 sorts before 5.
        return otherWeight - ownWeight;
    }

    /**
     * Sends the oldest queued REQUEST and returns true, or returns false when none is waiting.
     * Callers clear downloading on false, so a piece completion either chains the next request or
     * ends the download.
     */
    public final boolean sendQueuedRequest() {
        if (!this.requestQueue.isEmpty()) {
            Map map = (Map) this.requestQueue.poll();
            Logger.info("get msg from sendReqQueue " + map);
            synchronized (this) {
                // downloading and receivedBytes are set together under the lock that isAvailable
                // also takes.
                this.downloading = true;
                this.receivedBytes = 0;
            }
            this.requestTime = System.currentTimeMillis();
            sendJson(map);
            return true;
        }
        return false;
    }

    @Override
    public final void didReceiveBinaryMessage(ByteBuffer byteBuffer) {
        if (!this.downloading) {
            Logger.error(ConcatHelper.concat(new StringBuilder("peer "), this.peerId, " is not downloading, data ignored"));
            TrackerClient trackerClient = this.trackerListener;
            if (trackerClient != null) {
                // Data arriving when no download is in progress makes the tracker close this
                // channel as non-fatal; without a tracker the chunk is just dropped.
                trackerClient.onDataChannelClose(this, false);
                return;
            }
        } else {
            if (this.currentPiece.attachments == 0) {
                Logger.error("peer pieceMsg is not init, data ignored");
                return;
            }
            long currentTimeMillis = System.currentTimeMillis();
            if (this.firstPieceTime == 0L) {
                this.firstPieceTime = currentTimeMillis;
            }
            this.remainingPackets--;
            boolean reverse = this.currentPiece.reverse;
            int newWeight = 1;
            int dataSn;
            // Numbering follows the header's direction. With 3 attachments in forward mode,
            // remainingPackets goes 2, 1, 0 and dataSn goes 1, 2, 3. In reverse mode the same
            // steps give dataSn 3, 2, 1.
            if (reverse) {
                dataSn = this.remainingPackets + 1;
            } else {
                dataSn = this.currentPiece.attachments - this.remainingPackets;
            }
            // A result of 0 or less means more chunks arrived than the header announced, and the
            // extra chunk is dropped.
            if (dataSn <= 0) {
                Logger.error("peer dataSn " + dataSn + ", data ignored");
                return;
            }
            boolean lastPacket = this.remainingPackets == 0;
            synchronized (this) {
                this.receivedBytes += byteBuffer.remaining();
            }
            Function3 pieceListener = this.binaryListener;
            if (pieceListener != null) {
                // The listener receives a new buffer over the incoming buffer's entire backing
                // array.
                ByteBuffer wrapped = ByteBuffer.wrap(byteBuffer.array());
                pieceListener.invoke(wrapped, dataSn, this.currentPiece);
            }
            if (lastPacket) {
                long requestStart = this.requestTime;
                if (requestStart > 0L) {
                    // Elapsed time runs from requestTime, set when the REQUEST went out, to the
                    // arrival of the last chunk.
                    int duration = (int) (currentTimeMillis - requestStart);
                    if (duration > 0) {
                        if (!this.superPeer) {
                            // Bytes per millisecond, blended 40/60 with the previous weight. For
                            // example, 512000 bytes in 400 ms gives 1280; with an old weight of
                            // 1000 the result is 1280*0.4 + 1000*0.6 = 1112.
                            newWeight = this.currentPiece.dataSize / duration;
                            int oldWeight = this.weight;
                            if (oldWeight > 0) {
                                newWeight = (int) (newWeight * 0.4 + oldWeight * 0.6);
                            }
                        }
                        // A super peer skips the measurement and its weight is set to 1. When
                        // duration is 0 or negative, weight keeps its old value.
                        this.weight = newWeight;
                    }
                }
                Map payload = new LinkedHashMap();
                payload.put("event", "PIECE_ACK");
                payload.put("seg_id", this.currentPiece.segId);
                payload.put("size", this.currentPiece.dataSize);
                int misses = this.missCount;
                if (misses > 0) {
                    // The miss count is reported to the sender only when it is nonzero.
                    payload.put("miss", misses);
                }
                sendJson(payload);
                // Timing is reset so the next request's measurement starts fresh.
                this.requestTime = 0L;
                this.firstPieceTime = 0L;
                if (!sendQueuedRequest()) {
                    synchronized (this) {
                        this.binaryListener = null;
                        this.downloading = false;
                    }
                    return;
                }
            }
        }
    }

    @Override
    public final void didReceiveJSONMessage(JsonObject message) {
        String event = JsonFields.getString(message, "event");
        unknownEvent:
        {
            if (event != null) {
                switch (event.hashCode()) {
                    case -1717737205: {
                        if (!event.equals("PIECE_CANCEL")) {
                            break unknownEvent;
                        }
                        if (LogConfig.isDebugEnabled()) {
                            Logger.debug("Receive PIECE_CANCEL, send queue " + this.sendQueue.size() + ", uploading " + this.uploading);
                        }
                        String segId = JsonFields.getString(message, "seg_id");
                        DataChannelMsgListener listener = this.msgListener;
                        if (listener != null) {
                            // The listener is notified first, then the upload is aborted without
                            // force, so the abort only goes out if an upload or queued chunks
                            // exist.
                            listener.onDataChannelPieceCancel(this, segId, JsonFields.getLong(message, "sn"), JsonFields.getInt(message, "level"));
                        }
                        sendPieceAbort("transfer canceled", segId, false);
                        return;
                    }
                    case -1632865838: {
                        if (!event.equals("PLAYLIST")) {
                            break unknownEvent;
                        }
                        // Playlists from the peer are stored, keyed by URL, only when the config
                        // enables playlist sharing and both url and data are present.
                        if (this.config.isSharePlaylist()) {
                            String url = JsonFields.getString(message, "url");
                            String data = JsonFields.getString(message, "data");
                            long seq = JsonFields.getLong(message, "seq");
                            if (url != null && data != null) {
                                this.playlists.put(url, new TimedUrl(seq, data));
                                return;
                            }
                        }
                        return;
                    }
                    case -1393318024: {
                        if (!event.equals("PIECE_ACK")) {
                            break unknownEvent;
                        }
                        // lastMessageTime must be updated before handlePieceAck, which measures
                        // the upload from lastUploadTime to this value.
                        this.lastMessageTime = System.currentTimeMillis();
                        String segId = JsonFields.getString(message, "seg_id");
                        if (segId != null) {
                            handlePieceAck(segId, JsonFields.getInt(message, "size"), JsonFields.getInt(message, "miss"));
                            return;
                        }
                        return;
                    }
                    case -821165019: {
                        if (!event.equals("PEER_SIGNAL")) {
                            break unknownEvent;
                        }
                        String action = JsonFields.getString(message, "action");
                        String toPeerId = JsonFields.getString(message, "to_peer_id");
                        // Both the long key names and the short "to"/"from" forms are accepted;
                        // all three of action, to and from are required before the tracker is
                        // told.
                        if (toPeerId == null) {
                            toPeerId = JsonFields.getString(message, "to");
                        }
                        String fromPeerId = JsonFields.getString(message, "from_peer_id");
                        if (fromPeerId == null) {
                            fromPeerId = JsonFields.getString(message, "from");
                        }
                        JsonObject data = (JsonObject) message.get("data");
                        String reason = JsonFields.getString(message, "reason");
                        boolean fatal = JsonFields.getBoolean(message, "fatal");
                        if (toPeerId != null && fromPeerId != null && action != null) {
                            TrackerClient trackerClient = this.trackerListener;
                            if (trackerClient != null) {
                                trackerClient.onDataChannelPeerSignal(this, action, toPeerId, fromPeerId, data, reason, fatal);
                                return;
                            }
                        }
                        return;
                    }
                    case -813563227: {
                        if (!event.equals("PIECE_NOT_FOUND")) {
                            break unknownEvent;
                        }
                        if (LogConfig.isDebugEnabled()) {
                            Logger.debug("Receive DC_PIECE_NOT_FOUND");
                        }
                        // A not-found result finishes the current download in the same way as a
                        // completed piece: chain the next queued request or clear downloading.
                        if (!sendQueuedRequest()) {
                            synchronized (this) {
                                this.binaryListener = null;
                                this.downloading = false;
                            }
                        }
                        String segId = JsonFields.getString(message, "seg_id");
                        long sn = JsonFields.getLong(message, "sn");
                        int level = JsonFields.getInt(message, "level");
                        DataChannelMsgListener listener = this.msgListener;
                        if (listener != null) {
                            listener.onDataChannelPieceNotFound(this, segId, sn, level);
                            return;
                        }
                        return;
                    }
                    case -133212437:
                        if (!event.equals("HAVE_REVERSE")) {
                            break unknownEvent;
                        }
                        // HAVE and HAVE_REVERSE leave the switch with a plain break and share the
                        // handling that follows it.
                        break;
                    case 2210152:
                        if (!event.equals("HAVE")) {
                            break unknownEvent;
                        }
                        break;
                    case 2342692: {
                        if (!event.equals("LOST")) {
                            break unknownEvent;
                        }
                        long sn = JsonFields.getLong(message, "sn");
                        String segId = JsonFields.getString(message, "seg_id");
                        int level = JsonFields.getInt(message, "level");
                        DataChannelMsgListener listener = this.msgListener;
                        if (listener != null) {
                            listener.onDataChannelLost(this, sn, segId, level);
                            return;
                        }
                        return;
                    }
                    case 64099172:
                        if (!event.equals("CHOKE")) {
                            break unknownEvent;
                        }
                        Logger.info("choke peer " + this.peerId);
                        this.choked = true;
                        return;
                    case 64218584:
                        if (!event.equals("CLOSE")) {
                            break unknownEvent;
                        }
                        if (LogConfig.isDebugEnabled()) {
                            Logger.debug("Receive DC_CLOSE");
                        }
                        // A remote CLOSE is only passed on while the channel is connected, using
                        // the sender's fatal flag.
                        if (this.peerChannel.connected) {
                            TrackerClient trackerClient = this.trackerListener;
                            if (trackerClient != null) {
                                trackerClient.onDataChannelClose(this, JsonFields.getBoolean(message, "fatal"));
                                return;
                            }
                        }
                        return;
                    case 76124878: {
                        if (!event.equals("PIECE")) {
                            break unknownEvent;
                        }
                        this.lastMessageTime = System.currentTimeMillis();
                        String segId = JsonFields.getString(message, "seg_id");
                        if (segId == null) {
                            Logger.error("DC_PIECE segId == null");
                            return;
                        }
                        long sn = JsonFields.getLong(message, "sn");
                        int level = JsonFields.getInt(message, "level");
                        int size = JsonFields.getInt(message, "size");
                        boolean reverse = JsonFields.getBoolean(message, "reverse");
                        int attachments = JsonFields.getInt(message, "attachments");
                        JsonObject extInfo = (JsonObject) message.get("ext");
                        DataChannelPieceMsgExt ext = null;
                        if (extInfo != null) {
                            String from = JsonFields.getString(extInfo, "from");
                            ext = new DataChannelPieceMsgExt(from == null ? "" : from, JsonFields.getInt(extInfo, "incompletes"), JsonFields.getString(extInfo, "hash"));
                        }
                        // The header must arrive before its chunks: remainingPackets and
                        // currentPiece set here are what didReceiveBinaryMessage counts against.
                        this.remainingPackets = attachments;
                        this.currentPiece = new DataChannelPieceMsg(sn, segId, level, size, attachments, reverse, ext);
                        synchronized (this) {
                            this.receivedBytes = 0;
                        }
                        DataChannelMsgListener listener = this.msgListener;
                        if (listener != null) {
                            listener.onDataChannelPiece(this, this.currentPiece);
                            return;
                        }
                        return;
                    }
                    case 79219839: {
                        if (!event.equals("STATS")) {
                            break unknownEvent;
                        }
                        this.lastStatsTime = System.currentTimeMillis();
                        int totalConns = JsonFields.getInt(message, "total_conns");
                        // A count of 0 or less is ignored, and the log is only written when the
                        // value actually changes.
                        if (totalConns > 0 && this.peerCount != totalConns) {
                            this.peerCount = totalConns;
                            Logger.info(this.peerId + " now has " + this.peerCount + " peers");
                        }
                        JsonFields.getInt(message, "level");
                        // The shared peer list is replaced wholesale on each STATS message.
                        this.sharedPeers.clear();
                        this.sharedPeers.addAll(JsonUtils.parseList(JsonFields.getArray(message, "shared_peers"), Peer.class));
                        // keep only the wanted peers that are still shared by this peer
                        ArrayList<String> stillShared = new ArrayList<>();
                        for (String wantedId : this.wantedPeerIds) {
                            CopyOnWriteArrayList<Peer> peers = this.sharedPeers;
                            if (peers != null && peers.isEmpty()) {
                                continue;
                            }
                            for (Peer peer : peers) {
                                if (Intrinsics.areEqual(peer.getId(), wantedId)) {
                                    stillShared.add(wantedId);
                                    break;
                                }
                            }
                        }
                        this.wantedPeerIds.clear();
                        this.wantedPeerIds.addAll(stillShared);
                        return;
                    }
                    case 332622639: {
                        if (!event.equals("METADATA")) {
                            break unknownEvent;
                        }
                        if (this.initiator) {
                            // The initiator stamped requestTime in sendMetadata, so this measures
                            // the round trip. The initial weight is 100000 divided by the
                            // milliseconds taken, for example 250 ms gives 400.
                            int elapsed = (int) (System.currentTimeMillis() - this.requestTime);
                            if (elapsed > 0) {
                                this.weight = 100000 / elapsed;
                                Logger.info("handle Metadata from " + this.peerId + " initial weight " + this.weight);
                            }
                            this.requestTime = 0L;
                        }
                        String remoteChannel = JsonFields.getString(message, "channel");
                        // A peer on a different channel is torn down at once through destroy,
                        // which also sends a non-fatal CLOSE.
                        if (!Intrinsics.areEqual(remoteChannel, this.channel)) {
                            Logger.error("peer channel " + remoteChannel + " not matched!");
                            destroy(this);
                            return;
                        }
                        JsonObject regionInfo = (JsonObject) message.get("region");
                        if (regionInfo != null) {
                            this.region = new RegionInfo(JsonFields.getString(regionInfo, "asn"), JsonFields.getString(regionInfo, "country"));
                        }
                        String remotePlatform = JsonFields.getString(message, "platform");
                        if (remotePlatform != null) {
                            // Only ANDROID, IOS and WEB are recognized; any other value leaves
                            // platform at its previous value.
                            switch (remotePlatform.hashCode()) {
                                case -143408561:
                                    if (remotePlatform.equals("ANDROID")) {
                                        this.platform = "ANDROID";
                                    }
                                    break;
                                case 72685:
                                    if (remotePlatform.equals("IOS")) {
                                        this.platform = "IOS";
                                    }
                                    break;
                                case 85812:
                                    if (remotePlatform.equals("WEB")) {
                                        this.platform = "WEB";
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        this.mobile = JsonFields.getBoolean(message, "mobile");
                        JsonFields.getBoolean(message, "mobile_net");
                        // mobileWeb requires both the mobile flag and a WEB platform, so it
                        // depends on the platform having been parsed above.
                        this.mobileWeb = this.mobile && Intrinsics.areEqual(this.platform, "WEB");
                        if (JsonFields.getBoolean(message, "super")) {
                            Logger.info("got super peer " + this.peerId);
                            this.superPeer = true;
                            this.token = JsonFields.getString(message, "token");
                        }
                        String version = JsonFields.getString(message, "version");
                        int peers = JsonFields.getInt(message, "peers");
                        if (peers > 0) {
                            // Unlike STATS, which replaces the count, METADATA adds the reported
                            // peers onto the current count, which starts at 1.
                            this.peerCount += peers;
                            Logger.info(this.peerId + " now has " + this.peerCount + " peers");
                        }
                        Logger.info(this.peerId + " platform " + this.platform + " version " + version);
                        // Here shared peers are appended rather than replaced, and the tracker
                        // gets a snapshot copy of the list.
                        this.sharedPeers.addAll(JsonUtils.parseList(JsonFields.getArray(message, "shared_peers"), Peer.class));
                        try {
                            TrackerClient trackerClient = this.trackerListener;
                            if (trackerClient != null) {
                                trackerClient.onDataChannelMetaData(this, message, CollectionsKt.toList(this.sharedPeers));
                                return;
                            }
                            return;
                        } catch (Exception e) {
                            Logger.error(ExceptionsKt.stackTraceToString(e));
                            return;
                        }
                    }
                    case 425574507:
                        if (!event.equals("UNCHOKE")) {
                            break unknownEvent;
                        }
                        Logger.info("unchoke peer " + this.peerId);
                        this.choked = false;
                        return;
                    case 551254248: {
                        if (!event.equals("GET_PEERS")) {
                            break unknownEvent;
                        }
                        if (LogConfig.isDebugEnabled()) {
                            Logger.debug("Receive DC_GET_PEERS");
                        }
                        TrackerClient trackerClient = this.trackerListener;
                        if (trackerClient != null) {
                            trackerClient.onDataChannelGetPeers(this);
                            return;
                        }
                        return;
                    }
                    case 1051151967:
                        if (!event.equals("PIECE_ABORT")) {
                            break unknownEvent;
                        }
                        // An abort only matters while downloading. It clears the chunk listener
                        // and flag, then reports the piece that was in progress.
                        if (this.downloading) {
                            this.binaryListener = null;
                            this.downloading = false;
                            String reason = JsonFields.getString(message, "reason");
                            BtScheduler btScheduler = this.msgListener;
                            if (btScheduler != null) {
                                btScheduler.onDataChannelPieceAbort(this, this.currentPiece.sn, this.currentPiece.segId, this.currentPiece.level, reason);
                                return;
                            }
                        }
                        return;
                    case 1813675631: {
                        if (!event.equals("REQUEST")) {
                            break unknownEvent;
                        }
                        this.lastMessageTime = System.currentTimeMillis();
                        boolean urgent = JsonFields.getBoolean(message, "urgent");
                        String segId = JsonFields.getString(message, "seg_id");
                        long sn = JsonFields.getLong(message, "sn");
                        int level = JsonFields.getInt(message, "level");
                        boolean reverse = JsonFields.getBoolean(message, "reverse");
                        // Only one upload at a time: a request that arrives during an upload is
                        // answered with PIECE_NOT_FOUND.
                        if (this.uploading) {
                            Logger.error(ConcatHelper.concat(new StringBuilder(), this.peerId, " is uploading when receive request"));
                            sendPieceNotFound(segId, sn, level);
                            return;
                        }
                        // uploading is set before the listener runs, so a request arriving during
                        // the handoff is refused by the check above.
                        this.uploading = true;
                        DataChannelMsgListener listener = this.msgListener;
                        if (listener != null) {
                            listener.onDataChannelRequest(this, segId, sn, level, urgent, reverse);
                            return;
                        }
                        return;
                    }
                    default:
                        break unknownEvent;
                }
                // HAVE and HAVE_REVERSE
                long sn = JsonFields.getLong(message, "sn");
                String segId = JsonFields.getString(message, "seg_id");
                int level = JsonFields.getInt(message, "level");
                int size = JsonFields.getInt(message, "size");
                boolean complete = JsonFields.getBoolean(message, "complete");
                boolean reverse = event.equals("HAVE_REVERSE");
                long currLostSn = JsonFields.getLong(message, "curr_lost_sn");
                // The listener only hears HAVE messages that carry a seg_id; a missing seg_id is
                // logged instead.
                if (this.msgListener != null && segId != null) {
                    DataChannelMsgListener listener = this.msgListener;
                    if (listener != null) {
                        listener.onDataChannelHave(this, sn, segId, level, size, reverse, complete, currLostSn);
                        return;
                    }
                    return;
                }
                if (segId == null) {
                    Logger.error(event.concat(" segId is null"));
                    return;
                }
                return;
            }
        }
        Logger.warn("unknown dc event");
        if (LogConfig.isDebugEnabled()) {
            Logger.printer.printJson(message);
        }
    }

    @Override
    public final void onSignal(JsonObject signal) {
        this.sentSignal = true;
        if (!Intrinsics.areEqual(this.signalName, "backup") && this.pendingSignals.size() < 10) {
            this.pendingSignals.add(signal);
        }
        TrackerClient trackerClient = this.trackerListener;
        if (trackerClient != null) {
            JsonArray peerMessage = new JsonArray();
            peerMessage.add(signal);
            trackerClient.onDataChannelSignal(this, peerMessage);
        }
    }

    @Override
    public final void onSignalBatch(JsonArray peerMessage) {
        this.sentSignal = true;
        // The size cap is checked once before the whole batch is added, so a batch can take the
        // cache past 10, for example 9 cached plus 4 new gives 13.
        if (!Intrinsics.areEqual(this.signalName, "backup") && this.pendingSignals.size() < 10) {
            for (JsonElement item : peerMessage) {
                this.pendingSignals.add(item.getAsJsonObject());
            }
        }
        TrackerClient trackerClient = this.trackerListener;
        if (trackerClient != null) {
            trackerClient.onDataChannelSignal(this, peerMessage);
        }
    }

    @Override
    public final void peerChannelDidClose() {
        if (LogConfig.isDebugEnabled()) {
            Logger.debug("peerchannel closed " + this.peerKey);
        }
        try {
            TrackerClient trackerClient = this.trackerListener;
            if (trackerClient != null) {
                trackerClient.onDataChannelClose(this, false);
                return;
            }
            return;
        } catch (Exception e) {
            Logger.error(ExceptionsKt.stackTraceToString(e));
            return;
        }
    }

    @Override
    public final void peerChannelDidDisconnect() {
        if (LogConfig.isDebugEnabled()) {
            Logger.debug("peerchannel disconnected " + this.peerKey);
        }
        // A disconnect is only reported for a channel that had opened.
        if (this.opened) {
            BtScheduler btScheduler = this.msgListener;
            if (btScheduler != null) {
                btScheduler.onDataChannelDisconnect(this);
            }
        }
    }

    @Override
    public final void peerChannelDidFail() {
        if (LogConfig.isDebugEnabled()) {
            Logger.debug("peerchannel failed " + this.peerKey);
        }
        try {
            // A failure counts as fatal only when the channel never opened and no non-fatal CLOSE
            // was sent.
            boolean fatal = !this.opened && !this.closeSent;
            TrackerClient trackerClient = this.trackerListener;
            if (trackerClient != null) {
                trackerClient.onDataChannelFail(this, fatal);
            }
            return;
        } catch (Exception e) {
            Logger.error(ExceptionsKt.stackTraceToString(e));
            return;
        }
    }

    @Override
    public final void peerChannelDidOpen() {
        // Once open, cached signals are no longer needed and the connection timeout is cancelled.
        this.pendingSignals.clear();
        PeerUtils.mainHandler.removeCallbacks(this.timeoutTask);
        // The opened flag makes the tracker's open callback fire at most once per peer, unless
        // destroy resets it.
        if (!this.opened) {
            TrackerClient trackerClient = this.trackerListener;
            if (trackerClient != null) {
                trackerClient.onDataChannelOpen(this);
            }
            this.opened = true;
        }
    }

    @Override
    public final String toString() {
        return "peerId " + this.peerId + " weight " + this.weight + " platform " + this.platform;
    }

    /**
     * Tears the peer down. CLOSE is sent before dispose because sendJson only sends while the
     * channel is connected. Both listeners are nulled so later channel callbacks reach neither the
     * tracker nor the scheduler.
     */
    public static void destroy(AbstractDataChannelPeer peer) {
        peer.sendClose(false);
        peer.peerChannel.dispose();
        peer.opened = false;
        PeerUtils.mainHandler.removeCallbacks(peer.timeoutTask);
        peer.trackerListener = null;
        peer.msgListener = null;
    }

    /**
     * A peer can take a request only when open, idle and not choked. The method is synchronized to
     * match the locked writes to downloading.
     */
    public final synchronized boolean isAvailable() {
        return this.opened && !this.downloading && !this.choked;
    }

    public final void sendMetadata(Object field, boolean sequential, int peers, GeoInfo regionInfo, boolean mobileNetwork, JsonArray sharedPeerList) {
        // Only the initiator times the METADATA exchange; the reply handler turns that time into
        // the initial weight.
        if (this.initiator) {
            this.requestTime = System.currentTimeMillis();
        }
        // The mobile flag is true for any device that is not configured as a set-top box.
        boolean isMobile = !this.config.isSetTopBox();
        Map payload = new LinkedHashMap();
        payload.put("event", "METADATA");
        payload.put("field", field);
        payload.put("platform", "ANDROID");
        payload.put("channel", this.channel);
        payload.put("version", "3.14.0");
        payload.put("sequential", sequential);
        payload.put("peers", peers);
        payload.put("mobile", isMobile);
        payload.put("mobile_net", mobileNetwork);
        if (regionInfo != null) {
            String asn;
            String country;
            new RegionInfo(asn = regionInfo.asn, country = regionInfo.country);
            // Region fields that are null are left out of the map rather than sent as null.
            Map regionMap = new LinkedHashMap();
            if (asn != null) {
                regionMap.put("asn", asn);
            }
            if (country != null) {
                regionMap.put("country", country);
            }
            payload.put("region", regionMap);
        }
        payload.put("shared_peers", sharedPeerList);
        sendJson(payload);
    }

    /**
     * Stops the current upload and tells the remote side. Without force it returns false when
     * there is nothing to abort. The queue check matters because sendSegment clears uploading
     * right after queuing chunks that may still be unsent.
     */
    public final boolean sendPieceAbort(String reason, String maskSegId, boolean force) {
        if (!force && !this.uploading && this.sendQueue.isEmpty()) {
            return false;
        }
        finishUpload();
        this.sendQueue.clear();
        if (maskSegId != null) {
            // The bytes already taken from the queue are reported as acked for maskSegId before
            // pendingBytes is reset.
            handlePieceAck(maskSegId, this.pendingBytes, 0);
        }
        this.pendingBytes = 0;
        Map payload = new LinkedHashMap();
        payload.put("event", "PIECE_ABORT");
        payload.put("reason", reason);
        return sendJson(payload);
    }

    /**
     * Asks the remote side to stop sending a piece. It does nothing unless a download is running,
     * and it also does nothing when the piece in progress has a higher sn than the one being
     * cancelled.
     */
    public final void sendPieceCancel(long sn, int level, String segId) {
        if (!this.downloading) {
            return;
        }
        if (this.currentPiece.sn > sn) {
            Logger.warn(new StringBuilder("cancel download ").append(segId).append(" to ").append(this.peerId).append(" not match ")
                    .append(this.currentPiece.segId).toString());
            return;
        }
        Logger.info(new StringBuilder("cancel download ").append(segId).append(" to ").append(this.peerId).append(" remain packets ")
                .append(this.remainingPackets).toString());
        this.firstPieceTime = 0L;
        Map payload = new LinkedHashMap();
        payload.put("event", "PIECE_CANCEL");
        // seg_id is omitted when segId is empty. level is sent only for non-negative sn, the same
        // rule used by the other senders.
        if (!segId.equals("")) {
            payload.put("seg_id", segId);
        }
        payload.put("sn", sn);
        if (sn >= 0L) {
            payload.put("level", level);
        }
        sendJson(payload);
    }

    /**
     * Announces a piece this side holds. HAVE_REVERSE carries no complete field, size is sent only
     * when positive and curr_lost_sn only when positive.
     */
    public final boolean sendHave(long sn, String segId, int level, boolean reverse, boolean complete, int hitQuality, long currLostSn) {
        if (sn >= 0L) {
            if (LogConfig.isDebugEnabled()) {
                Logger.debug(new StringBuilder("sendMsgHave ").append(sn).append(" to ").append(this.peerId).append(" reverse ")
                        .append(reverse).append(" complete ").append(complete).toString());
            }
        } else if (LogConfig.isDebugEnabled()) {
            Logger.debug(new StringBuilder("sendMsgHave ").append(segId).append(" to ").append(this.peerId).append(" reverse ").append(reverse)
                    .append(" complete ").append(complete).toString());
        }
        Map payload = new LinkedHashMap();
        if (reverse) {
            payload.put("event", "HAVE_REVERSE");
        } else {
            payload.put("event", "HAVE");
            payload.put("complete", complete);
        }
        payload.put("sn", sn);
        if (hitQuality > 0) {
            payload.put("size", hitQuality);
        }
        if (sn >= 0L) {
            payload.put("level", level);
        }
        payload.put("seg_id", segId);
        if (currLostSn > 0L) {
            payload.put("curr_lost_sn", currLostSn);
        }
        return sendJson(payload);
    }

    public final void sendLost(long sn, String segId, int level) {
        Map payload = new LinkedHashMap();
        payload.put("event", "LOST");
        payload.put("sn", sn);
        payload.put("seg_id", segId);
        if (sn >= 0L) {
            payload.put("level", level);
        }
        sendJson(payload);
    }

    /**
     * Replies that a requested piece cannot be served. Because it calls finishUpload first, the
     * peer can accept a new request.
     */
    public final void sendPieceNotFound(String maskSegId, long sn, int level) {
        finishUpload();
        if (LogConfig.isDebugEnabled()) {
            Logger.debug(new StringBuilder("sendPieceNotFound ").append(sn).append(" to ").append(this.peerId).toString());
        }
        Map payload = new LinkedHashMap();
        payload.put("event", "PIECE_NOT_FOUND");
        payload.put("sn", sn);
        if (sn >= 0L) {
            payload.put("level", level);
        }
        if (maskSegId != null) {
            payload.put("seg_id", maskSegId);
        }
        sendJson(payload);
    }

    /**
     * Relays a signaling message to another peer through this channel.
     */
    public final boolean sendPeerSignal(String peerId, String from, JsonObject signalMessage) {
        Map payload = new LinkedHashMap();
        payload.put("event", "PEER_SIGNAL");
        payload.put("action", "signal");
        payload.put("to_peer_id", peerId);
        payload.put("from_peer_id", from);
        if (signalMessage != null) {
            payload.put("data", signalMessage);
        }
        return sendJson(payload);
    }

    public final boolean sendRejectSignal(String peerId, String from, String service, boolean fatal) {
        String rejectKey = peerId + "-" + from;
        // a reject for the same pair is only sent once
        if (Intrinsics.areEqual(this.rejectKey, rejectKey)) {
            return true;
        }
        this.rejectKey = rejectKey;
        Map payload = new LinkedHashMap();
        payload.put("event", "PEER_SIGNAL");
        payload.put("action", "reject");
        payload.put("to_peer_id", peerId);
        payload.put("from_peer_id", from);
        payload.put("fatal", fatal);
        if (service != null) {
            payload.put("reason", service);
        }
        return sendJson(payload);
    }

    /**
     * Sends the header for an upload; it requires uploading to be set by an accepted REQUEST.
     * Leftover queued data and byte counts from an earlier upload are discarded first.
     */
    public final boolean sendPiece(DataChannelPieceMsg msg) {
        if (!this.uploading) {
            Logger.warn("not uploading, cancel send buffer");
            return false;
        }
        this.sendQueue.clear();
        this.pendingBytes = 0;
        Map payload = new LinkedHashMap();
        payload.put("event", "PIECE");
        payload.put("attachments", msg.attachments);
        payload.put("seg_id", msg.segId);
        payload.put("sn", msg.sn);
        if (msg.sn >= 0L) {
            payload.put("level", msg.level);
        }
        payload.put("size", msg.dataSize);
        payload.put("reverse", msg.reverse);
        DataChannelPieceMsgExt ext = msg.ext;
        if (ext != null) {
            Map extMap = new LinkedHashMap();
            extMap.put("from", ext.from);
            extMap.put("incompletes", ext.incompletes);
            String hash = ext.hash;
            if (hash != null) {
                extMap.put("hash", hash);
            }
            payload.put("ext", extMap);
        }
        return sendJson(payload);
    }

    public final void finishUpload() {
        Logger.info(ConcatHelper.concat(new StringBuilder(), this.peerId, " upload complete"));
        this.uploading = false;
    }

    /**
     * Uploads a whole segment: a header announcing the chunk count, then each chunk through the
     * send queue.
     */
    public final void sendSegment(byte[] byteArray, String segId, long sn, int level, boolean reverse, DataChannelPieceMsgExt ext) {
        int length = byteArray.length;
        int chunkSize = this.maxChunkSize;
        // Rounds up. If the chunk size were 64000, then 150000 bytes would give 2 full chunks plus
        // 1 partial, so 3.
        int chunkCount = length % chunkSize == 0 ? length / chunkSize : length / chunkSize + 1;
        if (sendPiece(new DataChannelPieceMsg(sn, segId, level, length, chunkCount, reverse, ext))) {
            List chunks = PeerUtils.splitIntoChunks(byteArray);
            // In reverse mode the chunks go through asReversed, matching the receiver's
            // count-down numbering.
            if (reverse) {
                chunks = CollectionsKt.asReversed(chunks);
            }
            int size = chunks.size();
            for (int i = 0; i < size; i++) {
                enqueueSend(chunks.get(i));
            }
            // uploading is cleared as soon as the chunks are queued, not when they are sent;
            // sendPieceAbort checks the queue to cover the chunks still waiting.
            finishUpload();
            // The upload time is stamped here, and handlePieceAck measures from it to the ack's
            // arrival.
            this.lastUploadTime = System.currentTimeMillis();
        }
    }

    /**
     * Requests a piece. While a download is running, the request is queued and true is returned
     * without sending; otherwise the peer is marked downloading and timed from now.
     */
    public final boolean sendRequest(String segId, long sn, int level, boolean closestSeg, boolean reverse) {
        Map map = new LinkedHashMap();
        map.put("event", "REQUEST");
        map.put("sn", sn);
        if (segId != null) {
            map.put("seg_id", segId);
        }
        if (sn >= 0L) {
            map.put("level", level);
        }
        map.put("urgent", closestSeg);
        map.put("reverse", reverse);
        if (this.downloading) {
            Logger.info(this.peerId + " add req " + sn + " in queue");
            this.requestQueue.offer(map);
            return true;
        }
        synchronized (this) {
            this.downloading = true;
            this.receivedBytes = 0;
        }
        this.requestTime = System.currentTimeMillis();
        return sendJson(map);
    }

    /**
     * Records a miss against a slow peer. Unless forced, requests less than 1000 ms old are
     * skipped. The fourth counted miss chokes the peer, and choked stays set until an UNCHOKE
     * event arrives.
     */
    public final void checkChoke(boolean force) {
        long duration = System.currentTimeMillis() - this.requestTime;
        if (!force && duration < 1000L) {
            Logger.info("duration " + duration + " no need choke");
            return;
        }
        if (++this.missCount == 4) {
            Logger.warn("Choke peer " + this.peerId);
            this.choked = true;
        }
    }

    /**
     * Reports a channel that failed to open in time, with flags showing whether signals were
     * received and sent.
     */
    public static final void handleTimeout(AbstractDataChannelPeer peer) {
        Logger.warn("dc " + peer.peerKey + " connection timeout gotSignal " + peer.receivedSignal + " sentSignal " + peer.sentSignal
                + " signalName " + peer.signalName);
        TrackerClient trackerClient = peer.trackerListener;
        if (trackerClient != null) {
            trackerClient.onDataChannelTimeout(peer, peer.receivedSignal, peer.sentSignal);
        }
    }

    /**
     * Returns true whenever the channel was connected at the first check, even if the inner check
     * then finds it disconnected, and returns false otherwise. Debug logging skips PLAYLIST and
     * PEER_SIGNAL events.
     */
    public final boolean sendJson(Map map) {
        if (this.peerChannel.connected) {
            if (LogConfig.isDebugEnabled() && !Intrinsics.areEqual(map.get("event"), "PLAYLIST")
                    && !Intrinsics.areEqual(map.get("event"), "PEER_SIGNAL")) {
                StringBuilder builder = new StringBuilder("dc bufferSize ");
                DataChannel dataChannel = this.peerChannel.dataChannel;
                Logger.debug(builder.append(dataChannel != null ? dataChannel.bufferedAmount() : 0)
                        .append(" sendJSON ").append(map).append(" to ").append(this.peerId).toString());
            }
            PeerChannel target = this.peerChannel;
            String json = JsonFields.toJsonString(map);
            if (!target.connected) {
                Logger.warn(ConcatHelper.concat(new StringBuilder(), target.tag,
                        " sendJsonMessage err: dataChannel is null or closed"));
            } else {
                target.execute(new SendJsonMessageTask(target, json));
            }
            return true;
        }
        return false;
    }

    /**
     * Items offered while the channel is disconnected are dropped. A flush starts only if none is
     * already running.
     */
    public final void enqueueSend(Object item) {
        if (this.peerChannel.connected) {
            this.sendQueue.offer(item);
            if (!this.sending) {
                flushSendQueue();
            }
        }
    }

    /**
     * Computes an upload rate from lastUploadTime, stamped in sendSegment, to lastMessageTime,
     * with the span doubled. For example, 400000 bytes over 100 ms gives 400000 / 200 = 2000.
     * lastUploadTime is then cleared so a later ack does not reuse it.
     */
    public final void handlePieceAck(String segId, int size, int miss) {
        long uploadTime = this.lastUploadTime;
        if (uploadTime != 0L) {
            int elapsed = (int) (this.lastMessageTime - uploadTime) * 2;
            if (elapsed != 0) {
                this.uploadRate = size / elapsed;
            }
            this.lastUploadTime = 0L;
        }
        if (miss > 0) {
            Logger.warn("peer " + this.peerId + " miss " + miss);
        }
        // The scheduler only hears acks that arrive while bytes of the current upload are
        // outstanding.
        if (this.pendingBytes > 0) {
            BtScheduler btScheduler = this.msgListener;
            if (btScheduler != null) {
                btScheduler.onDataChannelPieceAck(this, segId, size, this.uploadRate);
            }
        }
    }

    /** The highest lost sn this peer announced; HAVE messages below it are stale. */
    public volatile long connectTime;

    public final HashMap getPlaylists() {
        return playlists;
    }

    public final CopyOnWriteArraySet<String> getCallbacks() {
        return callbacks;
    }

    public final boolean isChoked() {
        return choked;
    }
}
