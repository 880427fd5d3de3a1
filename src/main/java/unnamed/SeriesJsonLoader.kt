package unnamed

import com.obnolor.web.db.AppDatabase

/** Returns the stored series [seriesId] as a JSON object, or an empty string when it is not stored. */
internal suspend fun loadSeriesJson(repository: WebBridge, seriesId: Int): String {
    val dao = AppDatabase.getInstance(repository.activity).seriesDao()
    // Numeric fields stay unquoted; year and rating are escaped as strings. A missing row yields
    // an empty string, not JSON null.
    return dao.getById(seriesId)?.let { entity ->
        "{\"seriesId\":${entity.seriesId},\"name\":\"${WebBridge.escapeJson(entity.name)}\",\"coverUrl\":\"${WebBridge.escapeJson(entity.coverUrl)}\",\"backdropUrl\":\"${WebBridge.escapeJson(entity.backdropUrl)}\",\"year\":\"${WebBridge.escapeJson(entity.year)}\",\"rating\":\"${WebBridge.escapeJson(entity.rating)}\",\"plot\":\"${WebBridge.escapeJson(entity.plot)}\",\"categoryId\":${entity.categoryId}}"
    } ?: ""
}
