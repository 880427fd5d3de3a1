/*
 * A suspend function object that reads one cached category JSON list from the database and hands
 * it to a named JavaScript callback on the bridge. The case number chooses the cache key, and a
 * failure still answers the callback with an empty array.
 */
package unnamed

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asContextElement
import kotlinx.coroutines.withContext

class CacheFillTask private constructor(
    private val caseId: Int,
    private val target: Any,
    private val argument: Any,
    private val continuation: CancellableContinuation<Any?>?
) : suspend (CoroutineScope) -> Unit {

    /**
     * Stores the bridge as the target and the callback name as the argument, with no continuation.
     */
    constructor(caseId: Int, repository: WebBridge, callback: String) : this(caseId, repository, callback, null)

    override suspend fun invoke(scope: CoroutineScope) {
        // Cases 0, 1 and 2 read live, series and vod categories; any other number does nothing.
        when (caseId) {
            0 -> fillCache("categories:live")
            1 -> fillCache("categories:series")
            2 -> fillCache("categories:vod")
        }
    }

    private suspend fun fillCache(category: String) {
        val callback = argument as String
        val repository = target as WebBridge
        try {
            // A missing entry becomes "[]", so the callback still gets an array string.
            val catJson = repository.database.jsonCacheDao().getJson(category) ?: "[]"
            repository.evaluateJsCallback(callback, catJson)
        } catch (e: Exception) {
            e.message
            repository.evaluateJsCallback(callback, "[]")
        }
    }
}
