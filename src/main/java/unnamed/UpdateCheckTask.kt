/*
 * Fetches the app update info with one blocking OkHttp GET and answers with a JSON string.
 */
package unnamed

import com.obnolor.web.MainActivity
import okhttp3.OkHttpClient
import okhttp3.Request

/** Asks the API host for the current app version; answers its JSON, or an error object. */
class UpdateCheckTask(private val activity: MainActivity) {
    fun run(startedAt: Long): String {
        val request = Request.Builder().url(ApiHost.url("/api/web/app/update")).build()
        return try {
            // use closes the response; a 2xx reply with no body gives {}, a 503 gives the HTTP 503
            // error, and an exception thrown during the call gives the network error.
            OkHttpClient().newCall(request).execute().use { response ->
                if (response.isSuccessful) response.body?.string() ?: "{}" else "{\"error\":\"HTTP ${response.code}\"}"
            }
        } catch (e: Exception) {
            "{\"error\":\"network\"}"
        }
    }
}
