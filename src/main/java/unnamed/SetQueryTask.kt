package unnamed

import android.database.SQLException

internal suspend fun runSetAction(service: ActionRunner, action: TransactionSession): Any? = service.runAction(action)

/** Returns an empty set when a transaction is already open or the query fails. */
internal suspend fun runSetQuery(subscriber: Subscriber, service: ActionRunner): Any? {
    // An open transaction returns an empty set rather than nesting; only SQLException is turned
    // into an empty set.
    if (subscriber.isTransactionOpen()) return emptySet<Any?>()
    return try {
        subscriber.withTransaction(ExecutionMode.IMMEDIATE) {
            service.runAction(this)
        } as Set<*>
    } catch (e: SQLException) {
        emptySet<Any?>()
    }
}
