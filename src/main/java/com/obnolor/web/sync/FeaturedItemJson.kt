package com.obnolor.web.sync

import java.io.File

internal fun SyncManager.featuredItemJson(
    f: FeaturedApiItem,
    backdropDir: File,
    expectedFilenames: MutableSet<String>
): String {
    val backdropSrc = f.backdrop
    val isMovie = f.type == "movie"
    // The type prefix keeps a movie and a series with the same id apart in the cache. Any type
    // other than "movie" counts as series.
    val backdropCacheId = "${if (isMovie) "movie_" else "series_"}${f.id}"
    val cachedBackdrop = downloadBackdrop(backdropSrc, backdropCacheId, backdropDir)
    // A cached backdrop is served from the local path, and its filename is recorded in
    // expectedFilenames. Otherwise the source value is used.
    val backdropValue = if (cachedBackdrop != null) {
        val filename = File(cachedBackdrop).name
        expectedFilenames.add(filename)
        "/app-cache/backdrop/$filename"
    } else {
        esc(backdropSrc)
    }

    return buildString {
        append("""{""")
        // id is written as a bare number, 0 when absent. Every other field is a quoted string,
        // e.g. {"id":7,"name":"A",...}.
        append(""""id":""").append(f.id ?: 0)
        append(""","name":"""").append(esc(f.name))
        append("""","type":"""").append(esc(f.type))
        append("""","cover":"""").append(esc(f.cover))
        // backdropValue is not escaped here because each branch above has already set it.
        append("""","backdrop":"""").append(backdropValue)
        append("""","year":"""").append(esc(f.year))
        append("""","rating":"""").append(esc(f.rating))
        append("""","plot":"""").append(esc(f.plot))
        append("""","duration":"""").append(esc(f.duration))
        append("""","genre":"""").append(esc(f.genre))
        append(""""}""")
    }
}
