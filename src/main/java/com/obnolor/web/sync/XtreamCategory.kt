/*
 * Holds one category's id and name, either of which may be null.
 */
package com.obnolor.web.sync

data class XtreamCategory(
    val category_id: String?,
    val category_name: String?
)
