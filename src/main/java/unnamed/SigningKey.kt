package unnamed

import android.content.Context

/** The device's request-signing key: the machine key kept at registration, or null before it. */
fun loadSigningKey(context: Context): ByteArray? =
    context.getSharedPreferences("obnolor", Context.MODE_PRIVATE).getString("machine_key", null)?.toByteArray(Charsets.UTF_8)
