package com.obnolor.web.db

/**
 * Suspending category DAO.
 */
interface CategoryDao {
    suspend fun deleteByType(type: String)

    suspend fun insertAll(categories: List<CategoryEntity>)
}
