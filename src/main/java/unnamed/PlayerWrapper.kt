/*
 * Wraps a media3 ExoPlayer and its PlayerView for the activity, with an optional P2P manager that
 * is attached to the player on construction and may rewrite HLS URLs. Construction runs in a fixed
 * order: data source factory, bandwidth meter and renderers, then the player, then the inflated
 * view bound to it, then a PlayerEventListener. setStreamUrl prepares a new media item only when
 * the URL changes or the player holds an error. A main-thread handler keeps at most one delayed
 * DispatchRunnable queued as a watchdog.
 */
package unnamed

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout

import androidx.media3.common.MediaItem
import androidx.media3.datasource.DataSource
import androidx.media3.decoder.ffmpeg.FfmpegLibrary
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import androidx.media3.ui.PlayerView

import com.obnolor.web.MainActivity
import com.obnolor.web.R
import com.alravo.sdk.AlraVo

import java.util.concurrent.CopyOnWriteArrayList

import okhttp3.OkHttpClient

class PlayerWrapper(
    private val activity: MainActivity,
    val httpClient: OkHttpClient,
    private val p2pManager: P2pManager?
) : ListenerRegistry {

    @JvmField val player: ExoPlayer

    @JvmField val playerView: PlayerView

    @JvmField val seekIncrementMs = 8_000L

    /**
     * Copy-on-write, so listeners can be added or removed while the list is being iterated; each
     * iteration works on a snapshot.
     */
    val listeners = CopyOnWriteArrayList<PlayerListener>()
    @JvmField var loaded = false

    /**
     * Bound to the main looper, so the watchdog runnable always runs on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * One runnable instance is reused, which lets removeCallbacks cancel it by identity.
     */
    private val pendingRunnable = DispatchRunnable(15, this)

    fun removePendingCallback() { handler.removeCallbacks(pendingRunnable) }

    /** The black-video watchdog: once ready, it reports seekIncrementMs later unless a first frame came. */
    fun postPendingCallback() {
        // Clearing first keeps at most one watchdog queued; posting the same runnable twice would
        // otherwise run it twice.
        removePendingCallback()
        handler.postDelayed(pendingRunnable, seekIncrementMs)
    }

    /** A session attached to the player, if any; let go of at teardown. */
    @JvmField var session: PlayerSession? = null

    fun detach() { p2pManager?.detach() }


    init {
        // Declared lazy, but its value is read when the media source factory is built below, so
        // the factory is created during construction anyway.
        val dataSourceFactory = lazy(LazyInit(2, this@PlayerWrapper))

        val seekMs = -9_223_372_036_854_775_807L
        // Only key 0 gets a concrete initial estimate of 1,000,000; every other listed key gets
        // seekMs.
        val advancedEstimator = DefaultBandwidthMeter.Builder(activity.applicationContext).apply {
            hashMapOf(
                0 to 1_000_000L,
                2 to seekMs,
                3 to seekMs,
                4 to seekMs,
                5 to seekMs,
                10 to seekMs,
                9 to seekMs,
                7 to seekMs
            ).forEach { (type, estimate) -> setInitialBitrateEstimate(type, estimate) }
        }.build()

        val renderersFactory = DefaultRenderersFactory(activity).apply {
            setExtensionRendererMode(2)
            setEnableDecoderFallback(true)
        }

        // The builder gets the media source factory and the bandwidth meter, then builds the player.
        val playerBuilder = ExoPlayer.Builder(activity, renderersFactory)
        // If the lazy value is not a DataSource.Factory, the cast throws and construction fails.
        val mediaSourceFactory = DefaultMediaSourceFactory(dataSourceFactory.value as DataSource.Factory)
        playerBuilder.setMediaSourceFactory(mediaSourceFactory)
        playerBuilder.setBandwidthMeter(advancedEstimator)

        val built = playerBuilder.build()

        // playWhenReady is on from the start, so any media prepared later starts as soon as it is
        // ready.
        built.playWhenReady = true
        built.videoScalingMode = 1
        player = built

        val playerInflater = LayoutInflater.from(activity)
        // Inflated with a null parent, so the layout params are set by hand on the next line.
        val inflatedView = playerInflater.inflate(R.layout.exo_texture_player, null) as PlayerView
        inflatedView.layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        // The view is bound to the already built player, which is why player is assigned before
        // the view is set up.
        inflatedView.player = player
        this.playerView = inflatedView


        val playerListener = PlayerEventListener(0, this)

        player.addListener(playerListener)
        p2pManager?.attach(player)

        FfmpegLibrary.isAvailable()
        FfmpegLibrary.getVersion()
    }


    override fun isEnded(): Boolean = player.getPlaybackState() == 4
    override fun addListener(listener: PlayerListener) { listeners.add(listener) }
    override fun setResizeMode(mode: Int) { playerView.resizeMode = mode }
    override fun seekTo(positionMs: Long) { player.seekTo(positionMs) }
    override fun getDuration(): Long = player.getDuration()


    override fun setStreamUrl(url: String) {
        // If P2P is enabled, let the P2P engine rewrite HLS URLs
        var p2pUrl = url
        // The P2P rewrite runs only when p2pManager exists and p2pEnabled is true. Any exception
        // leaves p2pUrl as the original url.
        if (p2pManager != null && p2pManager.p2pEnabled.current() as Boolean) {
            try {
                val host = Uri.parse(url).path.orEmpty()
                val isHls = host.endsWith(".m3u8", ignoreCase = true)
                if (isHls) {
                    // Falls back to the full URL when there are no path segments, the conversion
                    // yields null or it throws.
                    val channelId = try {
                        Uri.parse(url).pathSegments?.lastOrNull()?.toChannelId()
                    } catch (_: Throwable) { null } ?: url
                    try {
                        val engine = AlraVo.getInstance()
                        if (engine != null) {
                            val parsed = engine.parseStreamUrl(url, channelId)
                            // A null result from the engine keeps the original URL.
                            if (parsed != null) {
                                p2pUrl = parsed
                            }
                        }
                    } catch (_: Throwable) { }
                }
            } catch (_: Throwable) { }
        }

        val currentItem = player.getCurrentMediaItem()
        val unit = player
        // Compared against the URL after any rewrite, so a stream already loaded through P2P
        // counts as the same.
        val pbState = currentItem?.localConfiguration?.uri?.toString()
        val sameUrl = (pbState == p2pUrl)

        val isIdle = unit.playerError != null
        // A new URL, or the same URL after a player error, resets loaded, cancels the watchdog and
        // prepares from scratch; otherwise the current item just keeps or resumes playing.
        if (!sameUrl || isIdle) {
            loaded = false
            removePendingCallback()
            unit.setMediaItem(MediaItem.fromUri(p2pUrl))
            unit.prepare()
            unit.playWhenReady = true
            return
        }

        unit.playWhenReady = true
    }


    override fun getCurrentPosition(): Long = player.getCurrentPosition()
    override fun getPlaybackState(): Int = player.getPlaybackState()
    override fun isPlaying(): Boolean = player.isPlaying()
    override fun removeListener(listener: PlayerListener) { listeners.remove(listener) }
    override fun isBuffering(): Boolean = player.getPlaybackState() == 2


    override fun getBufferedPosition(): Long = player.getBufferedPosition()

    override fun pause() { player.playWhenReady = false }

    override fun resume() { player.playWhenReady = true }


    override fun stop() {
        with(player) {
            // stop also clears captions; the media items go, then p2pManager is detached.
            stop()
            // With no current item left, the next setStreamUrl always reloads, even for the same
            // URL.
            clearMediaItems()
        }
        p2pManager?.detach()
    }

}
