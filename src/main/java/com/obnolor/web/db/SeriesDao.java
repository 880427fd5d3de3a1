package com.obnolor.web.db;

import java.util.List;

import unnamed.Continuation;
import unnamed.SupportQuery;

/**
 * Suspending DAO over the series table; lists may be empty, and getById may yield null.
 */
public interface SeriesDao {
    Object insertAll(List<SeriesEntity> entities, Continuation $completion);

    Object deleteAll(Continuation $completion);

    Object searchFts(SupportQuery query, Continuation $completion);

    Object searchByName(String query, Continuation $completion);

    Object getById(int seriesId, Continuation $completion);

    Object getByIds(List<Integer> ids, Continuation $completion);

    Object getFavorites(Continuation $completion);

    Object getRandomByCategory(int categoryId, int excludeSeriesId, Continuation $completion);
}
