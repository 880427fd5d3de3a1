/*
 * Deletes all stored series, then inserts the new list in batches of at most 500 rows.
 */
package com.obnolor.web.sync

import com.obnolor.web.db.SeriesEntity

suspend fun SyncManager.replaceSeries(series: List<SeriesEntity>) {
    db.seriesDao().deleteAll()
    series.chunked(500).forEach { db.seriesDao().insertAll(it) }
}
