package com.obnolor.web.db;

import unnamed.Continuation;

/**
 * Suspending DAO for the json_cache table; results arrive through the Continuation.
 */
public interface JsonCacheDao {
    Object getJson(String key, Continuation $completion);

    Object getCount(String key, Continuation $completion);

    Object save(JsonCacheEntity entity, Continuation $completion);

    Object deleteAll(Continuation $completion);
}
