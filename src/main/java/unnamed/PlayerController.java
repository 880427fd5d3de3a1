/*
 * Runs video playback for the main activity with two players in one shared container: a live
 * player built once by initPlayers, and a VOD ExoPlayer that setMode creates on demand and
 * releases when switching back to live. activePlayer points at the player in use, and setMode
 * moves the shared state listener and every registered listener from the old player to the new
 * one. play, playVod, retry and stop clear stall and resume state through resetState first.
 * onStall records the VOD position and queues retries on retryHandler. Reads from other threads go
 * through runOnMainThread, which waits briefly and falls back to a default.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.media3.common.C;
import androidx.media3.datasource.DataSource;
import androidx.media3.decoder.ffmpeg.FfmpegLibrary;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.ui.PlayerView;

import com.obnolor.web.MainActivity;
import com.obnolor.web.ObnoLorApplication;
import com.obnolor.web.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.jvm.internal.Intrinsics;

public final class PlayerController {
    public final MainActivity activity;
    public final Handler mainHandler;
    public final OkHttpClient httpClient;
    /**
     * Delay in ms before the retry that onStall posts; each new stall report pushes it back by
     * this much.
     */
    public final long heartbeatDelay;
    public final Handler retryHandler;
    /**
     * A non-immediate stall report that arrives within this many ms after lastToggleTime is
     * ignored.
     */
    public final long debounceMs;
    public final Handler checkHandler;
    public final ConnectivityManager connectivityManager;
    /**
     * External listeners are kept here so setMode can re-attach them to whichever player becomes
     * active.
     */
    public final ArrayList listeners;
    public final PlaybackStateListener playerListener;
    public final ServiceTask connectionCheck;

    public PlayerWrapper livePlayer;
    public ExoPlayerHolder vodPlayer;
    /**
     * Receives loads, seeks and listeners. It is either livePlayer or vodPlayer, and null until
     * initPlayers or setMode assigns one.
     */
    public ListenerRegistry activePlayer;
    public PlaybackMode mode;
    public String url;
    public String streamTitle;

    /**
     * True from the first stall report until resetState. While set, onStall neither re-captures
     * the position nor calls errorCallback again.
     */
    public boolean stalled;
    /**
     * VOD position captured by the first stall report; 0 for live, and reset to 0 by resetState.
     */
    public long resumePosition;
    public ResumePositionListener progressTask;
    /**
     * Gates errorCallback in onStall; play and playVod turn it off.
     */
    public boolean retryEnabled;
    public long lastToggleTime;
    public FrameLayout container;

    public boolean fullscreen;

    public ConnectionBlock fullscreenListener;
    public ActionTask endedCallback;
    public ActionTask exitCallback;
    public ActionTask errorCallback;

    public NetworkCallbackImpl networkCallback;

    public SessionHandle sessionHandle;

    public PlayerController(MainActivity mainActivity) {
        this.activity = mainActivity;
        this.mainHandler = new Handler(Looper.getMainLooper());
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.dns(HttpConstants.DEFAULT);
        TimeUnit timeUnit = TimeUnit.SECONDS;
        // Allows 15 s to connect and 30 s between reads; the pool keeps up to 5 idle connections
        // alive for 5 minutes.
        builder.connectTimeout(15L, timeUnit);
        builder.readTimeout(30L, timeUnit);
        builder.connectionPool(new ConnectionPool(5, 5L, TimeUnit.MINUTES));
        builder.followRedirects(true);
        builder.followSslRedirects(true);
        this.httpClient = builder.build();
        this.mode = PlaybackMode.LIVE;
        this.heartbeatDelay = 3000L;
        this.retryHandler = new Handler(Looper.getMainLooper());
        this.debounceMs = 3000L;
        this.checkHandler = new Handler(Looper.getMainLooper());
        // The service name is the Context.CONNECTIVITY_SERVICE constant, looked up on the
        // application context.
        Object systemService = mainActivity.getApplicationContext().getSystemService("connectivity");
        connectivityManager = (ConnectivityManager) systemService;
        this.listeners = new ArrayList();
        this.playerListener = new PlaybackStateListener(2, this);
        this.connectionCheck = new ServiceTask(this, 9);
    }

    public final void setMode(PlaybackMode requestedMode) {
        // Requesting the current mode does nothing once a player is active. With no active player
        // the switch still runs, so the target player gets built or shown.
        if (this.mode == requestedMode && this.activePlayer != null) return;

        // resetState detaches progressTask from the current activePlayer, so it must run before
        // activePlayer is replaced.
        resetState();

        // The shared listener and every external listener are detached from the outgoing player
        // here and re-added to the incoming one at the end.
        ListenerRegistry player = this.activePlayer;
        PlaybackStateListener stateListener = this.playerListener;
        if (player != null) {
            player.removeListener(stateListener);
        }

        for (PlayerListener listener : (ArrayList<PlayerListener>) listeners) {
            player = this.activePlayer;
            if (player != null) {
                player.removeListener(listener);
            }
        }

        if (requestedMode == PlaybackMode.LIVE) {
            // Going live fully tears down the VOD player: stop, remove its view from the
            // container, release, drop the reference. A later switch to VOD builds a fresh one.
            ExoPlayerHolder holder = this.vodPlayer;
            if (holder != null) {
                holder.stop();
            }

            holder = this.vodPlayer;
            if (holder != null) {
                PlayerView view = (PlayerView) holder.playerView;
                if (view != null) {
                    FrameLayout c = this.container;
                    if (c != null) {
                        c.removeView(view);
                    }
                }
            }

            holder = this.vodPlayer;
            if (holder != null) {
                holder.release();
            }

            this.vodPlayer = null;

            PlayerWrapper wrapper = this.livePlayer;
            if (wrapper != null) {
                PlayerView view = wrapper.playerView;
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
            }

            this.activePlayer = this.livePlayer;

        } else {
            // Switching to VOD mode
            PlayerWrapper wrapper = this.livePlayer;
            // The live player is only stopped and hidden, not released, so switching back to live
            // reuses it.
            if (wrapper != null) {
                wrapper.stop();
            }

            wrapper = this.livePlayer;
            if (wrapper != null) {
                PlayerView view = wrapper.playerView;
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }

            ExoPlayerHolder existing = this.vodPlayer;
            // A new VOD player is built only when none exists.
            if (existing == null) {
                if (existing != null) {
                    existing.removeListener(stateListener);
                    for (PlayerListener listener : (ArrayList<PlayerListener>) listeners) {
                        existing.removeListener(listener);
                    }
                    existing.stop();

                    PlayerView view = (PlayerView) existing.playerView;
                    FrameLayout c = this.container;
                    if (c != null) {
                        c.removeView(view);
                    }
                    existing.release();
                }

                OkHttpClient httpClient = this.httpClient;
                ExoPlayerHolder holder = new ExoPlayerHolder(0);
                MainActivity activity = this.activity;
                holder.activity = activity;
                holder.httpClient = httpClient;
                holder.listeners = new CopyOnWriteArrayList<>();
                // The data source factory is wrapped in a lazy holder and read immediately below
                // to build the media source factory.
                LazyInit lazyInit = new LazyInit(3, holder);
                Lazy dataSourceFactory = LazyKt.lazy(lazyInit);

                // Keeps between 30 s and 60 s of media buffered. Playback starts after 2.5 s is
                // buffered, or after 5 s following a rebuffer.
                DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                    .setBufferDurationsMs(30000, 60000, 2500, 5000)
                    .build();

                DefaultRenderersFactory config = new DefaultRenderersFactory(activity);
                // Mode 2 is the library's prefer-extension setting, so extension decoders are
                // tried before platform ones. Decoder fallback lets another decoder be tried when
                // one fails to initialise.
                config.setExtensionRendererMode(2);
                config.setEnableDecoderFallback(true);

                ExoPlayer.Builder playerBuilder = new ExoPlayer.Builder(activity, config);
                DataSource.Factory source = (DataSource.Factory) dataSourceFactory.getValue();

                DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(source);

                playerBuilder.setMediaSourceFactory(mediaSourceFactory);

                playerBuilder.setLoadControl(loadControl);

                ExoPlayer exoPlayer = playerBuilder.build();
                exoPlayer.setPlayWhenReady(true);

                exoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);

                holder.player = exoPlayer;

                // The view is inflated without a parent, so its layout params are set explicitly
                // to fill the container.
                View inflated = LayoutInflater.from(activity).inflate(R.layout.exo_surface_player, null);

                PlayerView playerView = (PlayerView) inflated;
                playerView.setLayoutParams(
                    new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                );

                playerView.setPlayer(exoPlayer);
                holder.playerView = playerView;

                PlayerEventListener eventListener = new PlayerEventListener(1, holder);
                exoPlayer.addListener(eventListener);

                FfmpegLibrary.isAvailable();
                FfmpegLibrary.getVersion();

                // If initPlayers has not yet made the container, the view is built but not
                // attached anywhere.
                FrameLayout c = this.container;
                if (c != null) {
                    c.addView((PlayerView) holder.playerView);
                }

                this.vodPlayer = holder;
            }

            ExoPlayerHolder current = this.vodPlayer;
            if (current != null) {
                PlayerView view = (PlayerView) current.playerView;
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
            }

            this.activePlayer = this.vodPlayer;
        }
        // Listeners are attached to the new player before mode is recorded, so the early return at
        // the top only ever sees a finished switch.
        player = this.activePlayer;
        if (player != null) {
            player.addListener(stateListener);
        }

        for (PlayerListener listener : (ArrayList<PlayerListener>) listeners) {
            player = this.activePlayer;
            if (player != null) {
                player.addListener(listener);
            }
        }

        this.mode = requestedMode;
    }

    public final void resumePlayback() {
        String playbackUrl = this.url;

        // Does nothing without a URL; stop clears it.
        if (playbackUrl == null) return;

        ListenerRegistry activePlayer = this.activePlayer;
        Integer playerState = activePlayer != null ? activePlayer.getPlaybackState() : null;

        if ((playerState != null && playerState == 1) || (playerState != null && playerState == 4)) {
            activePlayer = this.activePlayer;
            if (activePlayer != null) {
                activePlayer.stop();
            }
        }

        activePlayer = this.activePlayer;
        if (activePlayer != null) {
            activePlayer.load(playbackUrl);
        }

        // Only a VOD load with a saved position gets a resume listener. For example, a stall at
        // 42000 leaves 42000 here until resetState. Any earlier listener is removed first, so at
        // most one is attached.
        long resumePos = this.resumePosition;

        if (resumePos <= 0 || this.mode != PlaybackMode.VOD)
            return;

        ResumePositionListener existingTask = this.progressTask;
        if (existingTask != null) {
            activePlayer = this.activePlayer;
            if (activePlayer != null) {
                activePlayer.removeListener(existingTask);
            }
        }

        ResumePositionListener task = new ResumePositionListener(this, resumePos);
        this.progressTask = task;

        activePlayer = this.activePlayer;
        if (activePlayer != null) {
            activePlayer.addListener(task);
        }
    }

    public final void exitFullscreen() {
        if (!fullscreen) return;

        fullscreen = false;

        ConnectionBlock listener = fullscreenListener;
        if (listener != null) {
            listener.invoke(false);
        }
    }

    public final long getPosition() {
        // Yields 0 if the query throws, or if the main thread gives no answer within
        // runOnMainThread's wait.
        Object result = runOnMainThread(Long.valueOf(0L), new PlayerQuery(this, 2));
        return ((Number) result).longValue();
    }

    public final long getDuration() {
        Object result = runOnMainThread(Long.valueOf(0L), new PlayerQuery(this, 3));
        return ((Number) result).longValue();
    }

    public final void onStall(boolean immediate) {
        // The debounce applies only to non-immediate reports made before a stall is recorded. For
        // example, with lastToggleTime 10000, a report at 12000 is 2000 ms later, under 3000, so
        // it is ignored; a report at 13500 proceeds. Once stalled, every report reschedules the
        // retry.
        if (!immediate && !stalled) {
            long now = System.currentTimeMillis();
            if (lastToggleTime > 0 && (now - lastToggleTime) < debounceMs) return;
        }

        // Removing all pending callbacks first keeps a single retry queued, so repeated reports
        // keep pushing it later.
        retryHandler.removeCallbacksAndMessages(null);

        // On the first report of a stall, the VOD position is captured and errorCallback is
        // notified if retries are enabled. Exceptions from the callback are swallowed so the retry
        // below is still scheduled.
        if (!stalled) {
            stalled = true;
            resumePosition = (mode == PlaybackMode.VOD) ? getPosition() : 0;

            if (retryEnabled) {
                try {
                    if (errorCallback != null) {
                        errorCallback.invoke();
                    }
                } catch (Exception ignored) {}
            }
        }

        retryHandler.postDelayed(new ServiceTask(this, 2), heartbeatDelay);
    }

    public final void initPlayers() {
        // livePlayer being set means setup already ran, so repeated calls return here.
        if (this.livePlayer != null) {
            return;
        }

        MainActivity activity = this.activity;
        Context appContext = activity.getApplicationContext();

        P2pManager p2pManager = null;
        // A P2P manager is passed only when the application context is the app's own application
        // class; otherwise null is passed.
        if (appContext instanceof ObnoLorApplication) {
            p2pManager = ((ObnoLorApplication) appContext).getP2pManager();
        }

        PlayerWrapper playerWrapper = new PlayerWrapper(activity, httpClient, p2pManager);
        livePlayer = playerWrapper;
        activePlayer = playerWrapper;
        playerWrapper.addListener(playerListener);

        // The container fills its parent. It holds the live view, and setMode adds and removes the
        // VOD view in it.
        FrameLayout frameLayout = new FrameLayout(activity);
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        ));
        frameLayout.addView(livePlayer.playerView);
        container = frameLayout;

        PlayerWrapper live = livePlayer;
        live.playerView.setVisibility(View.VISIBLE);

        // Removing the pending check before reposting keeps one connection check queued, 2 s out.
        Handler handler = checkHandler;
        ServiceTask connectionCheck = this.connectionCheck;
        handler.removeCallbacks(connectionCheck);
        handler.postDelayed(connectionCheck, 2000L);

        // The network callback is registered at most once. If registration throws, the failure is
        // swallowed and the field is reset to null.
        if (networkCallback != null) {
            return;
        }

        NetworkCallbackImpl callback = new NetworkCallbackImpl(1, this);
        networkCallback = callback;

        try {
            NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();

            connectivityManager.registerNetworkCallback(request, callback);
        } catch (Exception e) {
            networkCallback = null;
        }
    }

    public final void play(String streamUrl, String title) {
        // Records the URL and clears state here; the live load itself is posted to run later on
        // the main thread.
        this.url = streamUrl;
        this.streamTitle = title;
        resetState();
        this.retryEnabled = false;

        ServiceTask task = new ServiceTask(this, 23, streamUrl);
        mainHandler.post(task);
    }

    public final Object runOnMainThread(Object defaultValue, Function0 action) {
        // On the main thread the action runs directly, and any exception yields the default.
        if (Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            try {
                return action.invoke();
            } catch (Exception e) {
                return defaultValue;
            }
        }

        // Off the main thread the action is posted and the caller waits at most 300 ms. It then
        // returns whatever the holder contains, which starts as defaultValue (0 for getPosition)
        // unless the posted call has stored a result.
        ObjectRef valueHolder = new ObjectRef();
        valueHolder.element = defaultValue;
        CountDownLatch latch = new CountDownLatch(1);

        MainThreadCall task = new MainThreadCall(valueHolder, action, defaultValue, latch, 0);
        mainHandler.post(task);

        try {
            latch.await(300L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            throw sneakyThrow(e);
        }

        return valueHolder.element;
    }

    public final void removeListener(PlayerListener listener) {
        // Throws NullPointerException for a null listener before anything is removed.
        listener.getClass();
        listeners.remove(listener);

        ListenerRegistry activePlayer = this.activePlayer;
        if (activePlayer != null) {
            activePlayer.removeListener(listener);
        }
    }

    public final void playVod(String streamUrl, String title) {
        this.url = streamUrl;
        this.streamTitle = title;
        resetState();
        this.retryEnabled = false;
        // Unlike play, this switches to VOD (building the player if needed) and loads on the
        // calling thread instead of posting.
        setMode(PlaybackMode.VOD);
        resumePlayback();
    }

    public final void seekToMs(long positionMs) {
        ListenerRegistry player = this.activePlayer;
        if (player != null) {
            player.seekTo(positionMs);
        }
    }

    public final void retry() {
        // resetState zeroes resumePosition, so a retry reloads the URL without attaching a resume
        // listener.
        resetState();
        resumePlayback();
    }

    public final void resetState() {
        // Drops every pending retry and detaches progressTask from the current activePlayer, which
        // is why callers run this before swapping players.
        retryHandler.removeCallbacksAndMessages(null);
        stalled = false;
        resumePosition = 0;

        ResumePositionListener task = progressTask;
        if (task != null) {
            ListenerRegistry activePlayer = this.activePlayer;
            if (activePlayer != null) {
                activePlayer.removeListener(task);
            }
        }
        progressTask = null;
    }

    public final void stop() {
        resetState();
        // The player stop is posted to run later, but url and title are cleared now, so
        // resumePlayback calls in between do nothing.
        ServiceTask task = new ServiceTask(this, 0);
        mainHandler.post(task);
        url = null;
        streamTitle = null;
    }

    public final void toggleFullscreen() {
        // Always flips the flag and notifies, while exitFullscreen notifies only when leaving
        // fullscreen.
        fullscreen = !fullscreen;

        ConnectionBlock listener = fullscreenListener;
        if (listener != null) {
            listener.invoke(fullscreen);
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
