package com.alravo.core.tracking;

import okhttp3.MediaType;
import unnamed.TimeoutKt;

public abstract class TrackerConstants {
    /**
     * Content type for JSON request bodies, declared with a UTF-8 charset.
     */
    public static final MediaType JSON_MEDIA_TYPE;

    static {
        JSON_MEDIA_TYPE = TimeoutKt.toMediaType("application/json; charset=utf-8");
    }
}
