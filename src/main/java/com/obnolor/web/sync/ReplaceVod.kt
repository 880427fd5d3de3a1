/*
 * Deletes all stored VodEntity rows, then reinserts the given list 500 at a time.
 */
package com.obnolor.web.sync

import com.obnolor.web.db.VodEntity

suspend fun SyncManager.replaceVod(vod: List<VodEntity>) {
    db.vodDao().deleteAll()
    vod.chunked(500).forEach { db.vodDao().insertAll(it) }
}
