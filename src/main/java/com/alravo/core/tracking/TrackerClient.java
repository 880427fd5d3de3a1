/*
 * Runs one peer-to-peer streaming session against a tracker. requestChannel posts the channel
 * announce, and onAnnounce checks the reply, sets connection limits, connects signaling and starts
 * periodic stats reports. Candidate peers collect in pendingPeers from the announce, from
 * peer-request polls and from lists shared over data channels. connectPendingPeers turns them into
 * channels held in dataChannels, within targetConns, maxConns and signalLimit. The
 * DataChannelListener callbacks pass open, close, fail, timeout and signal events to the
 * scheduler, the block list and new dial attempts. Several settings are static and shared by every
 * instance, appContext must be set before construction, and stop tears the session down.
 */
package com.alravo.core.tracking;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alravo.core.dash.DashPeer;
import com.alravo.core.dash.DashScheduler;
import com.alravo.core.geoip.GeoInfo;
import com.alravo.core.hls.HlsPeerConnection;
import com.alravo.core.hls.HlsScheduler;
import com.alravo.core.logger.LogSocket;
import com.alravo.core.logger.Logger;
import com.alravo.core.logger.LoggerConfig;
import com.alravo.core.p2p.AbstractDataChannelPeer;
import com.alravo.core.p2p.BtScheduler;
import com.alravo.core.p2p.DataChannelListener;
import com.alravo.core.p2p.IceServerConfig;
import com.alravo.core.p2p.P2pConfig;
import com.alravo.core.p2p.P2pStatisticsListener;
import com.alravo.core.p2p.PeerChannel;
import com.alravo.core.p2p.PeerChannelPool;
import com.alravo.core.p2p.PeerUtils;
import com.alravo.core.p2p.RegionInfo;
import com.alravo.core.signaling.SignalManager;
import com.alravo.core.signaling.Signaling;
import com.alravo.core.signaling.WsSignaling;
import com.alravo.core.utils.CommonUtils;
import com.alravo.core.utils.EmitterHolder;
import com.alravo.core.utils.EngineException;
import com.alravo.core.utils.EventHandler;
import com.alravo.core.utils.FixedThreadPool;
import com.alravo.core.utils.FunctionTimerTask;
import com.alravo.core.utils.HttpClientProvider;
import com.alravo.core.utils.JsonFields;
import com.alravo.core.utils.JsonUtils;
import com.alravo.core.utils.LimitedConcurrentHashMap;
import com.alravo.core.utils.LimitedLinkedHashSet;
import com.alravo.core.utils.LogLevel;
import com.alravo.core.utils.RoundRobinCycler;
import com.alravo.core.utils.WsManager.WsConfig;
import com.alravo.core.utils.WsManager.WsConnection;
import com.alravo.sdk.AlraVo;
import com.galvilor.libdc.LibDC;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import kotlin.ExceptionsKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.random.Random;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import unnamed.ActionRunnable;
import unnamed.BufferedDurationCallable;
import unnamed.TaskRunnable;
import unnamed.UrlUtils;

public final class TrackerClient implements DataChannelListener {

    /**
     * Bound to the main looper. getPlayerPosition posts work here and waits for it, and stop
     * clears everything posted through this static handler, by any instance.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Must be assigned before any TrackerClient is built: the constructor reads the package name
     * from it, and for VOD also the cache directory.
     */
    public static Context appContext;

    public final String streamKey;
    public final String channel;
    public final P2pConfig config;
    public final boolean live;
    public final StreamingType streamingType;
    public final boolean abrEnabled;
    public final String natType;
    /**
     * Chosen by streaming type in the constructor; it holds the peer map and the traffic counters
     * that the reports and peer requests read.
     */
    public final BtScheduler scheduler;
    /**
     * Pool built from the config; createDataChannel offers it to new outgoing channels only under
     * the per-type conditions there, and stop destroys its channels.
     */
    public final PeerChannelPool superPeerManager;

    /**
     * Peer candidates waiting to be dialed. The announce, peer responses, shared lists and
     * metadata fill it, and connectPendingPeers drains it, putting back only the peers it had to
     * defer.
     */
    public final ConcurrentLinkedQueue pendingPeers;
    /**
     * Remote peer id mapped to its channel, including channels still negotiating; its size is what
     * targetConns and maxConns are compared against.
     */
    public final ConcurrentHashMap dataChannels;
    /**
     * Peer id mapped to a reason text, for peers that are neither dialed nor accepted;
     * handleSignal sends that reason back in the reject, and the map is built with capacity 50.
     */
    public final LimitedConcurrentHashMap blockedPeers;
    /**
     * Ids the signal server reported as not found; sent as exclusions in each peer request and
     * kept in a synchronized set built with capacity 20.
     */
    public final Set excludedPeers;
    public final String channelUrl;
    public final long startTime;
    /**
     * Always true as constructed; buildSignalUrl adds the c=1 flag when it is set.
     */
    public final boolean canSignal;
    public final OkHttpClient httpClient;

    /**
     * May be null; both notify methods check it before use.
     */
    public P2pStatisticsListener statsListener;
    /**
     * Null until a verified announce sets it; connectPendingPeers does nothing before then, and
     * peer, stats and signal URLs embed it.
     */
    public String nodeId;
    /**
     * Seconds to wait before the next peer request: 0 until the first scheduling, then a random 35
     * to 45, then 10 percent longer on each later scheduling.
     */
    public double morePeersDelay;
    /**
     * Set by scheduleMorePeers; while it is true, further calls return at once, so only one
     * peer-request task is queued on the timer.
     */
    public boolean morePeersScheduled;
    /**
     * reportStats does nothing while this is false; an announce error and stop both clear it.
     */
    public volatile boolean statsEnabled;
    /**
     * Set when a report is built; while it stays true, reportStats logs a duplicate warning and
     * sends nothing.
     */
    public volatile boolean statsReported;
    /**
     * Marks that the max-peers report in onDataChannelMetaData has fired; each reportStats clears
     * it, so it can fire once per report.
     */
    public volatile boolean reachedReported;
    /**
     * Set by stop; each DataChannelListener callback here returns early once it is true.
     */
    public volatile boolean closed;

    /**
     * Null until a verified announce creates it with the server's report interval.
     */
    public StatusReporter reportTimer;

    /**
     * Null until onAnnounce connects it; stop destroys it and sets it back to null.
     */
    public Signaling signaling;
    public LogSocket logClient;

    /**
     * Shared by peer requests and announce retries. After stop cancels it, schedule throws
     * IllegalStateException, which both scheduling methods catch and log.
     */
    public final Timer timer = new Timer();

    /**
     * Stays -1 until the announce. A positive server value lowers the connection targets and makes
     * checkConnections close and reopen signaling around it.
     */
    public int fuseRate = -1;
    /**
     * Peers this node dials up to. The constructor sets it to maxPeerConns minus 5, so 20 gives
     * 15, and a fuse rate of 10 replaces it with 10.
     */
    public int targetConns;
    /**
     * Peer count at or below which checkConnections reopens closed signaling and checkPeers asks
     * for more peers; derived in onAnnounce.
     */
    public int minConns;
    /**
     * Hard limit on channels accepted from incoming signals; the config value at first, fuse rate
     * plus 7 when one is given (10 gives 17).
     */
    public int maxConns;
    public int connectedCount;
    /**
     * Id of the last peer rejected through the signal server; sendReject skips an immediate repeat
     * for the same id.
     */
    public String lastRejected = "";
    /**
     * Last ABR level put in a stats body; the level field is only sent when it changes.
     */
    public int lastReportedLevel;
    public static long statsTime;

    /**
     * Set by requestChannel: true for cellular and for no network, false for wifi and ethernet.
     */
    public static boolean onCellular;
    /**
     * When true, every peer gets a CHOKE event right after its metadata is handled.
     */
    public static boolean chokeEnabled;
    /**
     * Last network type found by requestChannel and sent as netType.
     */
    public String netType = "wifi";

    public static boolean enabled = true;
    /**
     * ABR level shared by all instances; sent as text in peer requests and in stats when
     * abrEnabled.
     */
    public static int level;
    /**
     * With basePosition, used by reportStats to estimate a VOD HLS position as bytesPerSecond
     * times the time since basePosition when the player gives none.
     */
    public static long bytesPerSecond;
    public static long basePosition;
    /**
     * Starts at -1 and is only read through its getter here.
     */
    public static long cachedPosition = -1L;

    /**
     * Country and ASN from the latest announce, shared by all instances; addCandidatePeers orders
     * candidates by it.
     */
    public static GeoInfo geoInfo;
    /**
     * Connection attempts that failed before opening or timed out fatally; reported as failConns.
     */
    public final AtomicInteger failCount = new AtomicInteger(0);
    /**
     * Reported as rebuffers; the requests field is sent only alongside a non-zero value.
     */
    public final AtomicInteger rebufferCount = new AtomicInteger(0);

    /**
     * Maximum unopened channels signaled through the server before connectPendingPeers defers
     * peers that have no relay: 12 by default, 7 with a fuse rate, 4 when the server reports
     * overload.
     */
    public int signalLimit = 12;

