/*
 * Suspending access to the EPG table: bulk insert, reads for one or several channel ids, and
 * pruning by end time or all at once.
 */
package com.obnolor.web.db

interface EpgDao {
    suspend fun insertAll(entries: List<EpgEntity>)

    suspend fun getByChannel(channelId: String): List<EpgEntity>

    suspend fun getByChannels(channelIds: List<String>): List<EpgEntity>

    /**
     * Removes entries whose endTime sorts before timestamp as text, so both must share one
     * sortable format.
     */
    suspend fun deleteOlderThan(timestamp: String)

    suspend fun deleteAll()
}
