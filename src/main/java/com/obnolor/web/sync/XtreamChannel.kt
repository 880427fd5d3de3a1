/*
 * Describes one live channel; all fields, numeric ones included, may be null.
 */
package com.obnolor.web.sync

data class XtreamChannel(
    val stream_id: Int?,
    val name: String?,
    val category_id: String?,
    val stream_icon: String?,
    val epg_channel_id: String?,
    val num: Int?
)
