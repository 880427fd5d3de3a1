/*
 * One shared comparator, built once, that puts VodEntity rows with the highest streamId first.
 */
package com.obnolor.web.sync

import com.obnolor.web.db.VodEntity

private val vodStreamIdDescendingComparator = compareByDescending<VodEntity> { it.streamId }
