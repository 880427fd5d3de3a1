/*
 * Each public reader prepares its SQL on the caller's connection and binds the arguments from
 * index 1. It then steps through every row, maps each one, and closes the statement afterward
 * through use. CategoryDao_Impl passes these readers as blocks to performSuspending.
 */
package com.obnolor.web.db

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

/**
 * Row readers for the DAO queries the bridge's lists need: each binds its arguments in order
 * (numbers as integers, the rest as text) and maps rows by column name.
 */
object DaoRows {
    private fun <T> query(connection: SQLiteConnection, sql: String, args: Array<out Any>, row: (SQLiteStatement) -> T): List<T> =
        connection.prepare(sql).use { statement ->
            args.forEachIndexed { i, arg ->
                if (arg is Number) statement.bindLong(i + 1, arg.toLong()) else statement.bindText(i + 1, arg.toString())
            }
            val rows = ArrayList<T>()
            // A query with no rows yields an empty list.
            while (statement.step()) rows += row(statement)
            rows
        }

    private fun SQLiteStatement.text(name: String): String? {
        val index = getColumnIndexOrThrow(this, name)
        // SQL NULL becomes Kotlin null, and the call sites substitute "" wherever the entity needs
        // a non-null text.
        return if (isNull(index)) null else getText(index)
    }

    /**
     * Reads the column as a 64-bit long and then truncates it to int. SQLite reads NULL as 0 here.
     */
    private fun SQLiteStatement.int(name: String): Int = getLong(getColumnIndexOrThrow(this, name)).toInt()

    @JvmStatic
    fun categories(connection: SQLiteConnection, type: String): List<CategoryEntity> =
        query(connection, "SELECT * FROM categories WHERE type = ? ORDER BY position", arrayOf(type)) {
            CategoryEntity(it.int("id"), it.int("categoryId"), it.text("categoryName") ?: "", it.text("type") ?: "", it.int("position"))
        }

    @JvmStatic
    fun progress(connection: SQLiteConnection, sql: String, vararg args: Any): List<WatchProgressEntity> =
        query(connection, sql, args) {
            // coverUrl stays nullable, and progress is read as a double and then narrowed to
            // float.
            WatchProgressEntity(it.text("contentId") ?: "", it.text("type") ?: "", it.text("name") ?: "", it.text("coverUrl"),
                it.getLong(getColumnIndexOrThrow(it, "position")), it.getLong(getColumnIndexOrThrow(it, "duration")),
                it.getDouble(getColumnIndexOrThrow(it, "progress")).toFloat(), it.getLong(getColumnIndexOrThrow(it, "updatedAt")))
        }

    /** The first column of each row as an int (counts, ids). */
    @JvmStatic
    fun ints(connection: SQLiteConnection, sql: String, vararg args: Any): List<Int> =
        query(connection, sql, args) { it.getLong(0).toInt() }
}
