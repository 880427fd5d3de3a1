/*
 * Sorts series by their seriesLastMod value, highest first. Ids missing from the map count as 0L.
 */
package com.obnolor.web.sync

import com.obnolor.web.db.SeriesEntity

private fun SyncManager.seriesLastModDescendingComparator(seriesLastMod: Map<Int, Long>): Comparator<SeriesEntity> =
    compareByDescending { seriesLastMod[it.seriesId] ?: 0L }
