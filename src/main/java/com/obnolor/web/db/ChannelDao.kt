/*
 * Declares the channel queries: a name search, a search whose SQL the caller builds, favorites, a
 * bulk insert, a full delete and a row count.
 */
package com.obnolor.web.db

import androidx.sqlite.db.SupportSQLiteQuery

interface ChannelDao {
    /**
     * Busca por nome (LIKE).
     */
    suspend fun searchByName(query: String): List<ChannelEntity>

    /**
     * Busca FTS com consulta montada pelo chamador.
     */
    suspend fun searchFts(query: SupportSQLiteQuery): List<ChannelEntity>

    /**
     * Only live favorites are returned, and only those that still have a channel row.
     */
    suspend fun getFavorites(): List<ChannelEntity>

    suspend fun insertAll(channels: List<ChannelEntity>)

    suspend fun deleteAll()

    /**
     * Number of rows in channels, narrowed to an int.
     */
    suspend fun count(): Int


}
