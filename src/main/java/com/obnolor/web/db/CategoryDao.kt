/*
 * Declares a suspending delete, bulk insert and read of categories, each keyed by the type string.
 */
package com.obnolor.web.db

/**
 * Suspending category DAO.
 */
interface CategoryDao {
    suspend fun deleteByType(type: String)

    suspend fun insertAll(categories: List<CategoryEntity>)

    /** The categories of one type ("live", "vod", "series") in their server order. */
    suspend fun getByType(type: String): List<CategoryEntity>
}
