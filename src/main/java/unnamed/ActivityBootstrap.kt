package unnamed

import com.obnolor.web.MainActivity
import kotlinx.coroutines.withContext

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
