package unnamed

suspend fun <R> connectionRunner(
    database: Database,
    readOnly: Boolean,
    inTransaction: Boolean,
    action: SQLiteConnection.() -> R
): R {
    // The readOnly flag is passed both here and to useConnection below.
    val transaction = DatabaseTransaction(database, action, inTransaction, readOnly)
    return database.useConnection(readOnly, transaction)
}
