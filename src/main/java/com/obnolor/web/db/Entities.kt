/*
 * Immutable row types that the DAOs take and return. As data classes they compare by value, so two
 * rows with equal columns are equal, and they carry no logic of their own.
 */
package com.obnolor.web.db

// Rows of the tables that AppDatabase_Impl creates; property order follows the columns.

data class ChannelEntity(
    val streamId: Int,
    val name: String,
    val categoryId: Int,
    val categoryName: String,
    val logoUrl: String?,
    val streamUrl: String?,
    val epgChannelId: String?,
    val num: Int
)

/** Times are the server's text form (YYYYMMDDhhmmss[ ±hhmm]) and compare as text. */
data class EpgEntity(
    val id: Long = 0,
    val channelId: String,
    val title: String,
    val description: String?,
    val startTime: String,
    val endTime: String
)

/** type is live, vod or series. */
data class CategoryEntity(
    val id: Int = 0,
    val categoryId: Int,
    val categoryName: String,
    val type: String,
    val position: Int
)

/**
 * A favorite row holds nothing beyond its two-part identity.
 */
data class FavoriteEntity(val streamId: Int, val type: String)

/**
 * One configuration entry: a text value stored under a text key.
 */
data class AppConfigEntity(val key: String, val value: String)

/**
 * Cached JSON text under key, stored with a count and an updatedAt stamp; JsonCacheDao reads json
 * and count separately.
 */
data class JsonCacheEntity(val key: String, val json: String, val count: Int, val updatedAt: Long)
