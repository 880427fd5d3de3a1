/*
 * Builds the JSON for every featured item in parallel on the IO dispatcher and returns the results
 * in response order. A null featured list gives an empty list.
 */
package com.obnolor.web.sync

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

private suspend fun SyncManager.featuredItemJsons(
    data: SyncResponse,
    backdropDir: File,
    expectedFilenames: MutableSet<String>
) = coroutineScope {
    val featured = data.featured ?: emptyList()
    featured.map { item ->
        async(Dispatchers.IO) { featuredItemJson(item, backdropDir, expectedFilenames) }
    }.awaitAll().toMutableList()
}
