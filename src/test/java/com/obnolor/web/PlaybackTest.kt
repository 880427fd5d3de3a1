/*
 * Robolectric tests of playback through MainActivity. A StreamOrigin serves the live playlists and
 * VOD files, an ImageHost serves logos and a PageHost serves the page. Setup registers a
 * pass-through AAC decoder, binds Room's invalidation service, launches the activity and waits for
 * the page load. Tests call the bridge through js on a separate thread, press keys through the
 * activity, and advance the app's clock with run or settle, which alternate looper steps with
 * short real sleeps so the player's own threads keep up.
 */
package com.obnolor.web

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.MediaFormat
import android.net.ConnectivityManager
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.room.MultiInstanceInvalidationService
import com.alravo.sdk.AlraVo
import com.obnolor.web.db.AppDatabase
import com.obnolor.web.db.EpgEntity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import streamhost.StreamOrigin
import unnamed.MediaCache
import unnamed.NetworkCallbackImpl
import webhost.ImageHost
import webhost.PageHost
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Locale
import kotlin.math.abs

/**
 * The player jobs driven as a user would: the page starts playback through the bridge, keys go
 * through the activity. Streams come from the stub origin. The host has no codecs: the device's
 * AAC decoder is stood in for by one that hands its input on (the live streams' audio); the VOD
 * files are G.711, which no decoder here takes, so their position follows the clock.
 */
@RunWith(RobolectricTestRunner::class)
class PlaybackTest {
    /**
     * All set in start for every test; the origin, image and page hosts each take a free port.
     */
    private lateinit var origin: StreamOrigin
    private lateinit var images: ImageHost
    private lateinit var page: PageHost
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity

