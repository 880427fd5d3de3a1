// TEMPORARY placeholder for the P2P facade, to be replaced by issue 6: no P2P engine runs, so
// getInstance() returns null and parseStreamUrl hands the url back unchanged.
package com.alravo.sdk

import android.os.Build

class AlraVo private constructor() {
    fun enableP2p() {}

    fun disableP2p() {}

    fun parseStreamUrl(url: String, channelId: String): String? = url

    companion object {
        @JvmField
        var deviceType: String = Build.MODEL

        @JvmStatic
        fun getInstance(): AlraVo? = null
    }
}
