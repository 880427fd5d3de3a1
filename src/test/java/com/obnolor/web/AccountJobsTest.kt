/*
 * Drives WebBridge methods the way the page's JavaScript does, with MainActivity launched by
 * Robolectric and local image, page and API servers started per test. Async bridge calls answer by
 * running window.cb(json) scripts in the WebView; once setup has settled, the WebView is swapped
 * for one that records those scripts, and answers and lastAnswer parse them back into JSON. settle
 * polls with the main looper idled, so posted results arrive. Outcomes are checked through the API
 * server's recorded logouts and verify, the stored preferences, and Robolectric shadows of the
 * package manager, activity and connectivity service.
 */
package com.obnolor.web

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Build
import android.os.Looper
import android.provider.Settings
import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.room.MultiInstanceInvalidationService
import apiserver.ApiServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import unnamed.ConnectivityCheck
import unnamed.WebBridge
import unnamed.loadSigningKey
import webhost.ImageHost
import webhost.PageHost
import java.io.File
import java.net.ServerSocket
import java.security.MessageDigest

/** The bridge's account and app jobs as the page calls them, against the API host stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    private lateinit var images: ImageHost
    private lateinit var page: PageHost
    private lateinit var api: ApiServer
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    private lateinit var bridge: WebBridge
    private val scripts = java.util.concurrent.CopyOnWriteArrayList<String>()

    @OptIn(androidx.room.ExperimentalRoomApi::class)
    @Before
    fun start() {
        hostOnline()
        // Room binds its invalidation service when the database opens: hand it the real one.
        val app = RuntimeEnvironment.getApplication()
        // The binder from onBind is registered with the shadow application, so bindService for
        // that component connects to this service.
        val binder = Robolectric.buildService(MultiInstanceInvalidationService::class.java).create().get().onBind(Intent())
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MultiInstanceInvalidationService::class.java), binder)
        // Port 0 picks free ports; the page is given the logo URL served by the image host.
        images = ImageHost(0)
        page = PageHost(0, images.url("/logo.png"))
        // Accepts only good-session and offers update 108, which the first test expects to be
        // above the app's 107.
        api = ApiServer(0, setOf("good-session"), 108, "1.0.8")
        // Set before the activity is built, so it loads the local page and calls the local API.
        System.setProperty("page.url", page.pageUrl())
        System.setProperty("api.base_url", api.baseUrl())
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        // The bridge is used only once a page load has begun and no retry is in progress.
        settle { shadowOf(activity.webView).lastLoadedUrl != null && !activity.retryInProgress }
        bridge = activity.webBridge
        // Records every script the bridge's answers run in the page.
        activity.webView = object : WebView(activity) {
            // Scripts are recorded and never run, so the page never sees the answers.
            override fun evaluateJavascript(script: String, resultCallback: ValueCallback<String>?) {
                scripts += script
            }
        }
    }

    @After
    fun stop() {
        // A test that exits the app may already have finished the activity.
        if (!activity.isDestroyed) controller.pause().stop().destroy()
        api.stop()
        page.stop()
        images.stop()
        System.clearProperty("page.url")
        System.clearProperty("api.base_url")
    }

    private fun settle(check: () -> Boolean) {
        // A 10-second limit, polled every 20 ms.
        val end = System.currentTimeMillis() + 10_000
        while (!check()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** The answers the page's callback cb received, in order. */
    private fun answers(cb: String): List<JSONObject> = scripts.filter { it.contains("window.$cb(") }
        .map { JSONObject(it.substringAfter("window.$cb(").removeSuffix(")")) }

    /**
     * Waits until the latest answer for cb passes check and returns it; earlier answers such as
     * progress updates are passed over.
     */
    private fun lastAnswer(cb: String, check: (JSONObject) -> Boolean = { true }): JSONObject {
        // With no answer yet the expression is null, which == true treats as not ready.
        settle { answers(cb).lastOrNull()?.let(check) == true }
        return answers(cb).last()
    }

    /**
     * Lower-case hex, the form the update answer carries.
     */
    private fun sha256(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

    private fun setAndroidId(id: String) = Settings.Secure.putString(activity.contentResolver, Settings.Secure.ANDROID_ID, id)

    @Test
    fun updateCheckThenDownloadWithProgressChecksumAndInstaller() {
        bridge.checkAppUpdateAsync("cb1")
        val update = lastAnswer("cb1")
        assertEquals(108, update.getInt("version_code"))
        // The offered version must be newer than the running app.
        assertTrue(update.getInt("version_code") > bridge.getAppVersionCode())
        assertEquals(sha256(api.apk), update.getString("sha256"))

        // Install permission is granted first; without it the download stops at needs_permission,
        // as the next test shows.
        shadowOf(activity.packageManager).setCanRequestPackageInstalls(true)
        assertTrue(bridge.canInstallApks())
        bridge.downloadAndInstallApkAsync(update.getString("url"), update.getString("sha256"), "cb2")
        // Waits past the progress answers for the final phase; the last progress total must equal
        // the APK size.
        assertEquals("installing", lastAnswer("cb2") { it.getString("phase") != "progress" }.getString("phase"))
        val progress = answers("cb2").filter { it.getString("phase") == "progress" }
        assertTrue(progress.isNotEmpty())
        assertEquals(api.apk.size.toLong(), progress.last().getLong("total"))

        // The download lands under updates in the external files directory, and the install intent
        // reaches it through the file provider with read permission granted.
        val file = File(activity.getExternalFilesDir(null), "updates/obnolor-update.apk")
        assertTrue(api.apk.contentEquals(file.readBytes()))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertEquals("com.obnolor.web.fileprovider", intent.data!!.authority)
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertEquals("/updates/obnolor-update.apk", intent.data!!.path)
    }

    @Test
    fun downloadErrorsReachTheCallback() {
        val url = api.baseUrl() + "/app/update.apk"
        shadowOf(activity.packageManager).setCanRequestPackageInstalls(false)
        bridge.downloadAndInstallApkAsync(url, sha256(api.apk), "cb1")
        assertEquals("needs_permission", lastAnswer("cb1").getString("phase"))

        shadowOf(activity.packageManager).setCanRequestPackageInstalls(true)
        // Changing the first two hex digits breaks the checksum; the error is reported and the
        // downloaded file is removed.
        bridge.downloadAndInstallApkAsync(url, "00" + sha256(api.apk).substring(2), "cb2")
        assertEquals("SHA-256 não confere", lastAnswer("cb2") { it.getString("phase") == "error" }.getString("message"))
        assertFalse(File(activity.getExternalFilesDir(null), "updates/obnolor-update.apk").exists())

        bridge.downloadAndInstallApkAsync(api.baseUrl() + "/app/missing.apk", "", "cb3")
        // A missing path is reported with the HTTP status as its message.
        assertEquals("HTTP 404", lastAnswer("cb3").getString("message"))

        // Binds and closes a socket to get a port nothing listens on, so the connection fails.
        val closed = ServerSocket(0).use { it.localPort }
        bridge.downloadAndInstallApkAsync("http://127.0.0.1:$closed/app/update.apk", "", "cb4")
        val failure = lastAnswer("cb4")
        assertEquals("error", failure.getString("phase"))
        assertTrue(failure.getString("message").isNotEmpty())
        // None of the failures started an installer.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun clearAppDataLogsOutOnTheServerAndClearsLocalData() {
        // commit writes synchronously, so the key is stored before clearAppData runs.
        activity.getSharedPreferences("obnolor", Context.MODE_PRIVATE).edit().putString("device_key", "dk-1").commit()
        setAndroidId("aid-1")
        assertTrue(bridge.toggleFavorite(7, "live"))
        bridge.setParentalPin("1234")

        bridge.clearAppData()
        // Logout runs asynchronously; the wait ends once it is recorded and the favorite is gone.
        settle { api.logouts.isNotEmpty() && !bridge.isFavorite(7, "live") }
        // The logout the server recorded carries the device key twice and the Android ID.
        assertEquals(listOf("dk-1/dk-1/aid-1"), api.logouts)
        assertEquals("", bridge.getDeviceKey())
        // The PIN goes back to 0000.
        assertEquals("0000", bridge.getParentalPin())
    }

    @Test
    fun registrationSucceedsForAGoodTokenAndFailsForABadOne() {
        bridge.registerDeviceAsync("bad-session", "mk-1", "TV", "Sala", "cb1")
        assertFalse(lastAnswer("cb1").getBoolean("success"))
        // A rejected registration stores no signing key.
        assertNull(loadSigningKey(activity))

        bridge.registerDeviceAsync("good-session", "mk-2", "TV", "Sala", "cb2")
        assertTrue(lastAnswer("cb2").getBoolean("success"))
        // On success the stored signing key is the one passed in.
        assertEquals("mk-2", String(loadSigningKey(activity)!!))
    }

    @Test
    fun signedRequestsVerifyOnTheServerAndNeedAKey() {
        // Without a registered key signRequest returns an empty JSON object.
        assertEquals("{}", bridge.signRequest("GET", "/api/web/profile", ""))

        activity.getSharedPreferences("obnolor", Context.MODE_PRIVATE).edit().putString("device_key", "dk-2").commit()
        bridge.registerDeviceAsync("good-session", "mk-3", "TV", "Sala", "cb1")
        assertTrue(lastAnswer("cb1").getBoolean("success"))
        // The method is passed in lower case and the server verifies with POST, so the signature
        // is made over the upper-cased method.
        val signed = JSONObject(bridge.signRequest("post", "/api/web/profile", "{\"a\":1}"))
        assertEquals("dk-2", signed.getString("dk"))
        assertTrue(api.verify("POST", "/api/web/profile", "{\"a\":1}", signed.getString("ts"), signed.getString("token"), "dk-2"))
        // A changed body fails verification, so the body is covered by the signature.
        assertFalse(api.verify("POST", "/api/web/profile", "{\"a\":2}", signed.getString("ts"), signed.getString("token"), "dk-2"))
    }

    @Test
    fun deviceAndAppInfoAndExit() {
        setAndroidId("aid-9")
        val info = JSONObject(bridge.getDeviceInfo())
        assertEquals(Build.MODEL, info.getString("model"))
        assertEquals("Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})", info.getString("os"))
        assertEquals("aid-9", info.getString("android_id"))
        assertEquals(info.getString("app_version"), bridge.getAppVersionName())
        // 107, one below the update the API server offers.
        assertEquals(107, bridge.getAppVersionCode())

        bridge.exitApp()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun offlineOverlayFollowsConnectivity() {
        val internet = activity.getString(R.string.web_error_internet)
        // With the network up, the probing call shows nothing.
        bridge.showOfflineOverlayIfOffline()
        settle { !activity.nextRequested }
        assertFalse(activity.errorShown)

        bridge.showOfflineOverlay()
        settle { activity.errorShown }
        assertEquals(internet, activity.errorTitle!!.text.toString())
        bridge.hideOfflineOverlay()
        settle { !activity.errorShown }

        // Offline as the network callbacks last told; the network's return hides the overlay.
        ConnectivityCheck.connected = false
        // Shows the overlay from the last reported state without waiting on a network request.
        bridge.showOfflineOverlayWithProbe()
        settle { activity.errorShown && !activity.nextRequested }
        assertEquals(internet, activity.errorTitle!!.text.toString())
        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // single throws unless exactly one callback other than the player manager's is registered;
        // onAvailable on it hides the overlay.
        shadowOf(connectivity).networkCallbacks.single { it !== activity.playerManager.networkCallback }.onAvailable(connectivity.activeNetwork!!)
        settle { !activity.errorShown }
    }
}
