package com.obnolor.web.sync

import okhttp3.OkHttpClient
import okhttp3.Request

/** Downloads a file whole, reporting bytes so far and the total (-1 when unknown) per 8 KiB. */
object HttpClient {
    class Download(val bytes: ByteArray)

    fun getBytesWithProgress(url: String, onProgress: (Long, Long) -> Unit): Download? =
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
            val body = response.body
            if (!response.isSuccessful || body == null) return null
            val total = body.contentLength()
            val out = java.io.ByteArrayOutputStream()
            val buffer = ByteArray(8192)
            body.byteStream().use { input ->
                while (true) {
                    val n = input.read(buffer)
                    if (n < 0) break
                    out.write(buffer, 0, n)
                    onProgress(out.size().toLong(), total)
                }
            }
            Download(out.toByteArray())
        }
}