    @Before
    @OptIn(androidx.room.ExperimentalRoomApi::class)
    fun start() {
        hostOnline()
        // Resets the media cache singleton so each test builds its own cache.
        MediaCache::class.java.getDeclaredField("factory").get(null).let { factory ->
            factory.javaClass.getDeclaredField("instance").apply { isAccessible = true }.set(factory, null)
        }
        // A mono 44.1 kHz AAC format, so a decoder is available for the live streams' audio.
        val aac = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1)
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("device.aac.decoder").setIsEncoder(false)
            .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(aac).setIsEncoder(false).build()).build())
        // Input and output buffers of 1024 and 4096 bytes; each input buffer is copied straight to
        // the output.
        ShadowMediaCodec.addDecoder("device.aac.decoder", ShadowMediaCodec.CodecConfig(1024, 4096) { input, output -> output.put(input) })
        origin = StreamOrigin(0)
        images = ImageHost(0)
        page = PageHost(0, images.url("/logo.png"))
        System.setProperty("page.url", page.pageUrl())
        // Room's multi-instance invalidation binds its service; Robolectric hands it the real binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
            ComponentName(RuntimeEnvironment.getApplication(), MultiInstanceInvalidationService::class.java),
            Robolectric.setupService(MultiInstanceInvalidationService::class.java).onBind(Intent()))
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        settle { shadowOf(activity.webView).lastLoadedUrl != null }
    }

    @After
    fun stop() {
        if (!activity.isDestroyed) controller.pause().stop().destroy()
        origin.stop()
        page.stop()
        images.stop()
        System.clearProperty("page.url")
    }

    /** Runs the app for ms of its clock, in steps that give the player's threads time to work. */
    private fun run(ms: Long) {
        // One 50 ms looper step for every 50 ms asked, so run(1100) takes 22 steps; any remainder
        // under 50 ms is dropped.
        for (i in 0 until ms / 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // 3 ms of real time per step lets the player's playback thread keep pace with the
            // looper clock.
            Thread.sleep(3)
        }
    }

    private fun settle(check: () -> Boolean) {
        // A 20 s real-time limit; each round also moves the looper clock 50 ms, so waiting here
        // advances the app's timers as well.
        val end = System.nanoTime() + 20_000_000_000L
        while (!check()) {
            assertTrue("timed out", System.nanoTime() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    private fun press(keyCode: Int) {
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The page's calls arrive on the WebView's own thread, as on a device. */
    private fun js(call: unnamed.WebBridge.() -> Unit) {
        // While the call runs on its own thread, the main looper keeps turning so any work it
        // hands to the main thread proceeds; one last idle after it ends runs what it posted last.
        val thread = Thread { activity.webBridge.call() }
        thread.start()
        while (thread.isAlive) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(2)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The players exist only after playback starts and !! throws before then, so the waits check
     * vodPlayer first.
     */
    private val vod: ExoPlayer get() = activity.playerManager.vodPlayer!!.player
    private val live: ExoPlayer get() = activity.playerManager.livePlayer!!.player
    /**
     * Reads "null" when no media item is set.
     */
    private fun uri(player: ExoPlayer) = player.currentMediaItem?.localConfiguration?.uri.toString()
    private fun script() = shadowOf(activity.webView).lastEvaluatedJavascript ?: ""
    /**
     * 1500 ms of slack, since positions follow the clock only as the player threads catch up.
     */
    private fun near(expected: Long, actual: Long) = assertTrue("$actual is not near $expected", abs(expected - actual) < 1500)

    @Test
    fun liveChannelShowsItsPanelBrowsesZapsAndCloses() {
        val clock = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US)
        // The current show runs from 30 s before now to 30 s after, so it is half over and the
        // progress bar reads near 500.
        val now = System.currentTimeMillis()
        runBlocking {
            AppDatabase.getInstance(activity).epgDao().insertAll(listOf(
                EpgEntity(channelId = "ch1.tv", title = "Jornal", description = null, startTime = clock.format(now - 30_000), endTime = clock.format(now + 30_000)),
                EpgEntity(channelId = "ch1.tv", title = "Novela", description = null, startTime = clock.format(now + 30_000), endTime = clock.format(now + 90_000))))
        }
        val url1 = origin.url("/live/ch1.m3u8")
        val url2 = origin.url("/live/ch2.m3u8")
        val channels = """[{"name":"Canal 1","url":"$url1","logoUrl":"${images.url("/logo1.png")}","epgChannelId":"ch1.tv"},
            {"name":"Canal 2","url":"$url2","logoUrl":"${images.url("/logo2.png")}","epgChannelId":"ch2.tv"}]"""
        // With P2P on (the page's initP2p), the player reads each channel through the SDK's local proxy.
        js { initP2p() }
        js { playChannel(url1, "Canal 1") }
        js { enterFullscreenWithChannels(channels, 0) }
        settle { live.isPlaying }
        // With P2P on, the player's address is the SDK's proxied form of the channel URL, and the
        // origin still sees the playlist request.
        assertEquals(AlraVo.getInstance()!!.parseStreamUrl(url1, "ch1"), uri(live))
        assertTrue(origin.requests().contains("/live/ch1.m3u8"))

        // Center while fullscreen opens the panel for the playing channel and loads its logo and
        // EPG.
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(View.VISIBLE, activity.overlayLayout!!.visibility)
        assertEquals("Canal 1", activity.channelName!!.text.toString())
        settle { activity.channelLogo!!.drawable != null && activity.epgNowText!!.text.toString() == "Jornal" }
        assertEquals(1, images.requests("/logo1.png"))
        assertEquals("Novela", activity.epgNextText!!.text.toString())
        assertTrue(activity.epgTimeText!!.text.matches(Regex("\\d\\d:\\d\\d - \\d\\d:\\d\\d")))
        settle { activity.epgProgress!!.progress in 400..600 }
        // Refreshed every second while shown.
        activity.epgProgress!!.progress = 0
        run(1100)
        assertTrue(activity.epgProgress!!.progress in 400..600)

        // Down browses the panel to the next channel without switching playback, and its logo is
        // fetched once.
        press(KeyEvent.KEYCODE_DPAD_DOWN)
        assertEquals("Canal 2", activity.channelName!!.text.toString())
        settle { images.requests("/logo2.png") == 1 }
        // Center on the browsed channel zaps to it and tells the page its index through _onZap.
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        settle { uri(live).contains("/live/ch2.m3u8?") }
        assertEquals(AlraVo.getInstance()!!.parseStreamUrl(url2, "ch2"), uri(live))
        assertEquals(1, activity.currentChannelIndex)
        assertTrue(script().contains("_onZap(1)"))

        press(KeyEvent.KEYCODE_DPAD_UP)
        assertEquals("Canal 1", activity.channelName!!.text.toString())
        // The first Back drops the browsing and returns the panel to the playing channel; the
        // second hides the panel while staying fullscreen; the third leaves fullscreen.
        press(KeyEvent.KEYCODE_BACK)
        assertEquals(-1, activity.selectedChannelIndex)
        assertEquals("Canal 2", activity.channelName!!.text.toString())
        press(KeyEvent.KEYCODE_BACK)
        assertFalse(activity.overlayShown)
        assertTrue(activity.playerManager.fullscreen)
        press(KeyEvent.KEYCODE_BACK)
        assertFalse(activity.playerManager.fullscreen)
        // Lets the exit finish; the last script the page got carries both calls.
        run(600)
        assertEquals(null, activity.focusTarget)
        assertTrue(script().contains("_onExitFullscreen") && script().contains("_checkSyncAge"))
    }

    private fun playVod(url: String, contentId: String, title: String, startMs: Long, previous: Boolean, next: Boolean) {
        // The type is series for content ids starting with series, otherwise vod.
        js { setPlaybackInfo(contentId, "", title, if (contentId.startsWith("series")) "series" else "vod") }
        js { setEpisodeNav(previous, next) }
        js { playFullscreen(url, title, startMs) }
        settle { activity.playerManager.vodPlayer != null && vod.isPlaying }
    }

    @Test
    fun vodStartsAtItsPositionAndTheControlsPlayPauseSeekAndHide() {
        playVod(origin.url("/vod/film-600s.wav"), "vod:7", "Filme", 30_000, false, false)
        near(30_000, vod.currentPosition)
        assertEquals(View.VISIBLE, activity.topBar!!.visibility)
        assertEquals("Filme", activity.titleText!!.text.toString())

        // Center pauses; each Right then moves the seek target 10 s, 30 s for three presses, and
        // the time text shows it at once.
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertFalse(vod.playWhenReady)
        val paused = vod.currentPosition
        press(KeyEvent.KEYCODE_DPAD_RIGHT)
        press(KeyEvent.KEYCODE_DPAD_RIGHT)
        press(KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals(MainActivity.formatDuration(paused + 30_000), activity.currentTimeText!!.text.toString())
        // 300 ms after the last press nothing is committed; by 500 ms the seek has landed.
        run(300)
        assertEquals(paused, vod.currentPosition)
        run(200)
        near(paused + 30_000, vod.currentPosition)

        // Progress 500 from the user on a 600 s file seeks to 300 000 ms, because the bar spans 0
        // to 1000.
        shadowOf(activity.seekBar!!).onSeekBarChangeListener.onProgressChanged(activity.seekBar, 500, true)
        near(300_000, vod.currentPosition)
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(vod.playWhenReady)
        // The controls are still up after 4 s and gone by 5.2 s.
        run(4000)
        assertEquals(View.VISIBLE, activity.topBar!!.visibility)
        run(1200)
        assertEquals(View.GONE, activity.topBar!!.visibility)

        // With the controls hidden, the first Back only shows them; the second leaves fullscreen.
        press(KeyEvent.KEYCODE_BACK)
        assertEquals(View.VISIBLE, activity.topBar!!.visibility)
        press(KeyEvent.KEYCODE_BACK)
        assertFalse(activity.playerManager.fullscreen)
        settle { script().contains("_onExitFullscreen") }
    }

    @Test
    fun zoomIsRememberedPerSeriesAndTheEpisodeButtonsReachThePage() {
        playVod(origin.url("/vod/ep1-600s.wav"), "series:5:1", "Serie T1E1", 0, true, true)
        // Up then Right lands on control 4; Center there sets zoom mode 4, which PlayerView takes
        // as RESIZE_MODE_ZOOM, stored under the series key series:5 rather than under the
        // episode's key.
        press(KeyEvent.KEYCODE_DPAD_UP)
        press(KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals(4, activity.focusedControl)
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(4, activity.zoomMode)
        assertEquals(4, (activity.playerManager.vodPlayer!!.playerView as PlayerView).resizeMode)
        assertEquals(4, activity.getSharedPreferences("vod-zoom", 0).getInt("series:5", 0))

        // Two Downs reach control 2, the previous-episode button; Right then moves to the
        // next-episode one, which the page hears as _onPlaybackEnded.
        press(KeyEvent.KEYCODE_DPAD_DOWN)
        press(KeyEvent.KEYCODE_DPAD_DOWN)
        assertEquals(2, activity.focusedControl)
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(script().contains("_onPrevEpisode"))
        press(KeyEvent.KEYCODE_DPAD_RIGHT)
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(script().contains("_onPlaybackEnded"))

        // The page answers with the next episode; after the player closes and opens again, the
        // series' zoom comes back.
        js { switchMedia(origin.url("/vod/ep2-600s.wav"), "Serie T1E2", "series:5:2", "2", "series") }
        settle { uri(vod).endsWith("ep2-600s.wav") && vod.isPlaying }
        assertTrue(vod.currentPosition < 2000)
        assertEquals("Serie T1E2", activity.titleText!!.text.toString())
        press(KeyEvent.KEYCODE_BACK)
        assertFalse(activity.playerManager.fullscreen)
        run(100)
        // Reopened from scratch, the player gets its zoom back from the stored series key.
        playVod(origin.url("/vod/ep2-600s.wav"), "series:5:2", "Serie T1E2", 0, true, false)
        assertEquals(4, activity.zoomMode)
        assertEquals(4, (activity.playerManager.vodPlayer!!.playerView as PlayerView).resizeMode)
    }

    @Test
    fun nextEpisodeCountdownShowsInTheLastMinuteBackDismissesItAndTheEndReachesThePage() {
        // A 90 s episode started at 20 s: when the controls hide the countdown is still off, and
        // it appears with 58 to 60 s left.
        playVod(origin.url("/vod/ep1-90s.wav"), "series:5:1", "Serie T1E1", 20_000, false, true)
        settle { !activity.controlsVisible }
        assertFalse(activity.nextEpisodeShowing)
        settle { activity.nextEpisodeShowing }
        val remaining = vod.duration - vod.currentPosition
        assertTrue("$remaining", remaining in 58_000..60_000)
        // The text follows the progress ticks, so by now it may already count 59.
        val shown = activity.nextEpisodeView!!.text.toString()
        assertTrue(shown, (59..60).any { shown == activity.getString(R.string.next_episode_countdown_fmt, it) })
        assertEquals(View.VISIBLE, activity.nextEpisodeView!!.visibility)

        // Back dismisses the countdown and stays in fullscreen; it does not come back in the next
        // 2 s.
        press(KeyEvent.KEYCODE_BACK)
        assertEquals(View.GONE, activity.nextEpisodeView!!.visibility)
        run(2000)
        assertFalse(activity.nextEpisodeShowing)
        assertTrue(activity.playerManager.fullscreen)
        // Playing on to the end sends _onPlaybackEnded to the page.
        settle { vod.playbackState == Player.STATE_ENDED }
        settle { script().contains("_onPlaybackEnded") }
    }

    @Test
    fun progressIsSavedEveryTenSecondsAndOnExitAndContinueWatchingFindsIt() {
        playVod(origin.url("/vod/film-600s.wav"), "vod:7", "Filme", 0, false, false)
        val dao = AppDatabase.getInstance(activity).watchProgressDao()
        // 10.2 s of clock passes the first ten-second save, so the row holds about 10 000 ms.
        run(10_200)
        settle { runBlocking { dao.get("vod:7") } != null }
        val saved = runBlocking { dao.get("vod:7") }!!
        assertEquals("vod", saved.type)
        assertEquals("Filme", saved.name)
        near(10_000, saved.position)
        // The bridge lists the saved row in this category as streamId 7.
        assertTrue(activity.webBridge.getVodPaged("Assistindo", 100, 0).contains("\"streamId\":7"))

        // The controls are hidden by now, so the first Back shows them and the second exits, which
        // saves again past 12 s.
        run(3000)
        press(KeyEvent.KEYCODE_BACK)
        press(KeyEvent.KEYCODE_BACK)
        assertFalse(activity.playerManager.fullscreen)
        settle { runBlocking { dao.get("vod:7") }!!.position > 12_000 }
    }

    /**
     * Picks the player manager's callback, the one the activity tests skip.
     */
    private fun networkCallback(): NetworkCallbackImpl {
        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return shadowOf(connectivity).networkCallbacks.single { it === activity.playerManager.networkCallback } as NetworkCallbackImpl
    }

    @Test
    fun aStallAfterTheDebounceReconnectsAtTheStoredPositionWhenTheNetworkReturns() {
        origin.setDown(true)
        val url = origin.url("/vod/film-600s.wav")
        js { setPlaybackInfo("vod:8", "", "Filme", "vod") }
        js { playFullscreen(url, "Filme", 30_000) }
        settle { activity.playerManager.vodPlayer != null && vod.playbackState == Player.STATE_BUFFERING }
        // 1 s of buffering is still within the debounce, so nothing has stalled yet; the stall
        // that follows keeps the start position of 30 000 and shows no overlay.
        run(1000)
        assertFalse(activity.playerManager.stalled)
        settle { activity.playerManager.stalled }
        assertEquals(30_000L, activity.playerManager.resumePosition)
        assertFalse(activity.errorShown)

        // Only the network's return can restart it now.
        origin.setDown(false)
        activity.playerManager.retryHandler.removeCallbacksAndMessages(null)
        // Counted so that a new request proves the network callback reloaded the stream.
        val before = origin.requests().size
        networkCallback().onAvailable(activity.getSystemService(ConnectivityManager::class.java)!!.activeNetwork!!)
        settle { vod.isPlaying }
        assertTrue(origin.requests().size > before)
        assertFalse(activity.playerManager.stalled)
        near(30_000, vod.currentPosition)
    }

    @Test
    fun aPlaybackErrorShowsTheOverlayAndEnterReplaysTheStream() {
        val url = origin.url("/live/ch1.m3u8")
        js { playChannel(url, "Canal 1") }
        settle { live.isPlaying }
        // Taking the origin down mid-stream makes playback fail and shows the server error.
        origin.setDown(true)
        settle { activity.errorShown }
        assertTrue(activity.playbackFailed)
        assertEquals(activity.getString(R.string.web_error_server), activity.errorTitle!!.text.toString())

        origin.setDown(false)
        // Pending automatic retries are dropped, so the Enter press is what replays the stream.
        activity.playerManager.retryHandler.removeCallbacksAndMessages(null)
        press(KeyEvent.KEYCODE_ENTER)
        settle { !activity.errorShown && !activity.retryInProgress }
        assertFalse(activity.playbackFailed)
        settle { live.isPlaying }
    }

    @Test
    fun audioAndSubtitleTracksAreListedAndSelectedAndANegativeIndexTurnsSubtitlesOff() {
        js { setPlaybackInfo("vod:9", "", "Filme", "vod") }
        js { playFullscreen(origin.url("/vod/dual.mkv"), "Filme", 0) }
        // Waits until the player has read the file's three track groups.
        settle { activity.playerManager.vodPlayer != null && vod.currentTracks.groups.size == 3 }
        var answer = ""
        // Calls the bridge on its own thread and parses the JSON array it returns into objects.
        val tracks = { audio: Boolean ->
            js { answer = if (audio) getAudioTracks() else getSubtitleTracks() }
            org.json.JSONArray(answer).let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
        }
        val audio = tracks(true)
        assertEquals(listOf(0, 1), audio.map { it.getInt("index") })
        assertEquals(listOf("pt", "en"), audio.map { it.getString("language") })
        assertEquals(listOf("Portugues", "English"), audio.map { it.getString("label") })
        assertEquals(listOf(true, false), audio.map { it.getBoolean("selected") })
        // The first audio track starts selected; selecting index 1 moves the flag to the second.
        js { selectAudioTrack(1) }
        settle { tracks(true).map { it.getBoolean("selected") } == listOf(false, true) }

        // One subtitle track, off at first; index 0 turns it on and -1 turns it off.
        assertEquals("Legendas", tracks(false).single().getString("label"))
        assertFalse(tracks(false).single().getBoolean("selected"))
        js { selectSubtitleTrack(0) }
        settle { tracks(false).single().getBoolean("selected") }
        js { selectSubtitleTrack(-1) }
        settle { !tracks(false).single().getBoolean("selected") }
    }

    @Test
    fun keySeekingIsClampedToTheMediaAndCommittedOnce400MsAfterTheLastPress() {
        playVod(origin.url("/vod/film-600s.wav"), "vod:7", "Filme", 5_000, false, false)
        // Paused at 5 s, a Left asks for -5 s, which is clamped to 0; the second Left stays at 0.
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        press(KeyEvent.KEYCODE_DPAD_LEFT)
        run(300)
        press(KeyEvent.KEYCODE_DPAD_LEFT)
        assertEquals(0L, activity.seekPosition)
        assertEquals("0:00", activity.currentTimeText!!.text.toString())
        // The second press restarted the 400 ms wait: 300 ms after it nothing is committed, and
        // 450 ms after it the seek to 0 has landed.
        run(300)
        assertTrue(vod.currentPosition > 4_000)
        run(150)
        assertFalse(activity.seeking)
        assertTrue(vod.currentPosition < 500)

        // 990 on the 0 to 1000 bar is 594 000 ms; three Rights would give 624 000, which is
        // clamped to the 600 000 ms length with the bar full.
        shadowOf(activity.seekBar!!).onSeekBarChangeListener.onProgressChanged(activity.seekBar, 990, true)
        repeat(3) { press(KeyEvent.KEYCODE_DPAD_RIGHT) }
        assertEquals(600_000L, activity.seekPosition)
        assertEquals(1000, activity.seekBar!!.progress)
    }

    @Test
    fun theCountdownShowsForOneMsToOneMinuteLeftInWholeSecondsRoundedUp() {
        playVod(origin.url("/vod/ep1-600s.wav"), "series:5:1", "Serie T1E1", 0, false, true)
        // The controls are hidden first, because showing them hides the countdown.
        activity.hideControls()
        val text = { activity.nextEpisodeView!!.text.toString() }
        // The arguments are position, then duration; with 60 001 ms left it is still too early.
        activity.updateNextEpisodeCountdown(0, 60_001)
        assertFalse(activity.nextEpisodeShowing)
        // The remaining time rounds up to whole seconds: 59 001 ms shows 60, 1 500 shows 2 and 1
        // shows 1.
        for ((remaining, seconds) in listOf(60_000L to 60, 59_001L to 60, 1_500L to 2, 1L to 1)) {
            activity.updateNextEpisodeCountdown(100_000 - remaining, 100_000)
            assertTrue(activity.nextEpisodeShowing)
            assertEquals(activity.getString(R.string.next_episode_countdown_fmt, seconds), text())
        }
        activity.updateNextEpisodeCountdown(100_000, 100_000)
        assertFalse(activity.nextEpisodeShowing)
        // With 30 s left the countdown would show, but showing the controls keeps it hidden.
        activity.updateNextEpisodeCountdown(70_000, 100_000)
        activity.showControls()
        assertFalse(activity.nextEpisodeShowing)
    }

    @Test
    fun zoomKeysOfSeriesEpisodesShareTheSeriesKey() {
        // An episode key keeps only series and its id; other keys, including an empty one, pass
        // through unchanged.
        assertEquals("series:5", MainActivity.normalizeContentKey("series:5:12"))
        assertEquals("series:5", MainActivity.normalizeContentKey("series:5"))
        assertEquals("vod:7", MainActivity.normalizeContentKey("vod:7"))
        assertEquals("", MainActivity.normalizeContentKey(""))
    }

    @Test
    fun aRetryInProgressHoldsOffAnotherUntilItEnds() {
        activity.playbackFailed = true
        activity.showError("server")
        activity.retryInProgress = true
        // Enter is ignored while the marked retry runs, so 200 ms later the overlay is still up.
        press(KeyEvent.KEYCODE_ENTER)
        run(200)
        assertTrue(activity.errorShown)
        // Once the flag is cleared, the overlay's retry button replays the stream and clears the
        // failure.
        activity.retryInProgress = false
        (activity.errorOverlay!!.getChildAt(0) as android.view.ViewGroup).getChildAt(3).performClick()
        settle { !activity.errorShown && !activity.retryInProgress }
        assertFalse(activity.playbackFailed)
    }
}
