/*
 * Runs the block, throwing TimeoutCancellationException once timeoutMillis elapses.
 */
package unnamed

import kotlinx.coroutines.withTimeout

class TimeoutRunner(
    private val timeoutMillis: Long,
    private val block: suspend () -> Any?,
) {
    suspend fun run(): Any? = withTimeout(timeoutMillis) {
        block()
    }
}
