package com.obnolor.web.db;

import unnamed.Continuation;

/**
 * Key-value store backed by the app_config table.
 */
public interface AppConfigDao {
    /**
     * Both calls take a Continuation and may return the suspension marker instead of a result.
     */
    Object getValue(String key, Continuation continuation);

    Object set(AppConfigEntity entity, Continuation continuation);
}
