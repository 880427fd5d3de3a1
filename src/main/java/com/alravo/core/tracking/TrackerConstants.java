/*
 * Holds the OkHttp media type for UTF-8 JSON request bodies, created once when the class is
 * initialized.
 */
package com.alravo.core.tracking;

import okhttp3.MediaType;

public abstract class TrackerConstants {
    public static final MediaType JSON_MEDIA_TYPE;

    static {
        JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");
    }
}
