/*
 * Progress rows are keyed by videoKey: get reads one row and save writes one. The list queries
 * return several rows, filtered by type, limited to series or unfiltered, with a row cap where a
 * limit is passed.
 */
package com.obnolor.web.db

interface WatchProgressDao {
    suspend fun get(videoKey: String): WatchProgressEntity?

    /** The argument is the LIMIT of rows returned. */
    suspend fun getInProgress(streamId: Int): List<WatchProgressEntity>

    suspend fun save(item: WatchProgressEntity)
    /** Rows of one type, newest first. */
    suspend fun getAll(type: String, limit: Int): List<WatchProgressEntity>
    /** Every series row, newest first. */
    suspend fun getAllSeriesProgress(): List<WatchProgressEntity>
    /** Every row, newest first. */
    suspend fun getAll(limit: Int): List<WatchProgressEntity>
}
