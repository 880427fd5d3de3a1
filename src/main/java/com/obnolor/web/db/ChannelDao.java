package com.obnolor.web.db;

public interface ChannelDao {
    /**
     * Busca por nome (LIKE).
     */
    public abstract java.lang.Object searchByName(java.lang.String query,
    unnamed.Continuation $completion);

    /**
     * Busca FTS com consulta montada pelo chamador.
     */
    public abstract java.lang.Object searchFts(unnamed.FtsQuery query,
    unnamed.Continuation $completion);

    /**
     * Only live favorites are returned, and only those that still have a channel row.
     */
    public abstract java.lang.Object getFavorites(unnamed.Continuation $completion);

    public abstract java.lang.Object insertAll(java.util.List<com.obnolor.web.db.ChannelEntity> channels,
    unnamed.Continuation $completion);

    public abstract java.lang.Object deleteAll(unnamed.Continuation $completion);

    /**
     * Number of rows in channels, narrowed to an int.
     */
    public abstract java.lang.Object count(unnamed.Continuation $completion);
}
