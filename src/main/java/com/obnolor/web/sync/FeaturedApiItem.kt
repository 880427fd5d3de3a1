/*
 * Holds one featured entry's details; every field is nullable, and only id is numeric rather than
 * text.
 */
package com.obnolor.web.sync

data class FeaturedApiItem(
    val id: Int?,
    val type: String?,
    val name: String?,
    val genre: String?,
    val plot: String?,
    val rating: String?,
    val duration: String?,
    val year: String?,
    val cast: String?,
    val cover: String?,
    val backdrop: String?
)
