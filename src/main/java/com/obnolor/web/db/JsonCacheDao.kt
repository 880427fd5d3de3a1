/*
 * Reads cached JSON or its count by key, saves a whole JsonCacheEntity, or empties the cache.
 */
package com.obnolor.web.db

/**
 * Suspending DAO for the json_cache table.
 */
interface JsonCacheDao {
    suspend fun getJson(key: String): String?

    suspend fun getCount(key: String): Int?

    suspend fun save(entity: JsonCacheEntity)

    suspend fun deleteAll()
}
