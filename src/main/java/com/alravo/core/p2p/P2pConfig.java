/*
 * Immutable settings object built in two steps: Builder collects values over its defaults, and
 * build() copies them into final fields through the private constructor. The constructor derives
 * both signaling holders from the one signal string and copies the ICE server list. The announce
 * list, player interactor, HTTP client and generator are kept by reference. Several getters return
 * constants that no builder method can change, and getLogLevel maps the debug flag to a level.
 */
package com.alravo.core.p2p;

import com.alravo.core.segment.DashSegmentIdGenerator;
import com.alravo.core.segment.StrictHlsSegmentIdGenerator;
import com.alravo.core.tracking.TrackerZone;
import com.alravo.core.utils.LogLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * The SDK's settings, made through Builder.
 */
public final class P2pConfig {
    private final DashSegmentIdGenerator dashSegmentIdGenerator;
    private final List<String> announces;
    private final SignalConfig signalConfig;
    private final SignalConfigArray signalConfigArray;
    private final ArrayList<IceServerConfig> iceServers;
    private final PlayerInteractor playerInteractor;
    private final Call.Factory okHttpClient;
    private final TrackerZone trackerZone;
    private final int maxPeerConns;
    private final long dcDownloadTimeout;
    private final long downloadTimeout;
    private final long diskCacheLimit;
    private final int memoryCacheCountLimit;
    private final boolean debug;

    private P2pConfig(Builder builder) {
        this.dashSegmentIdGenerator = builder.dashSegmentIdGenerator;
        // Stored by reference, not copied, like the interactor, client and generator below.
        this.announces = builder.announces;
        // The signal string becomes main with a null backup, so a null signal gives a null main.
        this.signalConfig = new SignalConfig(builder.signal, null);
        // The list form wraps the same string in a one-element list, or uses an empty list when
        // signal is null, so main here is never null.
        this.signalConfigArray = new SignalConfigArray(builder.signal == null ? Collections.emptyList()
                : Collections.singletonList(builder.signal), null);
        // A new ArrayList, so later changes to the builder's list do not reach the config, though
        // the IceServerConfig objects themselves are shared.
        this.iceServers = new ArrayList<>(builder.iceServers);
        this.playerInteractor = builder.playerInteractor;
        this.okHttpClient = builder.okHttpClient;
        this.trackerZone = builder.trackerZone;
        this.maxPeerConns = builder.maxPeerConns;
        this.dcDownloadTimeout = builder.dcDownloadTimeout;
        this.downloadTimeout = builder.downloadTimeout;
        this.diskCacheLimit = builder.diskCacheLimit;
        this.memoryCacheCountLimit = builder.memoryCacheCountLimit;
        this.debug = builder.debug;
    }

    /** The tracker's base URL (the first of the announce hosts). */
    public String getAnnounce$sdk_release() {
        // Throws IndexOutOfBoundsException if announce was given an empty list, and
        // NullPointerException if it was given null.
        return announces.get(0);
    }

    public List<String> getAllAnnounces$sdk_release() {
        return announces;
    }

    public SignalConfig getSignalConfig() {
        return signalConfig;
    }

    public SignalConfigArray getSignalConfigArray() {
        return signalConfigArray;
    }

    public ArrayList<IceServerConfig> getIceServers() {
        return iceServers;
    }

    public PlayerInteractor getPlayerInteractor() {
        return playerInteractor;
    }

    public Call.Factory getOkHttpClient() {
        return okHttpClient;
    }

    public TrackerZone getTrackerZone() {
        return trackerZone;
    }

    public int getMaxPeerConns() {
        return maxPeerConns;
    }

    public long getDcDownloadTimeout() {
        return dcDownloadTimeout;
    }

    public long getDownloadTimeout() {
        return downloadTimeout;
    }

    public long getDiskCacheLimit() {
        return diskCacheLimit;
    }

