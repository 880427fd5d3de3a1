/*
 * Builds a JSON object string for one featured item. When downloadBackdrop returns a cached file,
 * the backdrop points at that file's local cache path and the filename is recorded in the caller's
 * set; otherwise the source value is used.
 */
package com.obnolor.web.sync

import java.io.File

internal fun SyncManager.featuredItemJson(
    item: FeaturedApiItem,
    backdropDir: File,
    expectedFilenames: MutableSet<String>
): String {
    val backdropSrc = item.backdrop
    val isMovie = item.type == "movie"
    // Any type other than "movie", null included, gets the series prefix: id 42 with type "show"
    // gives "series_42".
    val backdropCacheId = "${if (isMovie) "movie_" else "series_"}${item.id}"
    val cachedBackdrop = downloadBackdrop(backdropSrc, backdropCacheId, backdropDir)
    val backdropValue = if (cachedBackdrop != null) {
        val filename = File(cachedBackdrop).name
        expectedFilenames.add(filename)
        "/app-cache/backdrop/$filename"
    } else {
        esc(backdropSrc)
    }

    return buildString {
        append("""{""")
        // The id is written unquoted and becomes 0 when null. Each later field opens its quote
        // here and closes it in the next append.
        append(""""id":""").append(item.id ?: 0)
        append(""","name":"""").append(esc(item.name))
        append("""","type":"""").append(esc(item.type))
        append("""","cover":"""").append(esc(item.cover))
        append("""","backdrop":"""").append(backdropValue)
        append("""","year":"""").append(esc(item.year))
        append("""","rating":"""").append(esc(item.rating))
        append("""","plot":"""").append(esc(item.plot))
        append("""","duration":"""").append(esc(item.duration))
        append("""","genre":"""").append(esc(item.genre))
        append(""""}""")
    }
}
