package com.obnolor.web.db;

/**
 * Suspending category DAO. Each method delivers its result through the Continuation.
 */
public interface CategoryDao {
    public abstract java.lang.Object deleteByType(java.lang.String type,
    unnamed.Continuation $completion);

    public abstract java.lang.Object insertAll(java.util.List<com.obnolor.web.db.CategoryEntity> categories,
    unnamed.Continuation $completion);
}
