package com.alravo.sdk

import android.os.Build

/** The SDK's entry point; the tracker tags its requests with the device type. */
class AlraVo {
    companion object {
        @JvmField
        var deviceType: String = Build.MODEL
    }
}
