/*
 * Two suspending calls: one looks up a possibly null value by key, and one stores an entity.
 */
package com.obnolor.web.db

/**
 * Key-value store backed by the app_config table.
 */
interface AppConfigDao {
    suspend fun getValue(key: String): String?

    suspend fun set(entity: AppConfigEntity)
}
