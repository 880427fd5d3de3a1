package unnamed

/**
 * Runs [block] with the raw connection, inside a transaction when [inTransaction].
 * Unless [useDeferredExecution], the invalidation tracker is synced before and refreshed
 * after the transaction while no outer transaction is open.
 */
internal suspend fun <R> Subscriber.runDatabaseTransaction(
    database: Database,
    inTransaction: Boolean,
    useDeferredExecution: Boolean,
    block: (Any?) -> R,
): R {
    // Without a transaction the block gets the raw connection directly, and the tracker is neither
    // synced nor refreshed.
    if (!inTransaction) {
        return block((this as ConnectionWrapper).rawConnection())
    }
    val executionMode = if (useDeferredExecution) ExecutionMode.DEFERRED else ExecutionMode.IMMEDIATE
    // Only the outermost immediate transaction syncs and refreshes; nested calls see an open
    // transaction and skip both.
    if (!useDeferredExecution && !isTransactionOpen()) {
        database.invalidationTracker.syncTables()
    }
    return withTransaction(executionMode) {
        block((this as ConnectionWrapper).rawConnection())
    }.also {
        if (!useDeferredExecution && !isTransactionOpen()) {
            val invalidationTracker = database.invalidationTracker
            invalidationTracker.refresher.refreshAsync(invalidationTracker.onRefreshStarted, invalidationTracker.onRefreshFinished)
        }
    }
}
