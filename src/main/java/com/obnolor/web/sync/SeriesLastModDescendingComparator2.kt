/*
 * Gives the same ordering without a SyncManager receiver: highest seriesLastMod value first, and
 * missing ids count as 0L.
 */
package com.obnolor.web.sync

import com.obnolor.web.db.SeriesEntity

private fun seriesLastModDescendingComparator(seriesLastMod: Map<Int, Long>): Comparator<SeriesEntity> =
    compareByDescending { seriesLastMod[it.seriesId] ?: 0L }
