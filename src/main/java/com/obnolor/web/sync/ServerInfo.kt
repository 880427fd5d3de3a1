/*
 * Groups a url, port and credentials; every field, port included, is a nullable string.
 */
package com.obnolor.web.sync

data class ServerInfo(
    val url: String?,
    val port: String?,
    val username: String?,
    val password: String?
)
