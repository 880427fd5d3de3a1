/*
 * Describes one series; backdrop_path is typed Any?, so callers must check its runtime type.
 */
package com.obnolor.web.sync

data class XtreamSeries(
    val series_id: Int?,
    val name: String?,
    val category_id: String?,
    val cover: String?,
    val plot: String?,
    val rating: String?,
    val year: String?,
    val backdrop_path: Any?,
    val last_modified: String?
)
