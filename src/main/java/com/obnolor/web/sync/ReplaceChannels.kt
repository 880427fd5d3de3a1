/*
 * Deletes all stored channels, then inserts the new list in batches of at most 500 rows.
 */
package com.obnolor.web.sync

import com.obnolor.web.db.ChannelEntity

suspend fun SyncManager.replaceChannels(channels: List<ChannelEntity>) {
    db.channelDao().deleteAll()
    channels.chunked(500).forEach { db.channelDao().insertAll(it) }
}
