/*
 * Coroutine body that reads a channel's EPG rows on the IO dispatcher and fills the live info
 * panel with the current programme, the next one and the current time range. It sets the next
 * allowed fetch time first and clears epgLoading in finally, so a failed read still frees later
 * fetches. Results are dropped if the panel has switched to another channel in the meantime.
 */
package unnamed

import com.obnolor.web.MainActivity
import com.obnolor.web.db.AppDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/**
 * Loads the channel's programme now and next from the EPG table into the live info panel. With
 * no current programme the next fetch waits epgRetryMillis.
 */
class EpgFetchTask(
    private val activity: MainActivity,
    private val epgChannelId: String,
    completion: Continuation<*>?
) : Function2<CoroutineScope, Continuation<Unit>, Any?> {
    override fun invoke(scope: CoroutineScope, completion: Continuation<Unit>): Any? =
        suspend { fetch() }.startCoroutineUninterceptedOrReturn(completion)

    private suspend fun fetch() {
        activity.epgNextFetchAt = System.currentTimeMillis() + activity.epgRetryMillis
        try {
            val entries = withContext(Dispatchers.IO) {
                AppDatabase.getInstance(activity).epgDao().getByChannel(epgChannelId)
            }
            val now = System.currentTimeMillis()
            val timed = entries.map { Triple(it, MainActivity.parseTimestamp(activity, it.startTime), MainActivity.parseTimestamp(activity, it.endTime)) }
                .sortedBy { it.second }
            // current is the programme whose half-open span [start, end) contains now. next is the
            // first to start at or after current's end, or at or after now when nothing is on.
            // Example: at 10:30 with rows 10:00-11:00 and 11:00-12:00, current is the first row
            // and next is the second.
            val current = timed.firstOrNull { it.second <= now && now < it.third }
            val next = timed.firstOrNull { it.second >= (current?.third ?: now) }
            val clock = SimpleDateFormat("HH:mm", Locale.getDefault())
            if (epgChannelId != activity.currentEpgChannelId) return
            activity.epgStartMillis = current?.second ?: 0L
            activity.epgEndMillis = current?.third ?: 0L
            activity.epgNowText?.text = current?.first?.title ?: " "
            activity.epgNextText?.text = next?.first?.title ?: " "
            activity.epgTimeText?.text = if (current == null) " " else
                clock.format(Date(current.second)) + " - " + clock.format(Date(current.third))
        } finally {
            activity.epgLoading = false
        }
        // This runs only when the read succeeds for the same channel; the early return and any
        // exception both skip it.
        activity.updateChannelInfo()
    }
}
