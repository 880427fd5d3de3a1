/*
 * Robolectric tests that launch MainActivity against local hosts: a PageHost serving the page and
 * an ImageHost serving pictures, with the page address passed through the page.url system
 * property. A test either starts the page host first or only reserves a free port, so the activity
 * meets a host that is down, and the host can later be started at that same address. The startup
 * probe and retries run off the main thread, so each test pumps the main looper through settle
 * until the state it asserts appears. Teardown stops the activity before the hosts.
 */
package com.obnolor.web

import android.content.ComponentCallbacks2
import android.content.Context
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.WindowManager
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import com.alravo.core.tracking.TrackerClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowConnectivityManager
import unnamed.ConnectivityCheck
import unnamed.MediaCache
import unnamed.P2pManager
import webhost.ImageHost
import webhost.PageHost
import java.io.File
import java.net.ServerSocket
import kotlinx.coroutines.isActive
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Created for every test, before any page host, because the page host is built with this
     * host's logo URL.
     */
    private lateinit var images: ImageHost
    /**
     * Null until startPageHost runs, which some tests do late or never; teardown stops it only
     * when it is set.
     */
    private var page: PageHost? = null
    /**
     * Set by startPageHost or by hand to an address on a free port; launch reads it, so it must be
     * set first.
     */
    private lateinit var pageUrl: String
    private var controller: ActivityController<MainActivity>? = null

    @Before
    fun start() {
        // Runs before any launch, since the activity checks connectivity as it starts.
        hostOnline()
        // Clears the instance held by the MediaCache factory through reflection, so each test
        // builds a fresh cache instead of reusing one left by an earlier test.
        MediaCache::class.java.getDeclaredField("factory").get(null).let { factory ->
            factory.javaClass.getDeclaredField("instance").apply { isAccessible = true }.set(factory, null)
        }
        images = ImageHost(0)
    }

    @After
    fun stop() {
        // Some tests destroy the activity themselves, so the lifecycle is run down only while it
        // is still alive.
        controller?.let { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        page?.stop()
        images.stop()
        System.clearProperty("page.url")
    }

    private fun startPageHost(port: Int = 0) {
        // With port 0 the host takes any free port; passing a port reserved earlier brings it up
        // at the address the activity keeps retrying.
        page = PageHost(port, images.url("/logo.png"))
        pageUrl = page!!.pageUrl()
    }

    private fun launch(): MainActivity {
        // The activity takes its page address from this property, so it is set before the
        // controller builds it.
        System.setProperty("page.url", pageUrl)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        return controller!!.get()
    }

    /** Runs the main looper until check holds (the start and retries probe the host on IO). */
    private fun settle(check: () -> Boolean) {
        // A 10 s wall-clock limit; past it the assertion fails with timed out.
        val end = System.currentTimeMillis() + 10_000
        while (!check()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            // idle() runs only what is already due without moving the looper clock; the 20 ms
            // sleep gives the IO work time between rounds.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun loadedUrl(activity: MainActivity): String? = shadowOf(activity.webView).lastLoadedUrl

    /**
     * Binds an ephemeral port and closes it at once, so nothing listens there and connections fail
     * as they would for a host that is down.
     */
    private fun freePort(): Int = ServerSocket(0).use { it.localPort }

    /**
     * Only the down event's result is returned, since that is where a consumed key shows; the up
     * event still goes out so each press is complete.
     */
    private fun pressKey(activity: MainActivity, keyCode: Int): Boolean {
        val down = activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
        return down
    }

    @Test
    fun startLoadsThePageFromTheHost() {
        startPageHost()
        val activity = launch()
        settle { loadedUrl(activity) != null }
        assertEquals(pageUrl, loadedUrl(activity))
        assertFalse(activity.errorShown)
        assertFalse(activity.startupFailed)
        val app = activity.application as ObnoLorApplication
        assertTrue(app.p2pManager === P2pManager.INSTANCE)
        // The page's bridge is registered under the name Android.
        assertNotNull(shadowOf(activity.webView).getJavascriptInterface("Android"))
        // Pictures may come over plain HTTP, scripts and frames may not.
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, activity.webView.settings.mixedContentMode)
    }

    @Test
    fun pageHostDownShowsServerErrorThenRetriesWithBackoffUntilItIsBack() {
        val port = freePort()
        pageUrl = "http://127.0.0.1:$port/app/"
        val activity = launch()
        // Waits for the overlay and also for the probe behind it to end, so retryAttempt has its
        // final value.
        settle { activity.errorShown && !activity.retryInProgress }
        assertNull(loadedUrl(activity))
        assertEquals(activity.getString(R.string.web_error_server), activity.errorTitle!!.text.toString())
        assertEquals(activity.getString(R.string.web_error_server_hint), activity.errorHint!!.text.toString())
        assertEquals(1, activity.retryAttempt)

        // Enter retries now; still down, so the next retry waits the backoff (15 s at attempt 2).
        assertTrue(pressKey(activity, KeyEvent.KEYCODE_ENTER))
        settle { activity.retryAttempt == 2 && !activity.retryInProgress }
        // 14 s of looper time is 1 s short of the 15 s backoff, so the second retry must not have
        // run yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14))
        assertFalse(activity.retryInProgress)
        assertEquals(2, activity.retryAttempt)

        // The host comes up at the same address; the next second of looper time completes the 15 s
        // and fires the scheduled retry, which now reaches it.
        startPageHost(port)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        settle { loadedUrl(activity) != null }
        assertEquals(pageUrl, loadedUrl(activity))
        assertFalse(activity.errorShown)
        assertFalse(activity.startupFailed)
    }

    @Test
    fun retryButtonAndBackActOnTheErrorOverlay() {
        val port = freePort()
        pageUrl = "http://127.0.0.1:$port/app/"
        val activity = launch()
        settle { activity.errorShown && !activity.retryInProgress }
        startPageHost(port)
        // The retry button is the fourth child of the overlay's first child, so any change to the
        // overlay's child order breaks this lookup.
        val retry = (activity.errorOverlay!!.getChildAt(0) as android.view.ViewGroup).getChildAt(3)
        retry.performClick()
        settle { loadedUrl(activity) != null }
        assertFalse(activity.errorShown)

        // Shows the overlay again directly; Back on it finishes the activity instead of reaching
        // the page.
        activity.showError("server")
        assertTrue(pressKey(activity, KeyEvent.KEYCODE_BACK))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun mainFrameFailureInTheWebViewRetriesThroughTheBootstrap() {
        startPageHost()
        val activity = launch()
        settle { loadedUrl(activity) != null && !activity.retryInProgress }
        // Kept so the host can be restarted at the address the activity retries, after stopping it
        // so the bootstrap retry finds it down.
        val port = page!!.port()
        page!!.stop()
        val client = shadowOf(activity.webView).webViewClient
        // Delegates to the plain GET request but reports the main frame, so the failure concerns
        // the page itself rather than one of its resources.
        val failed = object : WebResourceRequest by request(pageUrl) {
            override fun isForMainFrame() = true
        }
        client.onReceivedHttpError(activity.webView, failed, android.webkit.WebResourceResponse("text/html", "UTF-8", 502, "Bad Gateway", null, null))
        // The activity blanks the WebView and sets resumeAllowed, which stays set until a page
        // starts loading again.
        assertEquals("about:blank", loadedUrl(activity))
        assertTrue(activity.resumeAllowed)
        settle { activity.errorShown && !activity.retryInProgress }
        assertEquals(activity.getString(R.string.web_error_server), activity.errorTitle!!.text.toString())

        startPageHost(port)
        pressKey(activity, KeyEvent.KEYCODE_DPAD_CENTER)
        settle { loadedUrl(activity) == pageUrl }
        assertFalse(activity.errorShown)
        // The shadow WebView loads nothing, so the page start is reported to the client by hand,
        // and that clears resumeAllowed.
        client.onPageStarted(activity.webView, pageUrl, null)
        assertFalse(activity.resumeAllowed)
    }

    @Test
    fun networkLossShowsTheInternetErrorAndItsReturnReloadsThePage() {
        startPageHost()
        val activity = launch()
        settle { loadedUrl(activity) != null }
        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val shadow: ShadowConnectivityManager = shadowOf(connectivity)
        // Two callbacks are registered; this picks the one that is not the player manager's.
        val callback = shadow.networkCallbacks.single { it !== activity.playerManager.networkCallback }
        val network = connectivity.activeNetwork!!

        callback.onLost(network)
        settle { activity.errorShown }
        assertEquals(activity.getString(R.string.web_error_internet), activity.errorTitle!!.text.toString())
        assertFalse(ConnectivityCheck.isConnected())

        // Blanks the WebView so the check below can pass only if the network's return loads the
        // page again.
        activity.webView.loadUrl("about:blank")
        callback.onAvailable(network)
        settle { !activity.errorShown }
        assertEquals(pageUrl, loadedUrl(activity))
    }

    @Test
    fun offlineStartShowsTheInternetErrorAndTheNetworkReturnLoadsThePageOnce() {
        startPageHost()
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        val online = connectivity.activeNetworkInfo
        // No network at the start: none is lost, so no callback tells it.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val activity = launch()
        settle { activity.errorShown && !activity.retryInProgress }
        assertEquals(activity.getString(R.string.web_error_internet), activity.errorTitle!!.text.toString())
        assertNull(loadedUrl(activity))

        shadowOf(connectivity).setActiveNetworkInfo(online)
        // Restoring the network info fires no callback, so the return is reported by hand.
        shadowOf(connectivity).networkCallbacks.single { it !== activity.playerManager.networkCallback }.onAvailable(connectivity.activeNetwork!!)
        settle { loadedUrl(activity) == pageUrl && !activity.retryInProgress }
        assertFalse(activity.errorShown)
        // The page navigates on; the start's retry does not load it again later.
        activity.webView.loadUrl(pageUrl + "#/live")
        // 60 s of looper time covers any retry still pending from the start; had one run, it would
        // have loaded pageUrl over the #/live address.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        settle { !activity.retryInProgress }
        assertEquals(pageUrl + "#/live", loadedUrl(activity))
    }

    @Test
    fun backAndCenterReachThePageAsEscapeAndEnterWhilePlayerIsHidden() {
        startPageHost()
        val activity = launch()
        settle { loadedUrl(activity) != null }
        val received = ArrayList<Int>()
        val page = object : WebView(activity) {
            override fun dispatchKeyEvent(event: KeyEvent): Boolean {
                if (event.action == KeyEvent.ACTION_DOWN) received += event.keyCode
                return true
            }
        }
        val original = activity.webView
        // Swapped in so the keys the activity forwards to the page land in the recorder; the real
        // WebView is put back before teardown.
        activity.webView = page
        assertFalse(activity.playerManager.fullscreen)
        pressKey(activity, KeyEvent.KEYCODE_BACK)
        pressKey(activity, KeyEvent.KEYCODE_DPAD_CENTER)
        pressKey(activity, KeyEvent.KEYCODE_DPAD_DOWN)
        activity.webView = original
        // Back arrives as Escape and Center as Enter; other keys pass through unchanged.
        assertEquals(listOf(KeyEvent.KEYCODE_ESCAPE, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_DOWN), received)
    }

    /**
     * A minimal subresource GET with no headers, for feeding the WebViewClient directly.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    }

    @Test
    fun pageImagesGoThroughTheDiskCacheAndBackdropsAreServedFromFiles() {
        startPageHost()
        val activity = launch()
        settle { loadedUrl(activity) != null }
        val client = shadowOf(activity.webView).webViewClient
        val logo = images.url("/logo.png")

        val first = client.shouldInterceptRequest(activity.webView, request(logo))
        assertEquals("image/png", first!!.mimeType)
        val bytes = first.data.readBytes()
        val second = client.shouldInterceptRequest(activity.webView, request(logo))
        assertTrue(bytes.contentEquals(second!!.data.readBytes()))
        // A single hit on the image host shows that the second answer came from the cache.
        assertEquals(1, images.requests("/logo.png"))
        assertTrue((activity.mediaCacheLazy.value as MediaCache).cacheFile(logo).exists())

        // Streams and the app's own files pass through to the WebView.
        assertNull(client.shouldInterceptRequest(activity.webView, request(images.url("/live/1.m3u8"))))
        assertNull(client.shouldInterceptRequest(activity.webView, request(pageUrl + "assets/a.png")))

        // 300 bytes written under filesDir/backdrop; the matching /app-cache/ address is expected
        // to serve that file as WebP with the same length.
        val backdrop = File(activity.filesDir, "backdrop/b1.webp").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(300) { 7 }) }
        val served = client.shouldInterceptRequest(activity.webView, request("http://127.0.0.1/app-cache/backdrop/b1.webp"))
        assertEquals("image/webp", served!!.mimeType)
        assertEquals(backdrop.length().toInt(), served.data.readBytes().size)
    }

    @Test
    fun trimMemoryHalvesTheImageCache() {
        startPageHost()
        val activity = launch()
        settle { loadedUrl(activity) != null }
        val cache = activity.mediaCacheLazy.value as MediaCache
        // Four 1000-byte entries, 4000 in all, with modification times 1,000,000 ms apart, so
        // entry 0 is the oldest and entry 3 the newest.
        for (i in 0 until 4) {
            cache.put(ByteArray(1000) { i.toByte() }, "http://127.0.0.1/$i.png")
            cache.cacheFile("http://127.0.0.1/$i.png").setLastModified(1_000_000L * (i + 1))
        }
        val app = activity.application as ObnoLorApplication
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW)
        assertEquals(4000L, cache.currentSize)
        // RUNNING_LOW leaves the cache whole; RUNNING_CRITICAL halves it from 4000 to 2000,
        // removing the two oldest entries, 0 and 1.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL)
        assertEquals(2000L, cache.currentSize)
        // The least recently used go first.
        assertFalse(cache.cacheFile("http://127.0.0.1/0.png").exists())
        assertTrue(cache.cacheFile("http://127.0.0.1/3.png").exists())
    }

    @Test
    fun pauseResumeAndDestroy() {
        startPageHost()
        val activity = launch()
        settle { loadedUrl(activity) != null }
        val app = activity.application as ObnoLorApplication
        app.p2pManager.start()
        val web = shadowOf(activity.webView)
        // Pausing pauses the WebView, turns P2P off and drops the keep-screen-on flag; resuming
        // restores all three.
        controller!!.pause()
        assertTrue(web.wasOnPauseCalled())
        assertFalse("P2P off in the background", TrackerClient.enabled)
        assertEquals(0, activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        controller!!.resume()
        assertTrue(web.wasOnResumeCalled())
        assertTrue("P2P back on", TrackerClient.enabled)
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("window._checkSyncAge && window._checkSyncAge()", web.lastEvaluatedJavascript)

        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Destroy removes the bridge, unregisters every network callback and cancels both
        // coroutine scopes.
        controller!!.pause().stop().destroy()
        assertTrue(web.wasDestroyCalled())
        assertNull(web.getJavascriptInterface("Android"))
        assertTrue(shadowOf(connectivity).networkCallbacks.isEmpty())
        assertFalse(activity.webBridge.scope.isActive)
        assertFalse(activity.scope.isActive)
    }
}
