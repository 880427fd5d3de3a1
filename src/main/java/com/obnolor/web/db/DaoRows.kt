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
            while (statement.step()) rows += row(statement)
            rows
        }

    private fun SQLiteStatement.text(name: String): String? {
        val index = getColumnIndexOrThrow(this, name)
        return if (isNull(index)) null else getText(index)
    }

    private fun SQLiteStatement.int(name: String): Int = getLong(getColumnIndexOrThrow(this, name)).toInt()

    @JvmStatic
    fun categories(connection: SQLiteConnection, type: String): List<CategoryEntity> =
        query(connection, "SELECT * FROM categories WHERE type = ? ORDER BY position", arrayOf(type)) {
            CategoryEntity(it.int("id"), it.int("categoryId"), it.text("categoryName") ?: "", it.text("type") ?: "", it.int("position"))
        }

    @JvmStatic
    fun channels(connection: SQLiteConnection, sql: String, vararg args: Any): List<ChannelEntity> =
        query(connection, sql, args) {
            ChannelEntity(it.int("streamId"), it.text("name") ?: "", it.int("categoryId"), it.text("categoryName") ?: "",
                it.text("logoUrl"), it.text("streamUrl"), it.text("epgChannelId"), it.int("num"))
        }

    @JvmStatic
    fun series(connection: SQLiteConnection, sql: String, vararg args: Any): List<SeriesEntity> =
        query(connection, sql, args) {
            SeriesEntity(it.int("seriesId"), it.text("name") ?: "", it.int("categoryId"), it.text("categoryName") ?: "",
                it.text("coverUrl"), it.text("plot"), it.text("rating"), it.text("year"), it.text("backdropUrl"))
        }

    @JvmStatic
    fun vod(connection: SQLiteConnection, sql: String, vararg args: Any): List<VodEntity> =
        query(connection, sql, args) {
            VodEntity(it.int("streamId"), it.text("name") ?: "", it.int("categoryId"), it.text("categoryName") ?: "",
                it.text("coverUrl"), it.text("streamUrl"), it.text("rating"), it.text("year"), it.text("plot"),
                it.text("duration"), it.text("extension"), it.text("backdropUrl"))
        }

    /** The first column of each row as an int (counts, ids). */
    @JvmStatic
    fun ints(connection: SQLiteConnection, sql: String, vararg args: Any): List<Int> =
        query(connection, sql, args) { it.getLong(0).toInt() }
}
