/*
 * Suspending access to VOD rows: bulk insert and clear, full-text search through a caller-built
 * SupportSQLiteQuery or search by name, lookups by id, favorites, random picks in a category, and
 * a capped list of random ids.
 */
package com.obnolor.web.db

import androidx.sqlite.db.SupportSQLiteQuery

/**
 * Suspending DAO for VOD entries; lists may be empty, and getById may yield null.
 */
interface VodDao {
    suspend fun insertAll(entities: List<VodEntity>)

    suspend fun deleteAll()

    suspend fun searchFts(query: SupportSQLiteQuery): List<VodEntity>

    suspend fun searchByName(query: String): List<VodEntity>

    suspend fun getById(vodId: Int): VodEntity?

    suspend fun getByIds(ids: List<Int>): List<VodEntity>

    suspend fun getFavorites(): List<VodEntity>

    suspend fun getRandomByCategory(categoryId: Int, excludeVodId: Int): List<VodEntity>



    suspend fun getRandomIds(limit: Int): List<Int>
}
