package unnamed

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.obnolor.web.MainActivity
import com.obnolor.web.ObnoLorApplication
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/** Checks connectivity, then runs the bootstrap step [caseIndex] for [activity] on the dispatcher. */
internal suspend fun bootstrapActivity(activity: MainActivity, caseIndex: Int) {
    // Connectivity is read once, before switching to the IO dispatcher, so bootstrapBlock receives
    // a fixed value.
    val isOnline = ConnectivityCheck.isConnected()
    val main = MainDispatcherHolder.dispatcher
    val io = IoDispatcherHolder.dispatcher
    withContext(io) {
        bootstrapBlock(activity, isOnline, caseIndex)
    }
}

/**
 * Bootstrap case [caseIndex] as a block for BuildersKt.launch: 0 startup (and its retries),
 * 1 playback retry, 2 and 3 connectivity probes, 4 retry after the page failed to load. Each
 * finally clears retryInProgress (and nextRequested, which the probes set).
 */
class ActivityBootstrap(
    private val activity: MainActivity,
    completion: Continuation<*>?,
    private val caseIndex: Int
) : Function2<CoroutineScope, Continuation<Unit>, Any?> {
    override fun invoke(scope: CoroutineScope, completion: Continuation<Unit>): Any? =
        suspend {
            try {
                bootstrapActivity(activity, caseIndex)
            } finally {
                activity.retryInProgress = false
                if (caseIndex == 2 || caseIndex == 3) {
                    activity.nextRequested = false
                }
            }
        }.startCoroutineUninterceptedOrReturn(completion)
}

/**
 * The network state: the device's own when MainActivity registers its network callback
 * ([readFrom]), then as the callbacks report it (NetworkCallbackImpl).
 */
object ConnectivityCheck {
    @JvmField
    @Volatile
    var connected = true

    @JvmStatic
    fun isConnected(): Boolean = connected

    /** Online when the active network has internet capability. */
    @JvmStatic
    fun readFrom(manager: ConnectivityManager) {
        connected = manager.getNetworkCapabilities(manager.activeNetwork)
            ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
    }
}

object MainDispatcherHolder {
    val dispatcher: CoroutineDispatcher get() = Dispatchers.Main
}

object IoDispatcherHolder {
    val dispatcher: CoroutineDispatcher get() = Dispatchers.IO
}

/** Runs on the IO dispatcher; every view change goes back to the main thread. */
internal suspend fun bootstrapBlock(activity: MainActivity, isOnline: Boolean, caseIndex: Int) {
    when (caseIndex) {
        1 -> withContext(Dispatchers.Main) {
            if (isOnline) {
                activity.playbackFailed = false
                activity.hideErrorView()
                activity.getPlayerManager().resumePlayback()
            } else {
                activity.showError("internet")
            }
        }
        2, 3 -> withContext(Dispatchers.Main) {
            if (!isOnline) {
                MainActivityTask(6, activity).run()
            } else if (caseIndex == 3 && !activity.errorShown) {
                activity.canSkipNext = false
            }
        }
        else -> {
            val url = activity.currentUrl ?: return
            val reachable = isOnline && pageReachable(activity, url)
            withContext(Dispatchers.Main) {
                activity.uiHandler.removeCallbacks(activity.startupRetry)
                if (reachable) {
                    activity.startupFailed = false
                    activity.retryAttempt = 0
                    activity.hideErrorView()
                    activity.getWebView().loadUrl(url)
                } else {
                    // Shown until a retry reaches the page: Enter retries now, and on its own
                    // after the backoff delay of the attempt.
                    activity.startupFailed = true
                    activity.canSkipNext = !isOnline
                    activity.showError(if (isOnline) "server" else "internet")
                    activity.uiHandler.postDelayed(activity.startupRetry, MainActivity.getRetryDelay(activity.retryAttempt++))
                }
            }
        }
    }
}

private fun pageReachable(activity: MainActivity, url: String): Boolean = try {
    val client = (activity.application as ObnoLorApplication).httpClientLazy.value as OkHttpClient
    client.newCall(Request.Builder().url(url).build()).execute().use { it.isSuccessful }
} catch (e: Exception) {
    false
}