    public int getMemoryCacheCountLimit() {
        return memoryCacheCountLimit;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isDebugEnabled() {
        return debug;
    }

    public LogLevel getLogLevel() {
        // Only two levels are possible: DEBUG when the debug flag is set, WARN otherwise.
        return debug ? LogLevel.DEBUG : LogLevel.WARN;
    }

    public boolean isLogPersistent() {
        // The getters from here through isSetTopBox return constants, and no builder setter
        // affects them.
        return false;
    }

    public String getCustomTag() {
        return null;
    }

    public boolean isWifiOnly() {
        return false;
    }

    public boolean getDownloadOnly() {
        return false;
    }

    public boolean getPrefetchOnly() {
        return false;
    }

    public boolean isSharePlaylist() {
        return false;
    }

    public boolean isICEPreflight() {
        return false;
    }

    public boolean isSetTopBox() {
        return true;
    }

    /** The signaling URLs: main and backup. */
    public static final class SignalConfig {
        public final String main;
        public final String backup;

        public SignalConfig(String main, String backup) {
            this.main = main;
            this.backup = backup;
        }
    }

    /** The signaling URL lists: main (never null) and backup. */
    public static final class SignalConfigArray {
        public final List<String> main;
        public final List<String> backup;

        public SignalConfigArray(List<String> main, List<String> backup) {
            this.main = main;
            this.backup = backup;
        }
    }

    public DashSegmentIdGenerator getDashSegmentIdGenerator() {
        return dashSegmentIdGenerator;
    }

    /**
     * Mutable collector whose field initializers hold the defaults; each setter overwrites one
     * field and returns the same builder for chaining.
     */
    public static final class Builder {
        // By default a DASH segment is named like an HLS one: URL without scheme and query, then
        // "|" and the range.
        private DashSegmentIdGenerator dashSegmentIdGenerator = (url, range) ->
                new StrictHlsSegmentIdGenerator().onSegmentId(null, -1L, url, range);

        private List<String> announces = Collections.singletonList("");
        private String signal;
        private List<IceServerConfig> iceServers = Collections.emptyList();
        /**
         * The default interactor reports no memory pressure, a position of -1 and nothing
         * buffered.
         */
        private PlayerInteractor playerInteractor = new PlayerInteractor() {
            @Override
            public boolean onStateLowMemory() {
                return false;
            }

            @Override
            public long onCurrentPosition() {
                return -1L;
            }

            @Override
            public long onBufferedDuration() {
                return 0L;
            }
        };
        /**
         * Each builder creates its own OkHttpClient unless okHttpClient replaces it.
         */
        private Call.Factory okHttpClient = new OkHttpClient();
        /**
         * Builder has no setter for trackerZone, so every config gets Europe.
         */
        private TrackerZone trackerZone = TrackerZone.Europe;
        private int maxPeerConns = 20;
        /**
         * dcDownloadTimeout, downloadTimeout, diskCacheLimit and memoryCacheCountLimit have no
         * setters, so every config carries these values; only maxPeerConns above can be changed.
         */
        private long dcDownloadTimeout = 6000L;
        private long downloadTimeout = 10000L;
        private long diskCacheLimit = 0L;
        private int memoryCacheCountLimit = 15;
        /**
         * Left unset, so debug defaults to false.
         */
        private boolean debug;

        /** The tracker base URL, or several to rotate between. */
        public Builder announce(List<String> announces) {
            // Replaces the whole list, and its element 0 becomes the value getAnnounce$sdk_release
            // returns.
            this.announces = announces;
            return this;
        }

        /**
         * One URL string, which build turns into both the single and the list signal forms.
         */
        public Builder signal(String signal) {
            this.signal = signal;
            return this;
        }

        /**
         * Stored as given; build copies it into a new list.
         */
        public Builder iceServers(List<IceServerConfig> iceServers) {
            this.iceServers = iceServers;
            return this;
        }

        /**
         * Replaces the default interactor outright, and a null here is stored as null.
         */
        public Builder playerInteractor(PlayerInteractor playerInteractor) {
            this.playerInteractor = playerInteractor;
            return this;
        }

        public Builder okHttpClient(Call.Factory okHttpClient) {
            this.okHttpClient = okHttpClient;
            return this;
        }

        public Builder maxPeerConns(int maxPeerConns) {
            this.maxPeerConns = maxPeerConns;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         * Replaces the default that delegates to StrictHlsSegmentIdGenerator.
         */
        public Builder dashSegmentIdGenerator(DashSegmentIdGenerator generator) {
            this.dashSegmentIdGenerator = generator;
            return this;
        }

        /**
         * Each call makes a new config from the builder's current values, and the builder can
         * still be changed and built again.
         */
        public P2pConfig build() {
            return new P2pConfig(this);
        }
    }
}
