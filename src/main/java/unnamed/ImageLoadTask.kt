package unnamed

import android.graphics.BitmapFactory
import android.widget.ImageView
import com.obnolor.web.MainActivity
import com.obnolor.web.ObnoLorApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/** Kind 1: loads a channel logo off the main thread and sets it while the activity lives. */
class ImageLoadTask(
    private val activity: MainActivity,
    private val url: String,
    private val imageView: ImageView,
    completion: Continuation<*>?,
    private val kind: Int
) : Function2<CoroutineScope, Continuation<Unit>, Any?> {
    override fun invoke(scope: CoroutineScope, completion: Continuation<Unit>): Any? =
        suspend { load() }.startCoroutineUninterceptedOrReturn(completion)

    private suspend fun load() {
        val bitmap = withContext(Dispatchers.IO) {
            try {
                val client = (activity.application as ObnoLorApplication).configLazy.value as OkHttpClient
                val request = Request.Builder().url(url).header("User-Agent", "MediaClient/1.0").build()
                client.newCall(request).execute().use { response ->
                    if (response.isSuccessful) response.body?.byteStream()?.use(BitmapFactory::decodeStream) else null
                }
            } catch (e: Exception) {
                null
            }
        }
        if (bitmap != null && !activity.isFinishing && !activity.isDestroyed) {
            imageView.setImageBitmap(bitmap)
        }
    }
}
