/*
 * Fetches an image from a URL with the application's shared OkHttpClient, decodes it and sets it
 * on an ImageView. invoke starts loadLogo as a coroutine on Dispatchers.IO that resumes completion
 * when it ends, returning either the suspended marker or the finished result.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView
import com.obnolor.web.MainActivity
import com.obnolor.web.ObnoLorApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import okhttp3.OkHttpClient
import okhttp3.Request

/** Kind 1: loads a channel logo (loadLogo) off the main thread. */
class ImageLoadTask(
    private val activity: MainActivity,
    private val url: String,
    private val imageView: ImageView,
    completion: Continuation<*>?,
    private val kind: Int
) : Function2<CoroutineScope, Continuation<Unit>, Any?> {
    override fun invoke(scope: CoroutineScope, completion: Continuation<Unit>): Any? =
        suspend { withContext(Dispatchers.IO) { loadLogo(activity, url, imageView) } }.startCoroutineUninterceptedOrReturn(completion)
}

suspend fun loadLogo(activity: MainActivity, url: String, imageView: ImageView) {
    try {
        val app: ObnoLorApplication = activity.application as ObnoLorApplication
        // The client is taken from the application's lazy value, so every logo load reuses that
        // one client and its connection pool.
        val client: OkHttpClient = app.httpClientLazy.value as OkHttpClient
        val builder = Request.Builder()
        builder.url(url)
        builder.header("User-Agent", "MediaClient/1.0")
        val request = builder.build()
        // execute blocks the calling thread until the response arrives, which is why invoke runs
        // this on Dispatchers.IO.
        val resp = client.newCall(request).execute()

        // use closes the response on every path. A failed status or a missing body yields null and
        // leaves the image unchanged.
        val bitmap: Bitmap? = resp.use { response ->
            if (!response.isSuccessful) {
                null
            } else {
                // BitmapFactory.decodeStream returns null for data it cannot decode, which takes
                // the same no-change path as a failed status.
                response.body?.let { body ->
                    body.source().inputStream().use { stream -> BitmapFactory.decodeStream(stream) }
                }
            }
        }

        if (bitmap != null) {
            // The view is only touched on the main dispatcher; fetching and decoding stay on the
            // caller's context.
            withContext(Dispatchers.Main) {
                imageView.setImageBitmap(bitmap)
            }
        }
    } catch (e: Exception) {
        // Any failure, network or decode, is swallowed, so the view keeps its current image.
        return
    }
}
