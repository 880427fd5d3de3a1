/*
 * Holds one entry as a data class in which every field may be null, and backdrop_path is typed
 * Any.
 */
package com.obnolor.web.sync

data class XtreamVod(
    val stream_id: Int?,
    val name: String?,
    val category_id: String?,
    val stream_icon: String?,
    val cover_big: String?,
    val rating: String?,
    val year: String?,
    val plot: String?,
    val duration: String?,
    val container_extension: String?,
    val backdrop_path: Any?
)
