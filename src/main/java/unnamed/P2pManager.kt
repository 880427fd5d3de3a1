/*
 * Connects the P2P SDK to the app: start launches it once with this object as both statistics
 * listener and player interactor. The SDK then queries whichever player attach last set and
 * reports traffic through the on callbacks, which add to the counters. toChannelId cuts at the
 * last dot, so "news.m3u8" gives "news", "a.b.ts" gives "a.b" and a dotless name comes back whole.
 */
package unnamed

import android.app.ActivityManager
import android.content.Context
import androidx.media3.common.Player
import com.alravo.core.p2p.P2pStatisticsListener
import com.alravo.core.p2p.PlayerInteractor
import com.alravo.sdk.AlraVo
import okhttp3.OkHttpClient

/** The type of the manager's companion, the lock ObnoLorApplication creates the manager under. */
interface InstanceLock

/**
 * The app's P2P manager: starts the P2P SDK once, tells it the attached player's position and
 * buffer, frees its memory on request, and keeps the traffic totals its statistics report (on the
 * main thread).
 */
class P2pManager(val context: Context, val client: OkHttpClient) : P2pStatisticsListener, PlayerInteractor {
    @JvmField
    val p2pEnabled = Flag()

    /**
     * Volatile so a change by attach or detach is seen at once by whichever thread queries the
     * player.
     */
    @Volatile
    private var player: Player? = null

    var serverConnected = false
    var httpKb = 0
    var p2pKb = 0
    var uploadedKb = 0
    var peers: List<String> = emptyList()

    /** Starts the SDK; later calls do nothing. */
    @Synchronized
    fun start() {
        // Checked and set inside the synchronized method, so two concurrent calls cannot both
        // start the SDK, and a start that throws leaves the flag false for a later call.
        if (p2pEnabled.enabled) return
        AlraVo.start(context, client, this, this)
        p2pEnabled.enabled = true
    }

    fun releaseMemory() {
        AlraVo.getInstance()?.releaseMemory()
    }

    fun attach(player: Player?) {
        this.player = player
    }

    fun detach() {
        player = null
    }

    // Asked on the main thread, the player's looper.
    override fun onStateLowMemory(): Boolean {
        val info = ActivityManager.MemoryInfo()
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(info)
        return info.lowMemory
    }

    /**
     * With no player attached, both queries answer -1 rather than a position or duration.
     */
    override fun onCurrentPosition(): Long = player?.currentPosition ?: -1L

    override fun onBufferedDuration(): Long = player?.totalBufferedDuration ?: -1L

    override fun onServerConnected(connected: Boolean) { serverConnected = connected }

    override fun onHttpDownloaded(kb: Int) { httpKb += kb }

    override fun onP2pDownloaded(kb: Int, speed: Int) { p2pKb += kb }

    override fun onP2pUploaded(kb: Int, speed: Int) { uploadedKb += kb }

    override fun onPeers(peers: List<String>) { this.peers = peers }

    class Flag {
        @Volatile
        var enabled = false

        fun read(): Boolean = enabled

        fun current(): Boolean = enabled
    }

    companion object : InstanceLock {
        @JvmField
        @Volatile
        var INSTANCE: P2pManager? = null
    }
}

/** The channel id of a stream's last path segment: the name without its extension. */
fun String.toChannelId(): String = substringBeforeLast('.')
