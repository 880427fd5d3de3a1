package com.obnolor.web.db;

import unnamed.Continuation;

/**
 * Each method takes the caller's Continuation and returns its result as Object.
 */
public interface WatchProgressDao {
    Object get(String videoKey, Continuation continuation);

    Object getInProgress(int streamId, Continuation continuation);

    Object save(WatchProgressEntity item, Continuation continuation);
}
