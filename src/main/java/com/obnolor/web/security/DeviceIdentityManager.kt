/*
 * Performs one blocking registration call and reports only whether the server answered with a 2xx
 * status. The JSON body carries the machine key, device name and label. The stored device_key goes
 * in X-Device-Key, or an empty value when none is stored. Any exception during the call, network
 * failure included, yields an unsuccessful Result. The machine key is written only after success,
 * and apply writes it asynchronously.
 */
package com.obnolor.web.security

import android.content.Context
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import unnamed.ApiHost

/**
 * Registers the device with the API host (POST /api/web/device/register) under the page's session
 * token, naming its device key as the logout does; once accepted, the machine key is kept (prefs
 * "obnolor") as the key signRequest signs with (loadSigningKey).
 */
class DeviceIdentityManager private constructor(private val context: Context) {
    data class Result(val success: Boolean)

    fun registerDevice(sessionToken: String, machineKey: String, deviceName: String, deviceLabel: String): Result {
        val prefs = context.getSharedPreferences("obnolor", Context.MODE_PRIVATE)
        val body = JSONObject().put("machine_key", machineKey).put("device_name", deviceName)
            .put("device_label", deviceLabel).toString().toRequestBody("application/json".toMediaType())
        val request = Request.Builder().url(ApiHost.url("/api/web/device/register"))
            .header("Authorization", "Bearer $sessionToken").header("X-Device-Key", prefs.getString("device_key", "") ?: "")
            .post(body).build()
        val accepted = try {
            // execute blocks the calling thread; use closes the response once its status has been
            // read.
            OkHttpClient().newCall(request).execute().use { it.isSuccessful }
        } catch (e: Exception) {
            false
        }
        if (accepted) {
            prefs.edit().putString("machine_key", machineKey).apply()
        }
        return Result(accepted)
    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context) = DeviceIdentityManager(context.applicationContext)
    }
}
