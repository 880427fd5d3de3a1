package com.obnolor.web.db;

public interface EpgDao {
    public abstract java.lang.Object insertAll(java.util.List<com.obnolor.web.db.EpgEntity> entries,
    unnamed.Continuation $completion);

    public abstract java.lang.Object getByChannel(java.lang.String channelId,
    unnamed.Continuation $completion);

    public abstract java.lang.Object getByChannels(java.util.List<java.lang.String> channelIds,
    unnamed.Continuation $completion);

    /**
     * Removes entries whose endTime sorts before timestamp as text, so both must share one
     * sortable format.
     */
    public abstract java.lang.Object deleteOlderThan(java.lang.String timestamp,
    unnamed.Continuation $completion);

    public abstract java.lang.Object deleteAll(unnamed.Continuation $completion);
}
