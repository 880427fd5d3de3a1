/*
 * Builds a JSON object that maps each requested channel id to the title and percent elapsed of its
 * program airing now, then sends it to the callback, or "{}" on any error.
 */
package unnamed

suspend fun currentProgramJob(
    bridge: WebBridge,
    channelIds: String,
    callbackId: String
) {
    try {
        // Blank entries are dropped, so "a,,b" gives [a, b].
        val channels = channelIds.split(",").filter { it.isNotBlank() }
        val now = System.currentTimeMillis()
        val list = bridge.database.epgDao().getByChannels(channels)
        val buf = StringBuilder(channels.size * 80)
        buf.append('{')
        var prev = ""
        var first = true
        for (p in list) {
            // prev changes only when a program is accepted, and only the row just before is
            // compared.
            if (p.channelId == prev) continue
            val start = bridge.parseEpgTime(p.startTime)
            val end = bridge.parseEpgTime(p.endTime)
            // A program counts as airing when start <= now < end.
            if (start > now || end <= now) continue
            prev = p.channelId
            val total = (end - start).toFloat()
            val remaining = now - start
            // With start 0, end 3600000 and now 900000, progress is 25; a zero-length program
            // gives 0.
            val progress = if (total > 0) (remaining / total * 100f).toInt().coerceAtMost(100) else 0
            if (!first) buf.append(',')
            buf.append('"').append(bridge.escapeJson(p.channelId)).append("\":{")
                .append("\"title\":\"").append(bridge.escapeJson(p.title)).append("\",")
                .append("\"progress\":").append(progress).append('}')
            first = false
        }
        buf.append('}')
        bridge.evaluateJsCallback(callbackId, buf.toString())
    } catch (_: Exception) {
        bridge.evaluateJsCallback(callbackId, "{}")
    }
}
