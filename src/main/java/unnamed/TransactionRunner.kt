package unnamed

class TransactionRunner(
    private val immediate: Boolean,
    private val database: q61,
    private val block: ConnectionBlock
) : suspend (ri1) -> Any? {
    override suspend fun invoke(subscriber: ri1): Any? {
        // Without immediate, the block gets d()'s result directly, with no transaction and no
        // tracker steps.
        if (!immediate) {
            return block.invoke((subscriber as t11).d())
        }
        val type = qi1.IMMEDIATE
        // Brings the invalidation tracker up to date before an outermost transaction starts.
        if (!subscriber.b()) {
            database.invalidationTracker.a()
        }
        // The block's result is returned only after the tracker step below.
        val result = subscriber.a(type) {
            block.invoke(this)
        }
        // Once no transaction is open anymore, the tracker gets refreshed.
        if (!subscriber.b()) {
            val tracker = database.invalidationTracker
            tracker.c.g(tracker.f, tracker.g)
        }
        return result
    }
}
