package unnamed

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.widget.FrameLayout

import androidx.media3.decoder.ffmpeg.FfmpegLibrary
import androidx.media3.ui.PlayerView

import com.obnolor.web.MainActivity
import com.obnolor.web.R
import com.alravo.sdk.AlraVo

import java.util.concurrent.CopyOnWriteArrayList

class PlayerWrapper(
    private val activity: MainActivity,
    private val settings: PlayerSettings,
    private val preferences: UserPreferences?
) : ListenerRegistry {

    private val player: StreamPlayer

    private val playerView: PlayerView

    private val seekIncrementMs = 8_000L

    /**
     * Copy-on-write lets listeners be added or removed while the list is being iterated.
     */
    private val listeners = CopyOnWriteArrayList<PlayerListener>()
    private var loaded = false

    private val handler = Handler(Looper.getMainLooper())
    private val pendingRunnable = DispatchRunnable(15, this)

    /**
     * setStreamUrl calls this before loading a new item, so a callback queued on the main looper
     * does not run against it.
     */
    fun removePendingCallback() { handler.removeCallbacks(pendingRunnable) }


    init {
        val dataSourceFactory = CacheProvider(LazyInit(2, this@PlayerWrapper))

        val seekMs = -9_223_372_036_854_775_807L
        val advancedEstimator = BitrateEstimator(
            activity.applicationContext,
            hashMapOf(
                0 to 1_000_000L,
                2 to seekMs,
                3 to seekMs,
                4 to seekMs,
                5 to seekMs,
                10 to seekMs,
                9 to seekMs,
                7 to seekMs
            )
        )

        val renderersFactory = PlayerBuilderConfig(1, activity).apply {
            this.rendererMode = 2
            this.decoderFallback = true
        }

        // The builder is configured field by field; each step checks that it has not been built yet.
        val playerBuilder = PlayerBuilder(activity, renderersFactory)
        val mediaSourceFactory = SourceFactory(dataSourceFactory.value as StreamSource)
        StateChecks.checkState(!playerBuilder.buildCalled)
        playerBuilder.mediaSourceFactorySupplier = FixedSupplier(3, mediaSourceFactory)
        StateChecks.checkState(!playerBuilder.buildCalled)
        playerBuilder.bandwidthMeterSupplier = FixedSupplier(2, advancedEstimator)
        StateChecks.checkState(!playerBuilder.buildCalled)
        playerBuilder.buildCalled = true

        val built = StreamPlayer(playerBuilder)

        built.playWhenReady = true
        built.verifyApplicationThread()
        built.videoScalingMode = 1
        built.sendRendererMessage(2, 4, 1)
        player = built

        val playerInflater = LayoutInflater.from(activity)
        val inflatedView = playerInflater.inflate(R.layout.exo_texture_player, null) as PlayerView
        // -1 is MATCH_PARENT for both dimensions, so the view fills its FrameLayout.
        inflatedView.layoutParams = FrameLayout.LayoutParams(-1, -1)
        inflatedView.player = player
        this.playerView = inflatedView


        val playerListener = PlayerEventListener(0, this)

        player.listeners.add(playerListener)
        preferences?.attach(player)

        FfmpegLibrary.isAvailable()
        FfmpegLibrary.getVersion()
    }


    /**
     * Playback state 4 is ended, and 2 (used by isBuffering) is buffering.
     */
    override fun isEnded(): Boolean = player.getPlaybackState() == 4
    override fun addListener(listener: PlayerListener) { listeners.add(listener) }
    override fun setResizeMode(mode: Int) { playerView.resizeMode = mode }
    override fun seekTo(positionMs: Long) { player.seekTo(positionMs) }
    override fun getDuration(): Long = player.getDuration()


    override fun setStreamUrl(url: String) {
        // If P2P is enabled, let the P2P engine rewrite HLS URLs
        var p2pUrl = url
        // The P2P rewrite runs only when preferences exist and p2pEnabled is true. Any exception
        // leaves p2pUrl as the original url.
        if (preferences != null && preferences.p2pEnabled.current() as Boolean) {
            try {
                val host = Uri.parse(url).path.orEmpty()
                // Only the path is checked, so a query string after ".m3u8" does not hide an HLS
                // stream.
                val isHls = host.endsWith(".m3u8", ignoreCase = true)
                if (isHls) {
                    // Falls back to the full url when there is no last path segment or the
                    // conversion throws or returns null.
                    val channelId = try {
                        Uri.parse(url).pathSegments?.lastOrNull()?.toChannelId()
                    } catch (_: Throwable) { null } ?: url
                    try {
                        val engine = AlraVo.getInstance()
                        if (engine != null) {
                            val parsed = engine.parseStreamUrl(url, channelId)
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
        val pbState = currentItem?.localConfiguration?.uri?.toString()
        // The current item is compared with the rewritten URL, because that is the URL it was
        // loaded from.
        val sameUrl = (pbState == p2pUrl)

        unit.verifyApplicationThread()

        val isIdle = unit.playbackInfo.playbackError != null
        // The stream is reloaded when the URL changed or the player holds a playback error.
        // Otherwise the current item only resumes.
        if (!sameUrl || isIdle) {
            loaded = false
            removePendingCallback()
            unit.setMediaItem(PlaybackItem.fromUri(p2pUrl))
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
            verifyApplicationThread()
            stopInternal(null)
            // stop also clears captions and the media items, then detaches preferences.
            currentCaptions = CaptionGroup(ImmutableItemList.EMPTY)
            clearMediaItems()
        }
        preferences?.detach()
    }

}
