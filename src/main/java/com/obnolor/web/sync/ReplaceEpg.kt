/*
 * Deletes all guide entries and inserts the new ones in batches of 500. It then calls
 * deleteOlderThan with cutoff on the fresh rows.
 */
package com.obnolor.web.sync

import com.obnolor.web.db.EpgEntity

suspend fun SyncManager.replaceEpg(epgEntries: List<EpgEntity>, cutoff: String) {
    db.epgDao().deleteAll()
    epgEntries.chunked(500).forEach { db.epgDao().insertAll(it) }
    db.epgDao().deleteOlderThan(cutoff)
}
