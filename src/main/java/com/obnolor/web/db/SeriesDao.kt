/*
 * Suspending access to series rows: bulk insert and clear, full-text search through a caller-built
 * SupportSQLiteQuery or search by name, lookup by one id or many, favorites, and random picks
 * within a category.
 */
package com.obnolor.web.db

import androidx.sqlite.db.SupportSQLiteQuery

/**
 * Suspending DAO over the series table; lists may be empty, and getById may yield null.
 */
interface SeriesDao {
    suspend fun insertAll(entities: List<SeriesEntity>)

    suspend fun deleteAll()

    suspend fun searchFts(query: SupportSQLiteQuery): List<SeriesEntity>

    suspend fun searchByName(query: String): List<SeriesEntity>

    suspend fun getById(seriesId: Int): SeriesEntity?

    suspend fun getByIds(ids: List<Int>): List<SeriesEntity>

    suspend fun getFavorites(): List<SeriesEntity>

    suspend fun getRandomByCategory(categoryId: Int, excludeSeriesId: Int): List<SeriesEntity>


}
