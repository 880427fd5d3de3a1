package unnamed

import kotlinx.coroutines.Deferred

// Mode 0 awaits a deferred result; any other mode invokes a suspend block.
class SuspendRunner(
    private val mode: Int,
    private val receiver: Any?,
) {
    suspend fun run(): Any? {
        return when (mode) {
            // Unchecked casts: a receiver of the wrong type throws ClassCastException here, not at
            // construction.
            0 -> awaitJob(receiver as Deferred<*>)
            else -> (receiver as suspend () -> Any?)()
        }
    }
    private suspend fun awaitJob(job: Deferred<*>): Any? {
        return job.await()
    }
}
