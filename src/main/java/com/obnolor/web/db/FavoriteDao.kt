/*
 * Stores favorites as (streamId, type) pairs; delete and isFavorite address one pair, and getIds
 * lists a type's streamIds.
 */
package com.obnolor.web.db

/**
 * A favorite is identified by streamId plus type. ChannelDao.getFavorites reads only type 'live'.
 */
interface FavoriteDao {
    suspend fun insert(favorite: FavoriteEntity)

    suspend fun delete(streamId: Int, type: String)

    suspend fun isFavorite(streamId: Int, type: String): Boolean

    suspend fun getIds(type: String): List<Int>
}
