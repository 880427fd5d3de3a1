/*
 * Holds one guide entry; start and stop are kept as strings.
 */
package com.obnolor.web.sync

data class XtreamEpg(
    val channel_id: String?,
    val title: String?,
    val description: String?,
    val start: String?,
    val stop: String?
)
