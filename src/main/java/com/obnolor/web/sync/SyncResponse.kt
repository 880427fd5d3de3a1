/*
 * Groups the lists a sync returns with server info and featured items.
 */
package com.obnolor.web.sync

/**
 * Every field is nullable, so any list may be absent.
 */
data class SyncResponse(
    val channels: List<XtreamChannel>?,
    val vod: List<XtreamVod>?,
    val series: List<XtreamSeries>?,
    val live_categories: List<XtreamCategory>?,
    val vod_categories: List<XtreamCategory>?,
    val series_categories: List<XtreamCategory>?,
    val server_info: ServerInfo?,
    val epg: List<XtreamEpg>?,
    val featured: List<FeaturedApiItem>?
)
