/*
 * Records how far playback of one item got, as an immutable value.
 */
package com.obnolor.web.db

/**
 * contentId is a String, unlike the Int ids of the other entities.
 */
data class WatchProgressEntity(
    val contentId: String,
    val type: String,
    val name: String,
    val coverUrl: String?,
    val position: Long,
    val duration: Long,
    val progress: Float,
    val updatedAt: Long
)
