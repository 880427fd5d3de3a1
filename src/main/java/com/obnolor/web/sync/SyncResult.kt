/*
 * Reports whether a sync succeeded; error fields take defaults when omitted.
 */
package com.obnolor.web.sync

data class SyncResult(
    val success: Boolean,
    val errorCode: Int = 0,
    val errorMessage: String = ""
)
