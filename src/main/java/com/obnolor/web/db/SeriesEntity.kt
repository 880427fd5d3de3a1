/*
 * Holds one series record as an immutable value.
 */
package com.obnolor.web.db

/**
 * Equality and copy cover every field; the nullable ones may be absent.
 */
data class SeriesEntity(
    val seriesId: Int,
    val name: String,
    val categoryId: Int,
    val categoryName: String,
    val coverUrl: String?,
    val plot: String?,
    val rating: String?,
    val year: String?,
    val backdropUrl: String?
)
