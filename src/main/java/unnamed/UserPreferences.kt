// TEMPORARY placeholder for the app's P2P manager, to be replaced by issue 6: it only keeps an
// enabled flag, which start() sets; attach/detach/releaseMemory do nothing.
package unnamed

import android.content.Context
import okhttp3.OkHttpClient

/** The type of the manager's companion, the lock ObnoLorApplication creates the manager under. */
interface InstanceLock

class UserPreferences(val context: Context, val client: OkHttpClient) {
    @JvmField
    val p2pEnabled = Flag()

    fun start() {
        p2pEnabled.enabled = true
    }

    fun releaseMemory() {}

    fun attach(player: Any?) {}

    fun detach() {}

    class Flag {
        @Volatile
        var enabled = false

        fun read(): Boolean = enabled

        fun current(): Boolean = enabled
    }

    companion object : InstanceLock {
        @JvmField
        @Volatile
        var INSTANCE: UserPreferences? = null
    }
}

fun String.toChannelId(): String = substringBeforeLast('.')
