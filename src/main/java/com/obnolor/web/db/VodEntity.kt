/*
 * Holds one streamable entry, keyed by streamId, as an immutable value.
 */
package com.obnolor.web.db

/**
 * Every field after categoryName is nullable, so callers must handle missing metadata and URLs.
 */
data class VodEntity(
    val streamId: Int,
    val name: String,
    val categoryId: Int,
    val categoryName: String,
    val coverUrl: String?,
    val streamUrl: String?,
    val rating: String?,
    val year: String?,
    val plot: String?,
    val duration: String?,
    val extension: String?,
    val backdropUrl: String?
)
