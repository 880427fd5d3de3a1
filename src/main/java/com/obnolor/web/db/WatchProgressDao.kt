package com.obnolor.web.db

interface WatchProgressDao {
    suspend fun get(videoKey: String): WatchProgressEntity?

    /** The argument is the LIMIT of rows returned. */
    suspend fun getInProgress(streamId: Int): List<WatchProgressEntity>

    suspend fun save(item: WatchProgressEntity)
}
