/*
 * Plays a 60 s WAV from the stub stream origin through a PlayerWrapper and advances the main
 * looper until the player is READY. It then checks that no Sentry event exists 7.5 s later and
 * exactly one exists after 8.5 s, which brackets the 8000 ms threshold. Sentry is set up so that
 * beforeSend collects each event into events and returns null, so nothing goes to the DSN.
 */
package unnamed

import android.app.Application
import android.os.Looper
import androidx.media3.common.Player
import com.obnolor.web.MainActivity
import io.sentry.Sentry
import io.sentry.SentryEvent
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import streamhost.StreamOrigin
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** PlayerWrapper's watchdog (DispatchRunnable kind 15): a stream ready without a frame is reported to Sentry. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BlackVideoWatchdogTest {
    private val origin = StreamOrigin(0)
    private val events = CopyOnWriteArrayList<SentryEvent>()

    @After
    fun stop() {
        Sentry.close()
        origin.stop()
    }

    private fun run(ms: Long) {
        // Runs ms / 50 rounds of 50 ms looper time, each followed by a 3 ms real sleep for
        // background loading threads; less than 50 ms runs nothing.
        for (i in 0 until ms / 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(3)
        }
    }

    @Test
    fun aStreamReadyForEightSecondsWithoutAFrameIsReported() {
        Sentry.init { options ->
            options.dsn = "http://public@127.0.0.1:9/1"
            options.setBeforeSend { event, _ -> events.add(event); null }
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).get()
        val wrapper = PlayerWrapper(activity, OkHttpClient(), null)
        val url = origin.url("/vod/film-60s.wav")
        wrapper.setStreamUrl(url)
        val end = System.nanoTime() + 20_000_000_000L
        while (wrapper.getPlaybackState() != Player.STATE_READY) {
            assertTrue("timed out", System.nanoTime() < end)
            run(50)
        }
        run(7_500)
        assertTrue(events.isEmpty())
        run(1_000)
        val event = events.single()
        assertEquals("LiveTV black video: STATE_READY 8000ms, 0 frames", event.message?.formatted)
        assertEquals("0", event.getTag("rendered_frames"))
        // The audio-only WAV has no video format to report.
        assertEquals("unknown", event.getTag("video_mime"))
        assertEquals(url, event.getExtra("stream_url"))
        wrapper.stop()
    }
}