    /**
     * Process-wide client created by the first TrackerClient with that instance's stream key,
     * package and announce list; later instances reuse it unchanged, together with its
     * OkHttpClient.
     */
    public final TrackerHttpClient trackerManager;

    /**
     * Sets up limits, scheduler and shared tracker client; no network request is made until
     * requestChannel is called.
     */
    public TrackerClient(String streamKey, String channel, P2pConfig config, P2pStatisticsListener statsListener, String natType, StreamingType streamingType, boolean abrEnabled, boolean live) {
        this.streamKey = streamKey;
        this.channel = channel;
        this.config = config;
        this.statsListener = statsListener;
        this.natType = natType;
        this.streamingType = streamingType;
        this.abrEnabled = abrEnabled;
        this.live = live;
        // Base for every tracker call: the announce posts here, while peer and stats calls append
        // channel and nodeId path segments.
        this.channelUrl = config.getAnnounce$sdk_release() + "/channel";
        this.maxConns = config.getMaxPeerConns();
        this.targetConns = maxConns - 5;
        this.pendingPeers = new ConcurrentLinkedQueue<>();
        // Seconds since the epoch; sent as ts and also hashed in the announce check, so both uses
        // see the same value.
        this.startTime = System.currentTimeMillis() / 1000L;
        this.dataChannels = new ConcurrentHashMap<>();
        this.blockedPeers = new LimitedConcurrentHashMap<>(50);
        this.excludedPeers = Collections.synchronizedSet(new LimitedLinkedHashSet<>(20));
        this.canSignal = true;
        File hashFile = null;
        // Only VOD gets an on-disk cache directory; live streams give the scheduler a null file.
        if (!live) {
            hashFile = CommonUtils.getP2pCacheDir(appContext, channel);
        }

        // create scheduler
        BtScheduler s;
        // Only HLS and DASH have schedulers; any other type throws here, before the tracker client
        // or the checker exist.
        switch (streamingType) {
            case HLS:
                s = new HlsScheduler(config, this.statsListener, live, hashFile);
                break;
            case DASH:
                s = new DashScheduler(config, this.statsListener, live, hashFile);
                break;
            default:
                throw new RuntimeException("Not yet implemented");
        }
        this.scheduler = s;

        String packageName = appContext.getPackageName();
        List<String> allAnnounces = config.getAllAnnounces$sdk_release();
        // Created on first use and then shared by every later instance.
        if (TrackerHttpClient.instance == null) {
            TrackerHttpClient.instance = new TrackerHttpClient(streamKey, packageName, allAnnounces);
        }
        this.trackerManager = TrackerHttpClient.instance;
        this.httpClient = trackerManager.httpClient;

        superPeerManager = new PeerChannelPool(config);
        // Runs once, 50 seconds after construction, on the main handler; stop clears it if it is
        // still pending.
        Runnable checker = new ConnectionChecker(this);
        mainHandler.postDelayed(checker, 50000L);
    }

