package com.obnolor.web.db;

/**
 * A favorite is identified by streamId plus type. ChannelDao.getFavorites reads only type 'live'.
 */
public interface FavoriteDao {
    public abstract java.lang.Object insert(com.obnolor.web.db.FavoriteEntity favorite,
    unnamed.Continuation $completion);

    public abstract java.lang.Object delete(int streamId,
    java.lang.String type,
    unnamed.Continuation $completion);

    public abstract java.lang.Object isFavorite(int streamId,
    java.lang.String type,
    unnamed.Continuation $completion);

    public abstract java.lang.Object getIds(java.lang.String type,
    unnamed.Continuation $completion);
}
