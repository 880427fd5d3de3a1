/*
 * Runs the app once on the JVM and prints what its screen shows. main turns the arguments into
 * system properties, runs Screen through JUnitCore and exits with 0 only when it passed.
 * Screen.show starts the stub hosts and builds MainActivity. It then pumps the main looper until
 * the WebView has loaded a URL, startup has failed or 10 s have passed. Last, it may play a stream
 * through the page bridge, prints the screen's state and stops the hosts.
 */
package launcher

import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.media.MediaFormat
import com.obnolor.web.MainActivity
import com.obnolor.web.hostOnline
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import streamhost.StreamOrigin
import webhost.ImageHost
import webhost.PageHost
import kotlin.system.exitProcess

/**
 * The start command (README): starts the page and image hosts from stubs/, starts the app in
 * Robolectric and prints what the screen shows. With the argument "down" the page host is not
 * started, so the start meets the error overlay; with "live" or "vod" the page then plays a live
 * channel or a film from the stub stream origin; with "offline" the device has no network.
 */
fun main(args: Array<String>) {
    // Set first, since Robolectric reads it when its runner starts inside runClasses.
    System.setProperty("robolectric.usePreinstrumentedJars", "false")
    // Robolectric loads Screen in its own class loader, so the choice goes by a system property.
    if (args.contains("down")) System.setProperty("launcher.page", "down")
    if (args.contains("offline")) System.setProperty("launcher.net", "offline")
    args.firstOrNull { it == "live" || it == "vod" }?.let { System.setProperty("launcher.play", it) }
    val result = JUnitCore.runClasses(Screen::class.java)
    // JUnitCore keeps failures only in the result, so their traces are printed here.
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

@RunWith(RobolectricTestRunner::class)
class Screen {
    @Test
    fun show() {
        val images = ImageHost(0)
        // The image host starts first because the page host is handed the logo's URL on it.
        val page = if (System.getProperty("launcher.page") == "down") null else PageHost(0, images.url("/logo.png"))
        System.setProperty("page.url", page?.pageUrl() ?: "http://127.0.0.1:9/app/")
        hostOnline()
        if (System.getProperty("launcher.net") == "offline") {
            // A null active network makes the ConnectivityManager shadow report no connection; it
            // is set before the activity is built so that startup already sees it.
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val end = System.currentTimeMillis() + 10_000
        // Each pass runs queued main-thread work, then sleeps 20 ms so the hosts' and the app's
        // background threads can progress; the loop ends on the first loaded URL, a failed start,
        // or after 10 s.
        while (shadowOf(activity.webView).lastLoadedUrl == null && !activity.startupFailed && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // Started in every mode, even without playback, and stopped at the end.
        val origin = StreamOrigin(0)
        System.getProperty("launcher.play")?.let { play(activity, origin, it) }
        println("Page URL loaded: " + (shadowOf(activity.webView).lastLoadedUrl ?: "none"))
        println("Error overlay: " + if (activity.errorShown) "shown" else "hidden")
        println("Player: " + if (activity.playerManager.fullscreen) "shown" else "hidden")
        println("Loading spinner: " + if (activity.loadingView?.visibility == View.VISIBLE) "shown" else "hidden")
        printTexts(activity.rootLayout!!)
        page?.stop()
        images.stop()
        origin.stop()
    }

    /** As the page would (on its own thread): a live channel or a film from the stub origin, for 3 s. */
    private fun play(activity: MainActivity, origin: StreamOrigin, what: String) {
        // The device's AAC decoder (the live audio), stood in for by one that hands its input on.
        val aac = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1)
        // Registered in the shadow codec list so that the player's decoder lookup finds an AAC
        // decoder.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("device.aac.decoder").setIsEncoder(false)
            .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(aac).setIsEncoder(false).build()).build())
        // 1024- and 4096-byte buffers; the lambda copies each input buffer to the output
        // unchanged.
        ShadowMediaCodec.addDecoder("device.aac.decoder", ShadowMediaCodec.CodecConfig(1024, 4096) { input, output -> output.put(input) })
        val live = origin.url("/live/ch1.m3u8")
        // The bridge is called off the main thread, as the page would call it; join makes sure
        // both calls have returned before the looper is pumped.
        Thread {
            if (what == "live") {
                activity.webBridge.playChannel(live, "Canal 1")
                activity.webBridge.enterFullscreenWithChannels("[{\"name\":\"Canal 1\",\"url\":\"$live\"}]", 0)
            } else {
                activity.webBridge.playFullscreen(origin.url("/vod/filme-600s.wav"), "Filme", 0)
            }
        }.apply { start(); join() }
        var played = false
        // 60 rounds of 50 ms looper time plus a 50 ms sleep give about 3 s; played stays true once
        // the player was seen playing in any round.
        repeat(60) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(50)
            played = played || activity.playerManager.activePlayer?.isPlaying == true
        }
        println("Played: " + (if (played) "yes, " else "no, ") + activity.playerManager.url)
        // Live mode also shows the overlay, so its texts appear in the printout.
        if (what == "live") activity.showOverlay()
    }

    private fun printTexts(view: View) {
        // A hidden view hides its whole subtree, so none of its children are printed.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println("Text: " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
