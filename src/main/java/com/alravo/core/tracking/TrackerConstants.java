package com.alravo.core.tracking;

import unnamed.ContentType;
import unnamed.ContentTypeParser;
import unnamed.TimeoutKt;

public abstract class TrackerConstants {
    /**
     * Content type for JSON request bodies, declared with a UTF-8 charset.
     */
    public static final ContentType JSON_MEDIA_TYPE;

    static {
        ContentTypeParser c = ContentType.companion;
        JSON_MEDIA_TYPE = TimeoutKt.toContentType("application/json; charset=utf-8");
    }
}
