/*
 * Orders VodEntity rows by streamId, highest first, with a fresh comparator built on each call.
 */
package com.obnolor.web.sync

import com.obnolor.web.db.VodEntity

private fun SyncManager.vodStreamIdDescendingComparator(): Comparator<VodEntity> =
    compareByDescending { it.streamId }