    /**
     * Handles the announce reply. ret 0 with rejected set reports an EngineException to the app
     * and stops; otherwise limits, logging and geo data are set, then the reply is checked before
     * peers, signaling and the report timer start. Any other ret disables stats, may schedule a
     * retry, and reports an error.
     */
    public final void onAnnounce(JsonObject data) {
        int ret = JsonFields.getInt(data, "ret");

        JsonObject result = JsonFields.getObject(data, "data");
        if (ret == 0) {
            if (JsonFields.getBoolean(result, "rejected")) {
                String warnMsg = JsonFields.getString(result, "warn");
                if (warnMsg != null) {
                    Logger.warn(warnMsg);
                }
                // The error reaches the app only if an EventHandler is registered; with none, the
                // rejection is only logged.
                EmitterHolder emitter = (EmitterHolder) EmitterHolder.factory.getValue();
                EngineException exception = new EngineException(warnMsg);
                EventHandler handler = emitter.emitter;
                if (handler != null) {
                    Message message = handler.obtainMessage();
                    message.what = handler.messageWhat;
                    message.obj = exception;
                    handler.sendMessage(message);
                }
                return;
            }
            String warn = JsonFields.getString(result, "warn");
            if (warn != null) {
                Logger.warn(warn);
            }
            String warnInfo = JsonFields.getString(result, "info");
            if (warnInfo != null) {
                Logger.info(warnInfo);
            }

            // A positive fuse rate overrides the constructor targets and tightens the signal
            // limit; zero or a missing value keeps them.
            fuseRate = JsonFields.getInt(result, "fuse_rate");
            if (fuseRate > 0) {
                targetConns = fuseRate;
                maxConns = fuseRate + 7;
                signalLimit = 7;
            }

            // started
            if (result.get("id") != null && result.get("v") != null && result.get("report_interval") != null && result.get("peers") != null) {
                nodeId = JsonFields.getString(result, "id");
                String version = JsonFields.getString(result, "v");
                int reportInterval = JsonFields.getInt(result, "report_interval");
                // Values under 20 become 20 on every architecture. Higher values are kept only on
                // AARCH64 and AARCH32, so 60 stays 60 on an ARM 64-bit device but becomes 30 on
                // x86.
                if (reportInterval < 20) {
                    reportInterval = 20;
                } else {
                    String arch = System.getProperties().getProperty("os.arch").toUpperCase(Locale.ROOT);
                    if (!arch.equals("AARCH64") && !arch.equals("AARCH32")) {
                        reportInterval = 30;
                    }
                }
                int minServerConns = JsonFields.getInt(result, "min_conns");
                // The smaller of targetConns and the server's min_conns, or 8 when that is zero or
                // less. With target 15: server 10 gives 10, server 0 gives 8.
                minConns = targetConns > minServerConns ? minServerConns : targetConns;
                if (minConns <= 0) {
                    minConns = 8;
                }
                if (LoggerConfig.isEnabled()) {
                    Logger.debug("minConns " + minConns);
                }
                // Uploads are choked when wifi-only (from the server or the config) applies on a
                // cellular or missing network, or when the config is download-only.
                chokeEnabled = ((JsonFields.getBoolean(result, "wifi_only") || config.isWifiOnly()) && onCellular) || config.getDownloadOnly();

                // Debug mode opens a remote log websocket (timeout a random 15 to 60 seconds, 1.3
                // backoff, 95 second pings), turns on verbose logging and dumps the reply;
                // otherwise the config's debug setting picks the level.
                if (JsonFields.getBoolean(result, "debug")) {
                    String logUrl = JsonFields.getString(result, "log_url");
                    if (logUrl != null) {
                        logUrl = String.format("%s?app=%s&id=%s&v=%s", logUrl, appContext.getPackageName(), nodeId, "3.14.0");
                        Logger.info("logUrl " + logUrl);

                        IntProgression range = new IntRange(15, 60);
                        // nextInt's upper bound is exclusive, so adding one to the range end makes
                        // 60 reachable.
                        int nextDelay = Random.Default.nextInt(15, range.getLast() + 1);

                        // try to connect log client
                        OkHttpClient.Builder clientBuilder = HttpClientProvider.instance.client.newBuilder();
                        clientBuilder.pingInterval(95L, TimeUnit.SECONDS);
                        clientBuilder.retryOnConnectionFailure(true);
                        OkHttpClient hc = clientBuilder.build();
                        WsConfig wc = new WsConfig(Objects.requireNonNull(appContext));
                        wc.url = logUrl;
                        wc.timeout = nextDelay * 1000;
                        wc.backoffFactor = 1.3;
                        wc.client = hc;
                        WsConnection conn = new WsConnection(wc);
                        conn.manualClose = true;
                        conn.startConnect();
                        this.logClient = new LogSocket(conn);
                    }
                    LoggerConfig.configure(true, config.isLogPersistent(), LogLevel.VERBOSE.value(), this.logClient);
                    Logger.info("isLive " + live + " channel " + channel);

                    // add tracker domains log
                    RoundRobinCycler hostSelector = trackerManager.hostSelector;
                    if (hostSelector != null) {
                        String desStr;
                        synchronized (hostSelector) {
                            desStr = StringsKt.trimIndent("\n" +
                                    "            当前域名: " + hostSelector.current() + "\n" +
                                    "            当前索引: " + hostSelector.index + "\n" +
                                    "            所有域名: " + CollectionsKt.joinToString(hostSelector.items, ", ", "", "", -1, "...", null) +
                                    "");
                        }
                        Logger.warn("tracker domain manager stats: " + desStr);
                    }
                    Logger.printer.json(JsonFields.toJson(result));
                } else if (config.isDebug()) {
                    LoggerConfig.configure(true, config.isLogPersistent(), config.getLogLevel().value(), null);
                }

                // Overload cuts the limit of pending server-signaled channels to 4, even below a
                // fuse-rate value of 7.
                boolean overload = JsonFields.getBoolean(result, "overload");
                if (overload) {
                    Logger.warn("server overloaded, degrade signaling");
                    signalLimit = 4;
                }

                Logger.info("libDC version " + LibDC.Companion.version());

                // verify hash
                String hash = channel + nodeId + startTime + "";
                Charset charset = Charsets.UTF_8;
                byte[] bytesHash = hash.getBytes(charset);
                byte[] bytesKey = "3.14.0".getBytes(charset);
                String hmac;
                try {
                    SecretKeySpec signingKey = new SecretKeySpec(bytesKey, "HmacMD5");
                    Mac mac = Mac.getInstance("HmacMD5");
                    mac.init(signingKey);
                    byte[] rawHmac = mac.doFinal(bytesHash);
                    // Each byte gives two hex characters, high nibble first; masking before the
                    // shift drops sign extension, so byte 0xA3 (-93) gives a then 3.
                    char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
                    int length = rawHmac.length;
                    char[] hexChars = new char[length << 1];
                    int pos = 0;
                    for (int index = 0; index < length; index++) {
                        byte value = rawHmac[index];
                        hexChars[pos] = hexDigits[(value & 0xf0) >>> 4];
                        hexChars[pos + 1] = hexDigits[value & 0xf];
                        pos += 2;
                    }
                    hmac = new String(hexChars);
                } catch (Exception e) {
                    // Any crypto failure escapes onAnnounce as a RuntimeException.
                    throw new RuntimeException(e);
                }
                if (!hmac.substring(0, 8).equals(version)) {
                    Logger.error("failed to do channel reuqest");
                    return;
                }

                // connect peers
                ArrayList peers = JsonUtils.parseList(JsonFields.getArray(result, "peers"), Peer.class);
                if (!peers.isEmpty()) {
                    this.pendingPeers.addAll(peers);
                } else {
                    scheduleMorePeers();
                }

                // connect signal
                List signals;
                if (result.has("signal")) {
                    String signal = JsonFields.getString(result, "signal");
                    signals = Collections.singletonList(Objects.requireNonNull(signal));
                } else {
                    if (!this.config.getSignalConfigArray().main.isEmpty()) {
                        signals = this.config.getSignalConfigArray().main;
                    } else if (this.config.getSignalConfig().main != null) {
                        String signal = this.config.getSignalConfig().main;
                        signals = Collections.singletonList(Objects.requireNonNull(signal));
                    } else {
                        TrackerZone trackerZone = this.config.getTrackerZone();
                        String domain;
                        switch (trackerZone) {
                            case USA:
                                domain = CommonUtils.base64Decode("");
                                break;
                            case Europe:
                                domain = CommonUtils.base64Decode("");
                                break;
                            case HongKong:
                                domain = CommonUtils.base64Decode("");
                                break;
                            case China:
                                domain = CommonUtils.base64Decode("");
                                break;
                            default:
                                throw new NoWhenBranchMatchedException();
                        }
                        signals = Collections.singletonList("wss://" + domain);
                    }
                }
                // backup
                List signals2 = null;
                if (result.has("signal2")) {
                    String backup = JsonFields.getString(result, "signal2");
                    signals2 = Collections.singletonList(Objects.requireNonNull(backup));
                } else {
                    if (JsonFields.getString(result, "signal") == null) {
                        Collection backups = this.config.getSignalConfigArray().backup;
                        if (backups != null && !backups.isEmpty()) {
                            signals2 = this.config.getSignalConfigArray().backup;
                        } else if (this.config.getSignalConfig().backup != null) {
                            String backup = this.config.getSignalConfig().backup;
                            signals2 = Collections.singletonList(Objects.requireNonNull(backup));
                        }
                    }
                }

                String token = JsonFields.getString(result, "token");
                String token2 = JsonFields.getString(result, "token2");
                try {
                    // A connection setup failure is logged and ends the handler before ICE
                    // servers, geo data and the report timer are set.
                    connectSignaling(signals, signals2, token, token2, canSignal);
                } catch (Exception e) {
                    Logger.error(ExceptionsKt.stackTraceToString(e));
                    return;
                }

                // update iceservers
                List<String> iceServers = JsonUtils.parseList(JsonFields.getArray(result, "stun"), String.class);
                if (!iceServers.isEmpty()) {
                    this.config.getIceServers().clear();
                    for (String server : iceServers) {
                        this.config.getIceServers().add(new IceServerConfig(server));
                    }
                }

                // update asn and country
                String country = JsonFields.getString(result, "country");
                String asn = JsonFields.getString(result, "asn");
                geoInfo = new GeoInfo(country, asn);

                // start report timer
                StatusReporter reporter = new StatusReporter(reportInterval * 1000L, new StatsReportAction(this));
                this.reportTimer = reporter;
                ReentrantLock lock = reporter.lock;
                lock.lock();
                try {
                    if (!reporter.running) {
                        reporter.running = true;
                        reporter.schedule();
                    }
                } finally {
                    lock.unlock();
                }

            } else {
                Logger.error("Channel request check failed");
            }
        } else {
            // Failure path: stats are switched off once through a main-thread action, the server
            // message is logged, and codes of 5000 and up retry the announce after 30 to 60
            // seconds.
            if (statsEnabled) {
                statsEnabled = false;
                mainHandler.post(new ActionRunnable(this, 4));
            }
            String msg = JsonFields.getString(result, "msg");
            if (msg != null) {
                Logger.warn(msg);
            }
            int code = JsonFields.getInt(result, "code");
            if (code >= 5000) {
                scheduleRetryAnnounce();
            }
            EmitterHolder emitter = (EmitterHolder) EmitterHolder.factory.getValue();
            EngineException exception = new EngineException(msg);
            EventHandler handler = emitter.emitter;
            if (handler != null) {
                Message message = handler.obtainMessage();
                message.what = handler.messageWhat;
                message.obj = exception;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Builds the announce JSON and posts it asynchronously; ChannelResponseCallback handles the
     * reply. The default tag is device type plus API level, such as a device type followed by
     * _API30, and a custom tag from the config replaces it.
     */
    public final void requestChannel() {
        String tag = String.format(Locale.ENGLISH, "%s_API%d", AlraVo.deviceType, Build.VERSION.SDK_INT);
        if (config.getCustomTag() != null) {
            tag = config.getCustomTag();
        }

        Map<String, Object> params = new LinkedHashMap<>();
        params.put("device", "android-native");
        params.put("type", streamingType.value());
        params.put("channel", channel);
        params.put("version", "3.14.0");
        params.put("ts", startTime);
        params.put("nat", natType);
        Context context = appContext;
        String sha1;
        try {
            // The signature is the SHA-1 of the first signing certificate as uppercase hex pairs
            // joined by colons, so bytes 0x0A 0xFF give 0A:FF; the substring removes the trailing
            // colon. A lookup or algorithm failure leaves out the field.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            byte[] cert = info.signatures[0].toByteArray();
            byte[] digest = MessageDigest.getInstance("SHA1").digest(cert);
            StringBuilder hexString = new StringBuilder();
            for (byte b : digest) {
                String appendString = Integer.toHexString(b & 0xFF).toUpperCase(Locale.US);
                if (appendString.length() == 1) {
                    hexString.append("0");
                }
                hexString.append(appendString);
                hexString.append(":");
            }
            String joined = hexString.toString();
            sha1 = joined.substring(0, joined.length() - 1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            sha1 = null;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            sha1 = null;
        }
        if (sha1 != null) {
            params.put("signature", sha1);
        } else {
            Logger.error("getSHA1Signature is null");
        }

        if (live) {
            params.put("live", true);
        } else {
            // VOD only: the player position in milliseconds is sent as seconds, and -1 (no answer
            // within 200 ms, or an error) leaves out pos.
            long pos = getPlayerPosition();
            if (pos >= 0) {
                params.put("pos", pos / 1000L);
            }
        }
        String app = null;
        Context labelContext = appContext;
        if (labelContext != null) {
            try {
                // The app's display label; any failure is printed and the field is left out.
                PackageItemInfo applicationInfo = labelContext.getPackageManager().getApplicationInfo(labelContext.getPackageName(), PackageManager.GET_META_DATA);
                app = applicationInfo.loadLabel(labelContext.getPackageManager()).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (app != null) {
            params.put("app", app);
        }
        // No connected active network gives non_network, ethernet gives ethernet, and otherwise
        // Wi-Fi that is connected or connecting gives wifi, else cellular. Without a
        // ConnectivityManager the type stays wifi.
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        String netType = "wifi";
        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    netType = "ethernet";
                } else {
                    NetworkInfo nwInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (nwInfo != null) {
                        NetworkInfo.State s = nwInfo.getState();
                        if (s != null && (s == NetworkInfo.State.CONNECTED || s == NetworkInfo.State.CONNECTING)) {
                            netType = "wifi";
                        } else {
                            netType = "cellular";
                        }
                    } else {
                        netType = "cellular";
                    }
                }
            } else {
                netType = "non_network";
            }
        }

        if (!netType.equals("")) {
            this.netType = netType;
        }
        onCellular = !netType.equals("") && !netType.equals("wifi") && !netType.equals("ethernet");

        params.put("netType", this.netType);

        if (abrEnabled) {
            params.put("abr", true);
        }

        // Tells the tracker which signal server will be used. A configured single main is sent
        // with custom_signal, else the first configured array URL with custom_signal, else the
        // zone's built-in host without that flag.
        if (config.getSignalConfig().main == null) {
            if (!this.config.getSignalConfigArray().main.isEmpty()) {
                List signalHosts = this.config.getSignalConfigArray().main;
                params.put("signal", CollectionsKt.first(signalHosts));
                params.put("custom_signal", true);
            } else {
                TrackerZone trackerZone = this.config.getTrackerZone();
                String domain;
                switch (trackerZone) {
                    case USA:
                        domain = CommonUtils.base64Decode("");
                        break;
                    case Europe:
                        domain = CommonUtils.base64Decode("");
                        break;
                    case HongKong:
                        domain = CommonUtils.base64Decode("");
                        break;
                    case China:
                        domain = CommonUtils.base64Decode("");
                        break;
                    default:
                        throw new NoWhenBranchMatchedException();
                }
                params.put("signal", "wss://" + domain);
            }
        } else {
            String signal = this.config.getSignalConfig().main;
            params.put("signal", Objects.requireNonNull(signal));
            params.put("custom_signal", true);
        }
        // When both a single backup and a backup array are configured, the array's first entry
        // replaces signal2.
        String backupSignal = this.config.getSignalConfig().backup;
        if (backupSignal != null) {
            params.put("signal2", backupSignal);
        }
        Collection backups = this.config.getSignalConfigArray().backup;
        if (backups != null && !backups.isEmpty()) {
            List backupHosts = this.config.getSignalConfigArray().backup;
            params.put("signal2", CollectionsKt.first(Objects.requireNonNull(backupHosts)));
        }
        params.put("tag", tag);

        String json = JsonFields.toJson(params);
        Logger.info("channel request " + channelUrl + " body: ");
        Logger.printer.json(json);
        RequestBody body = RequestBody.create(json, TrackerConstants.JSON_MEDIA_TYPE);

        Request.Builder request = new Request.Builder();
        request.url(channelUrl);
        request.method("POST", body);

        httpClient.newCall(request.build()).enqueue(new ChannelResponseCallback(this));
    }

    /**
     * Tops up candidates before dialing. If fewer peers are queued than free slots (target 15, 10
     * channels, 3 queued: 3 < 5), shared peer lists are pulled in. A server request is scheduled
     * when the queue is empty or the scheduler has fewer than minConns peers.
     */
    public final void checkPeers() {
        if (pendingPeers.size() < (targetConns - dataChannels.size())) {
            gatherSharedPeers();
        }

        if (pendingPeers.isEmpty() || scheduler.getPeerCount() < minConns) {
            scheduleMorePeers();
        }

        connectPendingPeers();
    }

    /**
     * Peers from the scheduler that are not super peers and report fewer than 15 peers of their
     * own (mobile web) or 25 (others); these are the ones offered in exchanges.
     */
    public final ArrayList getAvailableChannels() {
        ArrayList peers = new ArrayList<>(scheduler.peers.peerMap.values());
        ArrayList availChannels = new ArrayList<>();

        for (Object obj : peers) {
            AbstractDataChannelPeer dc = (AbstractDataChannelPeer) obj;
            if (dc.peerCount < (dc.mobileWeb ? 15 : 25) && !dc.superPeer) {
                availChannels.add(dc);
            }
        }
        return availChannels;
    }

    /**
     * Collects peers learned from connected peers, in random order so that no single peer's list
     * always comes first. Ids a peer earlier relayed as not found are skipped for that peer,
     * duplicates keep the first seen, and the result replaces the pending queue.
     */
    public final void gatherSharedPeers() {
        ArrayList newPeersList = new ArrayList();
        Set peerSet = new LinkedHashSet();

        // receive share peers from other peers
        ArrayList dcPeerList = new ArrayList(scheduler.peers.peerMap.values());

        List randomList = CollectionsKt.toMutableList(dcPeerList);
        Collections.shuffle(randomList);

        for (Object dc1 : randomList) {
            AbstractDataChannelPeer dcPeer = (AbstractDataChannelPeer) dc1;
            Iterable sharedPeers = CollectionsKt.toList(dcPeer.sharedPeers);
            ArrayList wanted = new ArrayList();
            for (Object o : sharedPeers) {
                Peer p = (Peer) o;
                if (!dcPeer.wantedPeerIds.contains(p.getId())) {
                    wanted.add(p);
                }
            }
            ArrayList peers = filterNewPeers(dcPeer, wanted);
            ArrayList sharedPeerList = new ArrayList();
            for (Object o : peers) {
                Peer p = (Peer) o;
                if (!peerSet.contains(p.getId())) {
                    peerSet.add(p.getId());
                    sharedPeerList.add(p);
                }
            }

            newPeersList.addAll(sharedPeerList);
        }

        if (!newPeersList.isEmpty()) {
            Logger.info("gather shared peers total " + newPeersList.size());
            int countSize = addCandidatePeers(newPeersList, true);
            if (countSize == 0) {
                // clear shared peer list
                Logger.info("clear currentSharedPeers");
                for (Object dc : dcPeerList) {
                    ((AbstractDataChannelPeer) dc).sharedPeers.clear();
                }
            }
        }
    }

    /**
     * Asks the player on the main thread and waits up to 200 ms. Timeout, interruption or any
     * error gives -1, and so does live. Called on the main thread itself, the posted task cannot
     * run while get blocks, so the call waits the full 200 ms and returns -1.
     */
    public final long getPlayerPosition() {
        if (live) {
            return -1L;
        }

        long pos;
        FutureTask task = new FutureTask(new BufferedDurationCallable(0, this));
        mainHandler.post(task);
        try {
            pos = ((Number) task.get(200L, TimeUnit.MILLISECONDS)).longValue();
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            String exceptionAsString = sw.toString();
            Logger.warn("playerCurrentPosition" + exceptionAsString);
            return -1L;
        }

        return pos;
    }

    /**
     * Queues a single peer request on the timer. The delay starts at a random 35 to 45 seconds and
     * grows by 10 percent per call, so 40 then 44 then 48.4. The cast applies before the
     * multiplication, so 48.4 waits 48 seconds.
     */
    public final void scheduleMorePeers() {
        if (morePeersScheduled) {
            return;
        }

        morePeersScheduled = true;
        if (morePeersDelay == 0.0) {
            IntProgression range = new IntRange(35, 45);
            int nextDelay = Random.Default.nextInt(35, range.getLast() + 1);
            morePeersDelay = nextDelay;
        } else {
            morePeersDelay *= 1.1;
        }
        Logger.info("get more peers, delay %f", this.morePeersDelay);
        FunctionTimerTask task = new FunctionTimerTask(new PeersRequestTask(this));
        try {
            timer.schedule(task, (int) morePeersDelay * 1000L);
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            String exceptionAsString = sw.toString();
            Logger.warn("morePeers" + exceptionAsString);
        }
    }

    /**
     * Retries the announce after a random 30 to 60 seconds on the shared timer; after stop the
     * schedule throws and is only logged.
     */
    public final void scheduleRetryAnnounce() {
        IntProgression range = new IntRange(30, 60);
        int nextDelay = Random.Default.nextInt(30, range.getLast() + 1);

        Logger.info("retry after " + nextDelay + "s");
        try {
            Timer timer = this.timer;
            FunctionTimerTask task = new FunctionTimerTask(new RetryAnnounceAction(this));
            timer.schedule(task, nextDelay * 1000L);
        } catch (Exception e) {
            Logger.error(ExceptionsKt.stackTraceToString(e));
        }
    }

    /**
     * Tears the session down. The final report goes first with building set, so it is sent
     * synchronously and marked off while nodeId and the channel are still valid; then timers,
     * handler callbacks, remote logging, channels, the super-peer pool, signaling and the
     * scheduler are stopped in that order.
     */
    public final void stop() {
        // do report one last
        reportStats(true);

        timer.cancel();
        timer.purge();

        // stop report timer
        if (reportTimer != null) {
            reportTimer.stop();
        }

        // Drops every callback posted through the static handler, including the connection checker
        // and tasks from other instances.
        mainHandler.removeCallbacksAndMessages(null);
        // Set before channels are destroyed, so that close and fail callbacks caused by the
        // teardown return at once.
        closed = true;

        // stop the remote log connection
        if (logClient != null) {
            logClient.stopped = true;
            logClient.connection.stopConnect();
            LoggerConfig.release();
        }

        if (statsEnabled) {
            statsEnabled = false;
            // Posted after the handler was cleared above, so this action is not removed.
            mainHandler.post(new ActionRunnable(this, 3));
        }

        // close all peer connections
        long st = System.currentTimeMillis();
        for (Object obj : dataChannels.values()) {
            AbstractDataChannelPeer dc = (AbstractDataChannelPeer) obj;
            AbstractDataChannelPeer.destroy(dc);
        }
        long destTime = System.currentTimeMillis() - st;
        Logger.info("DataChannel close take " + destTime);

        if (superPeerManager != null) {
            superPeerManager.destroyChannels();
        }

        if (signaling != null) {
            signaling.destroy();
        }
        signaling = null;

        long startTime = System.currentTimeMillis();
        scheduler.destroy();
        long endTime = System.currentTimeMillis();
        Logger.info("scheduler destroy take " + (endTime - startTime) + "ms");

        Logger.info("tracker stop p2p take " + (endTime - st) + "ms");
    }

    /**
     * Dials queued peers until the queue is empty or dataChannels reaches targetConns. Nothing
     * happens before nodeId exists. Stale unopened channels are purged first so they do not count
     * against the target. Peers that cannot be signaled now are held aside and requeued at the
     * end, which keeps the loop from spinning on them.
     */
    public final void connectPendingPeers() {
        if (pendingPeers.isEmpty() || nodeId == null) {
            return;
        }

        removeStaleChannels();

        if (LoggerConfig.isEnabled()) {
            Logger.debug("try connect to %d peers", pendingPeers.size());
        }

        ArrayList tempPeers = new ArrayList();
        while (!pendingPeers.isEmpty() && dataChannels.size() < targetConns) {
            Peer peer = (Peer) this.pendingPeers.poll();
            if (peer == null) {
                continue;
            }

            String id = peer.component1();
            String intermediator = peer.component2();

            // skip invalid id and peer already in queue
            if (id == null || dataChannels.containsKey(id) || blockedPeers.containsKey(id) || id.equals(nodeId)) {
                continue;
            }

            // A peer whose relay channel is gone must go through the signal server, so it is
            // deferred while that server is closed or already busy.
            if (intermediator == null || !dataChannels.containsKey(intermediator)) {
                if (signaling != null && signaling.isClosed()) {
                    // skip peer when signaling closed
                    Logger.info("skip peer " + id + " without intermediator");
                    tempPeers.add(peer);
                    continue;
                }
                // unopened channels that are signaling through the server
                ArrayList channelList = new ArrayList();
                // Counts unopened channels that use the server. A channel with a relay tag and no
                // signalName is being signaled through a peer and is not counted; with signalLimit
                // 12, twelve such pending server channels defer every further unrelayed peer.
                for (Object obj : dataChannels.values()) {
                    AbstractDataChannelPeer dataChannelPeer = (AbstractDataChannelPeer) obj;
                    String tag = dataChannelPeer.tag;
                    if (tag != null && tag.length() != 0) {
                        String signalName = dataChannelPeer.signalName;
                        if (signalName == null || signalName.length() == 0) {
                            continue;
                        }
                    }
                    if (!dataChannelPeer.opened) {
                        channelList.add(dataChannelPeer);
                    }
                }

                if (channelList.size() >= signalLimit) {
                    Logger.info("skip peer " + id + " by signal server");
                    tempPeers.add(peer);
                    continue;
                }
            }

            // check memory before create datachannel
            if (config.getPlayerInteractor().onStateLowMemory()) {
                Logger.warn("low memory state, ignore new peer");
                break;
            }

            try {
                createDataChannel(id, true, intermediator);
            } catch (Exception e) {
                Logger.error(ExceptionsKt.stackTraceToString(e));
                return;
            }
        }

        pendingPeers.addAll(tempPeers);
    }

    @Override
    public final void onDataChannelClose(AbstractDataChannelPeer dc, boolean reconnect) {
        if (closed) {
            return;
        }

        Logger.info("datachannel closed " + dc.peerId + " fatal " + reconnect);
        // block re-connecting failed peers
        if (reconnect) {
            blockedPeers.put(dc.peerId, "DC_CLOSE");
        }
        AbstractDataChannelPeer removedDC = removeDataChannel(dc.peerId, reconnect);
        if (removedDC != null) {
            scheduler.onPeerClosed(removedDC);
        }
        checkConnections(scheduler.getPeerCount());
        checkPeers();
    }

    @Override
    public final void onDataChannelFail(AbstractDataChannelPeer dc, boolean reconnect) {
        Logger.info("datachannel failed " + dc.peerId + " fatal " + reconnect);
        if (closed) {
            return;
        }

        scheduler.onPeerClosed(dc);

        if (!dc.opened) {
            // block re-connecting failed peers
            if (reconnect) {
                blockedPeers.put(dc.peerId, "DC_FAILED");
            }
            failCount.incrementAndGet();
        }
        removeDataChannel(dc.peerId, reconnect);
        checkConnections(scheduler.getPeerCount());
        checkPeers();
    }

    @Override
    public final void onDataChannelGetPeers(AbstractDataChannelPeer dc) {
        if (closed) {
            return;
        }

        ArrayList channels = getAvailableChannels();
        JsonArray pm = getPeersForExchange(channels, dc, System.currentTimeMillis());
        Logger.info("send " + pm.size() + " peers to " + dc.peerId);
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("event", "PEERS");
        message.put("peers", pm);
        dc.sendJson(message);
    }

    @Override
    public final void onDataChannelMetaData(AbstractDataChannelPeer dc, JsonObject metaData, List knownPeers) {
        if (closed) {
            return;
        }

        if (!dc.initiator) {
            ArrayList channels = getAvailableChannels();
            JsonArray pm = getPeersForExchange(channels, dc, System.currentTimeMillis());
            scheduler.onPeerMessage(dc, pm);
        }
        scheduler.addPeer(dc, metaData);
        if (chokeEnabled) {
            Map<String, Object> message = new LinkedHashMap<>();
            message.put("event", "CHOKE");
            dc.sendJson(message);
        }

        // check connection count
        if (dataChannels.size() < targetConns) {
            // gather peer id
            ArrayList peersList = filterNewPeers(dc, knownPeers);
            int countSize = addCandidatePeers(peersList, false);
            if (countSize > 0) {
                connectPendingPeers();
            }

            // ask for more peers
            scheduleMorePeers();
        }

        checkConnections(scheduler.getPeerCount());
        // reach max peer
        if (scheduler.getPeerCount() >= maxConns && fuseRate <= 0) {
            if (!reachedReported) {
                if (reportTimer != null) {
                    reportTimer.restart();
                }
                reportStats(false);
                reachedReported = true;
                Logger.warn("peers reach " + scheduler.getPeerCount() + ", report");
            }
        }
    }

    @Override
    public final void onDataChannelOpen(AbstractDataChannelPeer dc) {
        if (closed) {
            return;
        }

        String from = dc.tag != null && dc.tag.length() != 0 && (dc.signalName == null || dc.signalName.length() == 0) ? "peer" : "server " + dc.signalName;
        Logger.info("datachannel open " + dc.peerId + " from " + from);
        if (dc.superPeer && !Intrinsics.areEqual(dc.token, streamKey)) {
            Logger.error("super peer token " + dc.token + " not matched!");
            AbstractDataChannelPeer.destroy(dc);
            return;
        }
        if (dc.initiator) {
            ArrayList channels = getAvailableChannels();
            JsonArray pm = getPeersForExchange(channels, dc, System.currentTimeMillis());
            scheduler.onPeerMessage(dc, pm);
        }
    }

    @Override
    public final void onDataChannelPeerSignal(AbstractDataChannelPeer peer, String event, String toPeerId, String fromPeerId, JsonObject metaData, String reason, boolean fatal) {
        if (closed) {
            return;
        }

        if (!toPeerId.equals(nodeId)) {
            Logger.info("relay signal for " + fromPeerId);
            AbstractDataChannelPeer dc = (AbstractDataChannelPeer) dataChannels.get(toPeerId);
            boolean sent = false;
            if (dc != null) {
                if (event.equals("signal")) {
                    sent = dc.sendPeerSignal(toPeerId, fromPeerId, metaData);
                } else if (event.equals("reject")) {
                    sent = dc.sendRejectSignal(toPeerId, fromPeerId, reason, fatal);
                }
            }
            if (!sent) {
                peer.sendPeerSignal(fromPeerId, toPeerId, null);
            }
        } else {
            Logger.info("receive signal from " + fromPeerId + " relay by " + peer.peerId);
            if (event.equals("signal")) {
                handleSignal(fromPeerId, metaData, peer.peerId, null);
            } else if (event.equals("reject")) {
                rejectSignal(fromPeerId, reason, fatal);
            }
        }
    }

    @Override
    public final void onDataChannelSignal(AbstractDataChannelPeer dc, JsonArray pm) {
        if (closed) {
            return;
        }

        if (dc.tag != null) {
            AbstractDataChannelPeer backupDC = (AbstractDataChannelPeer) dataChannels.get(dc.tag);
            if (backupDC != null) {
                boolean ret = true;
                for (Object o : pm) {
                    JsonElement value = (JsonElement) o;
                    if (!backupDC.sendPeerSignal(dc.peerId, nodeId, value.getAsJsonObject())) {
                        ret = false;
                    }
                }
                if (ret) {
                    dc.signalName = null;
                    return;
                }
            }
        }

        dc.tag = null;
        if (signaling != null && signaling.isOpen()) {
            // send signal by signal server
            dc.signalName = signaling != null ? signaling.sendSignalBatch(dc.peerId, pm, dc.signalName) : null;
        }
    }

    @Override
    public final void onDataChannelTimeout(AbstractDataChannelPeer dc, boolean connected, boolean fatal) {
        if (closed) {
            return;
        }

        String id = dc.peerId;

        // block re-connecting failed peers
        if (fatal && connected && dc.initiator) {
            blockedPeers.put(id, "DC_TIMEOUT");
            failCount.incrementAndGet();
        }

        // re-offer to backup signal
        if (dataChannels.size() < this.targetConns && !connected && dc.initiator && relaySignalToBackup(dc, id, dc.signalName)) {
            long timestamp = System.currentTimeMillis();
            dc.createTime = timestamp;
            dc.lastMessageTime = timestamp;
            dc.lastStatsTime = timestamp;
            PeerUtils.mainHandler.postDelayed(dc.timeoutTask, dc.initiator ? 15000L : 12000L);
            Logger.warn(id + " conn timeout, try backup signal");
        } else {
            removeDataChannel(id, false);
            if (dc.initiator) {
                checkPeers();
            }
        }
    }

    public static final void notifyServerDisconnected(TrackerClient client) {
        P2pStatisticsListener listener = client.statsListener;
        if (listener != null) {
            listener.onServerConnected(false);
        }
    }

    public static final void notifyServerStopped(TrackerClient client) {
        P2pStatisticsListener listener = client.statsListener;
        if (listener != null) {
            listener.onServerConnected(false);
        }
    }

    /**
     * Asks the tracker for more peers. Exclusions join connected, blocked and not-found ids;
     * num_want is the shortfall from targetConns when some peers exist, and urgent is set with
     * none. ratio is peer bytes over HTTP bytes as a percentage, rounded, with a minimum of 1: 300
     * down plus 100 up over 200 HTTP gives 200. With no HTTP traffic it is 1000.
     */
    public static final void requestPeers(TrackerClient client) {
        Map<String, Object> params = new LinkedHashMap<>();
        AbstractCollection exclusions = new ConcurrentSkipListSet<>(client.dataChannels.keySet());
        exclusions.addAll(client.blockedPeers.keySet());
        exclusions.addAll(client.excludedPeers);
        params.put("exclusions", exclusions);
        if (client.abrEnabled) {
            params.put("level", String.valueOf(level));
        }
        int peerCount = client.scheduler.getPeerCount();
        if (peerCount > 0) {
            int numWant = client.targetConns - peerCount;
            if (numWant > 0) {
                params.put("num_want", numWant);
            }
        }
        if (peerCount == 0) {
            params.put("urgent", true);
        }
        TrafficStats stats = client.scheduler.stats;
        int total = stats.http;
        int ratio;
        if (total == 0) {
            ratio = 1000;
        } else {
            double value = (double) (stats.downloaded + stats.uploaded) / total * 100.0;
            if (Double.isNaN(value)) {
                throw new IllegalArgumentException("Cannot round NaN value.");
            }
            if (value > 2.147483647E09) {
                ratio = Integer.MAX_VALUE;
            } else if (value < -2.147483648E09) {
                ratio = Integer.MIN_VALUE;
            } else {
                ratio = (int) Math.round(value);
            }
            if (ratio <= 0) {
                ratio = 1;
            }
        }
        params.put("ratio", ratio);
        String json = JsonFields.toJson(params);
        String url = String.format(client.channelUrl + "/%s/node/%s/peers", client.channel, client.nodeId);
        Logger.info("peers request body " + json);
        RequestBody body = RequestBody.create(json, TrackerConstants.JSON_MEDIA_TYPE);
        Request.Builder request = new Request.Builder();
        request.url(url);
        request.method("POST", body);
        client.httpClient.newCall(request.build()).enqueue(new PeersResponseCallback(client));
    }

    /**
     * Sends one stats report from a snapshot of the counters. With building set, the player is not
     * asked for a position, and the blocking call runs on the fixed pool so that it is not tied to
     * OkHttp's async queue during stop; otherwise the call is queued, and the callback gets the
     * same snapshot values.
     */
    public final void reportStats(boolean building) {
        if (!statsEnabled) {
            return;
        }

        if (statsReported) {
            Logger.warn("duplicated stats report!");
            return;
        }
        reachedReported = false;
        statsReported = true;

        int downloadedKB = scheduler.downloadedKb.get();
        int uploadedKB = scheduler.uploadedKb.get();
        int cdnKB = scheduler.httpDownloadedKb.get();
        int failConns = failCount.get();
        int requested = scheduler.peerRequestedKb.get();
        int rebufferCount = this.rebufferCount.get();

        String body;
        long pos = -1L;
        if (!building) {
            pos = getPlayerPosition();
        }
        // A VOD HLS stream with no player position falls back to the byte-rate estimate, a value
        // that buildStatsBody divides by 1000.
        if (!live && pos == -1L && scheduler.getStreamingType() == StreamingType.HLS) {
            long eTime = scheduler.lastActivityTime - TrackerClient.basePosition;
            pos = TrackerClient.bytesPerSecond * eTime;
        }
        try {
            body = buildStatsBody(downloadedKB, uploadedKB, cdnKB, failConns, pos, building, requested, rebufferCount);
        } catch (Exception e) {
            Logger.error(ExceptionsKt.stackTraceToString(e));
            return;
        }
        Logger.info("report " + body);
        String url = String.format(channelUrl + "/%s/node/%s/stats", channel, nodeId);
        RequestBody postBody = RequestBody.create(body, TrackerConstants.JSON_MEDIA_TYPE);
        Request.Builder request = new Request.Builder();
        request.url(url);
        request.method("POST", postBody);
        Call call = httpClient.newCall(request.build());

        if (building) {
            ((FixedThreadPool) FixedThreadPool.provider.getValue()).execute(new TaskRunnable(10, call));
            return;
        }
        call.enqueue(new StatsResponseCallback(this, downloadedKB, uploadedKB, cdnKB, requested, failConns, rebufferCount));
    }

    /**
     * Runs the call synchronously on the calling thread; any failure is only logged.
     */
    public static final void executeCall(Call call) {
        try {
            call.execute();
        } catch (Exception e) {
            Logger.error(ExceptionsKt.stackTraceToString(e));
        }
    }

    /**
     * A successful, non-empty reply replaces the whole pending queue with peers not already
     * connected, blocked or self, and dials at once; an error or an empty list leaves the queue as
     * it is.
     */
    public static final void handlePeersResponse(TrackerClient client, JsonObject response) {
        int ret = JsonFields.getInt(response, "ret");
        JsonObject data = JsonFields.getObject(response, "data");
        if (ret == 0) {
            ArrayList peers = JsonUtils.parseList(JsonFields.getArray(data, "peers"), Peer.class);
            if (!peers.isEmpty()) {
                Logger.info("get peers response:");
                Logger.printer.json(JsonFields.toJson(peers));
                client.pendingPeers.clear();
                ArrayList filtered = new ArrayList();
                for (Object o : peers) {
                    String id = ((Peer) o).getId();
                    if (id == null || client.dataChannels.containsKey(id) || client.blockedPeers.containsKey(id) || id.equals(client.nodeId)) {
                        continue;
                    }
                    filtered.add(o);
                }
                client.pendingPeers.addAll(filtered);
                client.connectPendingPeers();
            }
        }
    }

    /**
     * Builds the query string for the signal URL: node id, platform and b=1, then c=1 when
     * canSignal is set, then the token when one is given. Node n1, canSignal set and token t give
     * ?id=n1&p=android&b=1&c=1&token=t.
     */
    public static final String buildSignalUrl(TrackerClient client, boolean canSignal, String token) {
        String url = String.format("?id=%s&p=android&b=1", client.nodeId);
        if (canSignal) {
            url = String.format("%s&c=1", url, token);
        }

        return token != null ? String.format("%s&token=%s", url, token) : url;
    }

    /**
     * Uses a main and backup manager only when backups exist and their first host differs from the
     * first main host; otherwise a single connection labeled main is used and the backups are
     * ignored. The listener is attached before connect so that no early events go unhandled. An
     * empty main list throws, and onAnnounce catches that.
     */
    public final void connectSignaling(List signalMains, List signalBackups, String mainToken, String backupToken, boolean canSignal) {
        Signaling tmpSignaling;
        if (signalBackups != null && !UrlUtils.sameHost((String) CollectionsKt.first(signalBackups), (String) CollectionsKt.first(signalMains))) {
            tmpSignaling = new SignalManager(signalMains, signalBackups, buildSignalUrl(this, canSignal, mainToken), buildSignalUrl(this, canSignal, backupToken));
        } else {
            tmpSignaling = new WsSignaling(signalMains, buildSignalUrl(this, canSignal, mainToken), "main");
        }
        this.signaling = tmpSignaling;
        tmpSignaling.setListener(new SignalingListener(this));
        Signaling current = this.signaling;
        if (current != null) {
            current.connect();
        }
    }

    /**
     * Re-sends a channel's buffered signals through the backup server. This happens only when the
     * backup is connected, signals are buffered, the last attempt went through main, and the
     * channel is not already on backup. The relay tag is cleared so later signals do not go
     * through a peer. Returns false when any condition fails.
     */
    public final boolean relaySignalToBackup(AbstractDataChannelPeer dc, String id, String signalName) {
        if (signaling != null && signaling.isBackupConnected() && !dc.pendingSignals.isEmpty() && Intrinsics.areEqual(signalName, "main") && !Intrinsics.areEqual(dc.signalName, "backup")) {
            String sentSignalName = null;
            dc.tag = null;
            if (signaling != null) {
                ArrayList pendingSignals = dc.pendingSignals;
                JsonArray pm = new JsonArray();

                for (Object o : pendingSignals) {
                    JsonObject value = (JsonObject) o;
                    pm.add(value);
                }

                sentSignalName = signaling.sendSignalBatch(id, pm, "backup");
            }
            dc.signalName = sentSignalName;
            return true;
        }

        return false;
    }

    /**
     * Handles a signal from a peer: non-null data is a signal for this node, and null means the
     * server or relay could not find the target. Blocked senders get a fatal reject with the
     * stored reason. An already-open channel ignores the signal.
     */
    public final void handleSignal(String id, JsonObject data, String fromPeerId, String signalName) {
        if (data != null) {
            if (blockedPeers.containsKey(id)) {
                String reason = (String) blockedPeers.get(id);
                Logger.warn("sendSignalReject " + reason);
                sendReject(id, reason == null ? "peer " + id + " in blocked list" : reason, fromPeerId, true, signalName);
                return;
            }
            AbstractDataChannelPeer dc = (AbstractDataChannelPeer) dataChannels.get(id);
            String type = JsonFields.getString(data, "type");
            if (dc != null) {
                if (dc.opened) {
                    Logger.info("datachannel had connected, signal ignored");
                    return;
                }
                // check signaling type
                if (type != null && type.equals("offer") && dc.initiator) {
                    // Both sides sent offers. The node whose id sorts lower keeps the initiator
                    // role and ignores the other offer; the higher one drops its channel and
                    // answers. For example, node b receiving from a converts, and node a ignores
                    // b's offer.
                    if (nodeId.compareTo(id) <= 0) {
                        Logger.warn(id + " signal type wrong " + type + ", ignored");
                        return;
                    }
                    Logger.warn(id + " signal type wrong " + type + ", convert to non initiator");
                    removeDataChannel(id, false);
                    // convert to non initiator
                    try {
                        dc = createDataChannel(id, false, fromPeerId);
                    } catch (Exception e) {
                        Logger.error(ExceptionsKt.stackTraceToString(e));
                        return;
                    }
                }
            } else {
                // An answer with no offer of ours is rejected without blocking; low memory also
                // gives a non-fatal reject, while reaching maxConns gives a fatal one so that the
                // sender stops retrying.
                if (type != null && type.equals("answer")) {
                    String msg = id + " signal type wrong " + type;
                    Logger.warn(msg);
                    sendReject(id, msg, fromPeerId, false, signalName);
                    removeDataChannel(id, false);
                    return;
                }

                Logger.info("receive node " + id + " connection request");

                // check memory before create datachannel
                if (config.getPlayerInteractor().onStateLowMemory()) {
                    Logger.warn("low memory state, ignore new peer");
                    sendReject(id, "low memory state, ignore new peer", fromPeerId, false, signalName);
                    return;
                }

                // reject connection if datachannel reach limit
                int limit = maxConns;
                if (dataChannels.size() >= limit) {
                    String info = "p2p connections reach limit " + limit;
                    Logger.info(info);
                    sendReject(id, info, fromPeerId, true, signalName);
                    return;
                }
                try {
                    dc = createDataChannel(id, false, fromPeerId);
                } catch (Exception e) {
                    Logger.error(ExceptionsKt.stackTraceToString(e));
                    return;
                }
            }
            dc.handleSignalMessage(data);
        } else {
            // Not-found path. Below target, the backup server gets one more try. Otherwise, unless
            // the channel is already on backup, it is removed and more peers are requested, and
            // the id is excluded: from server requests when the server reported it, or from that
            // relay's shared list when a peer did.
            AbstractDataChannelPeer dc = (AbstractDataChannelPeer) dataChannels.get(id);
            if (dc != null) {
                if (dataChannels.size() < targetConns && relaySignalToBackup(dc, id, signalName)) {
                    Logger.warn(id + " not found from main, try backup signal");
                    return;
                }
                if (!Intrinsics.areEqual(dc.signalName, "backup")) {
                    removeDataChannel(id, false);

                    Logger.info("signal from " + (signalName == null ? fromPeerId : signalName) + " peer " + id + " not found");
                    scheduleMorePeers();

                    if (fromPeerId == null) {
                        excludedPeers.add(id);
                    } else {
                        AbstractDataChannelPeer peerDC = (AbstractDataChannelPeer) dataChannels.get(fromPeerId);
                        if (peerDC != null) {
                            CopyOnWriteArraySet wantedPeerIds = peerDC.wantedPeerIds;
                            if (wantedPeerIds != null) {
                                wantedPeerIds.add(id);
                            }
                        }
                    }

                    // try next peer
                    connectPendingPeers();
                }
            }
        }
    }

    /**
     * Only a channel that has not opened yet is dropped; a fatal rejection also blocks the id from
     * later dial and accept paths.
     */
    public final void rejectSignal(String id, String reason, boolean fatal) {
        Logger.warn("signaling " + id + " rejected, reason " + reason);
        AbstractDataChannelPeer dc = (AbstractDataChannelPeer) dataChannels.get(id);
        if (dc != null && !dc.opened) {
            dataChannels.remove(id);
            AbstractDataChannelPeer.destroy(dc);
        }

        // connect to next peer
        scheduleMorePeers();

        if (fatal) {
            blockedPeers.put(id, "signaling " + id + " rejected");
        }

        connectPendingPeers();
    }

    /**
     * Sends a reject through the relay peer when one is given and the send works; otherwise
     * through the signal server. Only the server path records lastRejected, so only server rejects
     * are skipped when repeated for the same id.
     */
    public final void sendReject(String id, String reason, String fromPeerId, boolean fatal, String signalName) {
        if (!Intrinsics.areEqual(this.lastRejected, id)) {
            if (fromPeerId != null) {
                AbstractDataChannelPeer dc = (AbstractDataChannelPeer) dataChannels.get(fromPeerId);
                if (dc != null && dc.sendRejectSignal(id, nodeId, reason, fatal)) {
                    return;
                }
            }
            if (signaling != null) {
                signaling.sendReject(id, reason, fatal, signalName);
            }
            this.lastRejected = id;
        }
    }

    public static final Long getCurrentPosition(TrackerClient client) {
        return client.config.getPlayerInteractor().onCurrentPosition();
    }

    /**
     * Builds the report JSON. Zero counters are left out, requests goes only with rebuffers, pos
     * goes in seconds, level only when it changed, and totalConns counts this node as one.
     * Uploaded 50 and position 125000 with 4 peers give share 50, pos 125 and totalConns 5.
     */
    public final String buildStatsBody(int downloaded, int uploaded, int cdnBytes, int failedConnections, long position, boolean building, int requested, int rebufferCount) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (downloaded > 0) {
            map.put("p2p", downloaded);
        }

        if (uploaded > 0) {
            map.put("share", uploaded);
        }

        if (cdnBytes > 0) {
            map.put("http", cdnBytes);
        }

        if (failedConnections > 0) {
            map.put("failConns", failedConnections);
        }

        if (rebufferCount > 0) {
            if (requested > 0) {
                map.put("requests", requested);
            }
            map.put("rebuffers", rebufferCount);
        }

        if (position >= 0L) {
            map.put("pos", position / 1000L);
        }

        // Records the level as reported as soon as the body is built, whether or not the send then
        // succeeds.
        if (this.abrEnabled && level != this.lastReportedLevel) {
            map.put("level", String.valueOf(level));
            this.lastReportedLevel = level;
        }

        map.put("totalConns", this.scheduler.getPeerCount() + 1);
        if (building) {
            map.put("off", true);
        }

        String result = JsonFields.toJson(map);
        return result;
    }

    /**
     * Lists channels more than 40 seconds old other than the asking peer and this node, with ASN
     * and country when known. A channel created 30 seconds ago is left out.
     */
    public final JsonArray getPeersForExchange(ArrayList channels, AbstractDataChannelPeer dc, long timestamp) {
        JsonArray pm = new JsonArray();
        for (Object obj : channels) {
            AbstractDataChannelPeer channel = (AbstractDataChannelPeer) obj;
            long age = (timestamp - channel.createTime) / 1000L;
            if (!Intrinsics.areEqual(channel.peerId, dc.peerId) && !Intrinsics.areEqual(channel.peerId, nodeId) && age > 40L) {
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("id", channel.peerId);
                RegionInfo region = channel.region;
                if (region != null) {
                    String asn = region.asn;
                    if (asn != null) {
                        entry.put("asn", asn);
                    }
                    String country = region.country;
                    if (country != null) {
                        entry.put("country", country);
                    }
                }
                JsonElement peer = JsonUtils.gson.toJsonTree(entry);
                pm.add(peer);
            }
        }
        return pm;
    }

    /**
     * Sets the source peer as relay on every entry of the given list, including entries that are
     * then dropped, and returns those not connected, blocked or self. The Peer objects passed in
     * are changed.
     */
    public final ArrayList filterNewPeers(AbstractDataChannelPeer dc, List peers) {
        if (!peers.isEmpty()) {
            Logger.info("receive " + peers.size() + " peers from " + dc.peerId);
        }
        Iterator iterator = peers.iterator();
        while (iterator.hasNext()) {
            ((Peer) iterator.next()).setIntermediator(dc.peerId);
        }
        ArrayList newPeers = new ArrayList();
        Iterator candidates = peers.iterator();
        while (candidates.hasNext()) {
            Object element = candidates.next();
            String id = ((Peer) element).getId();
            if (id == null || dataChannels.containsKey(id) || blockedPeers.containsKey(id) || id.equals(nodeId)) {
                continue;
            }
            newPeers.add(element);
        }
        return newPeers;
    }

    /**
     * Adds peers to the queue, deduplicated by id with null ids dropped, and returns how many were
     * added; empty input returns 0. With replace set, the queue is cleared first. Synchronized so
     * that concurrent callers do not interleave clearing and adding.
     */
    public final synchronized int addCandidatePeers(ArrayList peersList, boolean replace) {
        if (!peersList.isEmpty()) {
            GeoInfo geoInfoRead = geoInfo;
            RegionInfo region = new RegionInfo(geoInfoRead != null ? geoInfoRead.asn : null, geoInfoRead != null ? geoInfoRead.country : null);
            List newPeersList = new ArrayList();
            Set newPeerSet = new LinkedHashSet();
            for (Object element : peersList) {
                Peer peer = (Peer) element;
                if (peer.getId() != null && !newPeerSet.contains(peer.getId())) {
                    newPeerSet.add(peer.getId());
                    newPeersList.add(peer);
                }
            }

            // sort by geoinfo
            String myAsn = region.asn;
            String myCountry = region.country;
            // Sorts by closeness when this node's ASN and country are known and there are at least
            // two peers: same ASN and country first, then same country, then peers with neither
            // field, then the rest, each group keeping its order. The groups do not overlap, so
            // each peer appears once. Own (AS1, CN) with D(AS3, US), C(none), B(AS2, CN), A(AS1,
            // CN) gives A, B, C, D.
            if (myAsn != null && !StringsKt.isBlank(myAsn) &&
                    myCountry != null && !StringsKt.isBlank(myCountry) && newPeersList.size() >= 2) {
                ArrayList emptyAsn = new ArrayList();
                for (Object element : newPeersList) {
                    Peer peer = (Peer) element;
                    String peerAsn = peer.getAsn();
                    if (peerAsn == null || StringsKt.isBlank(peerAsn)) {
                        String peerCountry = peer.getCountry();
                        if (peerCountry == null || StringsKt.isBlank(peerCountry)) {
                            emptyAsn.add(peer);
                        }
                    }
                }
                ArrayList currentAsn = new ArrayList();
                for (Object element : newPeersList) {
                    if (Intrinsics.areEqual(((Peer) element).getCountry(), myCountry) &&
                            !Intrinsics.areEqual(((Peer) element).getAsn(), myAsn)) {
                        currentAsn.add(element);
                    }
                }
                ArrayList myCountryMyAsn = new ArrayList();
                for (Object element : newPeersList) {
                    if (Intrinsics.areEqual(((Peer) element).getAsn(), myAsn) &&
                            Intrinsics.areEqual(((Peer) element).getCountry(), myCountry)) {
                        myCountryMyAsn.add(element);
                    }
                }
                ArrayList rest = new ArrayList();
                for (Object element : newPeersList) {
                    if (!emptyAsn.contains(element) &&
                            !myCountryMyAsn.contains(element) &&
                            !currentAsn.contains(element)) {
                        rest.add(element);
                    }
                }
                newPeersList = CollectionsKt.plus(CollectionsKt.plus(CollectionsKt.plus(myCountryMyAsn, currentAsn), emptyAsn), rest);
            }

            if (replace) {
                pendingPeers.clear();
            }
            pendingPeers.addAll(newPeersList);
            Logger.info("after filtered total " + newPeersList.size());
            return newPeersList.size();
        }

        return 0;
    }

    /**
     * Creates a channel by streaming type and registers it under the id, replacing any entry
     * already there. Only outgoing channels may get the super-peer pool: HLS when the pool reports
     * an available channel, DASH only when the pool's first channel still has pending signals,
     * checked under the pool's lock.
     */
    public final AbstractDataChannelPeer createDataChannel(String id, boolean initiator, String from) {
        AbstractDataChannelPeer dc;
        boolean anyChannelWait = false;
        Logger.info("create DataChannel " + id + " intermediator " + from);

        StreamingType type = scheduler.getStreamingType();
        switch (type) {
            case HLS: {
                PeerChannelPool tempSuperPeerManager = null;
                // add superpeer intent
                if (initiator && superPeerManager != null && superPeerManager.hasAvailableChannel()) {
                    tempSuperPeerManager = superPeerManager;
                }
                dc = new HlsPeerConnection(nodeId, id, initiator, config, this, live, channel, from, tempSuperPeerManager);
                break;
            }
            case DASH: {
                PeerChannelPool tempSuperPeerManager = null;
                // add superpeer intent
                if (initiator && superPeerManager != null) {
                    synchronized (superPeerManager) {
                        Collection channels = superPeerManager.channels;
                        if (!channels.isEmpty()) {
                            // only when the first channel still has pending signals
                            PeerChannel connChannel = (PeerChannel) CollectionsKt.firstOrNull(channels);
                            int sizePendingSignals;
                            ConcurrentLinkedQueue pendingSignals;
                            if (connChannel != null && (pendingSignals = connChannel.pendingSignals) != null) {
                                sizePendingSignals = pendingSignals.size();
                            } else {
                                sizePendingSignals = 0;
                            }
                            if (sizePendingSignals > 0) {
                                anyChannelWait = true;
                            }
                        }
                    }
                    if (anyChannelWait) {
                        tempSuperPeerManager = superPeerManager;
                    }
                }
                dc = new DashPeer(nodeId, id, initiator, config, this, live, channel, from, tempSuperPeerManager);
                break;
            }
            default:
                throw new NoWhenBranchMatchedException();
        }
        dataChannels.put(id, dc);
        return dc;
    }

    /**
     * Unregisters the channel, sends close with the reconnect flag, disposes the connection,
     * cancels its timeout and clears its listener fields. Returns null when the id is not
     * registered, which lets callers avoid handling the same channel twice.
     */
    public final AbstractDataChannelPeer removeDataChannel(String id, boolean reconnect) {
        AbstractDataChannelPeer dc = (AbstractDataChannelPeer) dataChannels.get(id);
        if (dc != null) {
            dataChannels.remove(id);
            dc.sendClose(reconnect);
            dc.peerChannel.dispose();
            dc.opened = false;
            PeerUtils.mainHandler.removeCallbacks(dc.timeoutTask);
            // remove references
            dc.trackerListener = null;
            dc.msgListener = null;
        }
        return dc;
    }

    /**
     * Active only with a positive fuse rate. When open signaling reaches fuseRate peers, it is
     * closed after an early report if any peers exist. When closed signaling drops to minConns or
     * fewer and is not already reconnecting, it is reopened and a report is sent. With fuse 10 and
     * min 8, ten peers close it and eight reopen it. Synchronized so that close and reconnect
     * cannot overlap.
     */
    public final synchronized void checkConnections(int peerCount) {
        if (fuseRate > 0 && signaling != null) {
            if (signaling.isOpen() && peerCount >= fuseRate) {
                // reached upper limit, turn off signaling
                if (signaling != null && !signaling.getNormalClosed()) {
                    Logger.warn("reach fuseRate, close signal");

                    // update stats to tracker
                    if (scheduler.getPeerCount() > 0) {
                        if (reportTimer != null) {
                            reportTimer.restart();
                        }
                        reportStats(false);
                    }

                    Signaling tmpSignaling = signaling;
                    if (tmpSignaling != null) {
                        tmpSignaling.close();
                    }
                    return;
                }
            }

            if (signaling != null && signaling.isClosed() && peerCount <= minConns) {
                // reconnect with lower peers
                if (signaling != null && !signaling.getConnecting()) {
                    // not reconnecting
                    if (signaling != null && signaling.reconnect(null)) {
                        Logger.warn("low conns " + peerCount + ", reconnect signal");

                        if (reportTimer != null) {
                            reportTimer.restart();
                        }

                        // update stats to tracker
                        reportStats(false);
                    }
                }
            }
        }
    }

    /**
     * Removes channels that have not opened within 20 seconds of creation, without the reconnect
     * flag, so those peers are not blocked. ConcurrentHashMap iteration allows removing entries
     * during the loop.
     */
    public final void removeStaleChannels() {
        // remove timeout channel
        long timestamp = System.currentTimeMillis();

        for (Object obj : dataChannels.values()) {
            AbstractDataChannelPeer dc = (AbstractDataChannelPeer) obj;
            long timeout = timestamp - dc.createTime;
            if (timeout > 20000L && !dc.opened) {
                Logger.warn("delete " + dc.peerId + " not connected for " + timeout + " ms in DCMap");
                removeDataChannel(dc.peerId, false);
            }
        }
    }

    /** The VOD position (sn) that prefetch falls back to past the cached position. */
    public static long fallbackLimit;

    public static long getStatsTime() {
        return statsTime;
    }

    public static boolean isOnCellular() {
        return onCellular;
    }

    public static boolean getChokeEnabled() {
        return chokeEnabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static int getLevel() {
        return level;
    }

    public static long getCachedPosition() {
        return cachedPosition;
    }

    public static long getFallbackLimit() {
        return fallbackLimit;
    }

    public static GeoInfo getGeoInfo() {
        return geoInfo;
    }

    /** Consecutive failed stats reports; three stop the timers. */
    public int pendingCount;
}
