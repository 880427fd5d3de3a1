/*
 * Holds, for each quality level, a map from sn to the segment's id, state and size, created on
 * demand by getLevelMap. putSegment writes entries and, when pruneOld is set, trims old sn across
 * all levels; matchesSegment and matchesAnyState query one entry; getCompletedSegments lists
 * COMPLETE sn per level.
 */
package com.alravo.core.hls;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alravo.core.segment.SegmentState;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Table to store segment state per level with pruning of old entries.
 */
public final class SegmentStateTable {
    public final ConcurrentHashMap<Integer, Map<Long, SegmentStateEntry>> levelMaps = new ConcurrentHashMap<>();
    public final boolean pruneOld;

    /**
     * @param pruneOld indicate if old segment entries should be automatically pruned (for live streams)
     * @param init an optional map level: sn array to initialize the information
     */
    public SegmentStateTable(final boolean pruneOld, @Nullable final Map<Integer, Long[]> init) {
        super();
        this.pruneOld = pruneOld;
        if (init != null) {
            for (final Map.Entry<Integer, Long[]> entry : init.entrySet()) {
                // Negative levels in init are ignored; seeded entries have null segId and size, so
                // they match any requested segId.
                if (entry.getKey() >= 0) {
                    final ConcurrentHashMap<Long, SegmentStateEntry> levelMap = new ConcurrentHashMap<>();
                    for (final Long sn : entry.getValue()) {
                        levelMap.put(sn,
                                new SegmentStateEntry(null, SegmentState.COMPLETE, null));
                    }
                    levelMaps.put(entry.getKey(), levelMap);
                }
            }
        }
    }

    /** Checks whether the segment is present in any state. */
    public static boolean matchesAnyState(@NonNull final SegmentStateTable table, long sn,
            int level) {
        return table.matchesSegment(sn, level, null, SegmentState.ANY);
    }

    public final void putSegment(long key, int level, final String segId,
            @NonNull final SegmentState state, final Integer size) {
        final Map<Long, SegmentStateEntry> levelMap = getLevelMap(level);
        levelMap.put(key, new SegmentStateEntry(segId, state, size));

        if (pruneOld) {
            // Pruning removes the sn 20 below the new one from every level, not just this one:
            // putting 25 removes 5, while keys of 20 or less prune nothing.
            final long pruneKey = key - 20;
            if (pruneKey > 0) {
                for (final Map.Entry<Integer, Map<Long, SegmentStateEntry>> entry : levelMaps.entrySet()) {
                    entry.getValue().remove(pruneKey);
                    // A level still holding more than 60 entries after that removal is emptied
                    // completely.
                    if (entry.getValue().size() > 60) {
                        entry.getValue().clear();
                    }
                }
            }
        }
    }

    public final boolean matchesSegment(long key, int level, final String segId,
            @NonNull final SegmentState state) {
        // Looking up an unseen level creates its empty map as a side effect.
        final Map<Long, SegmentStateEntry> levelMap = getLevelMap(level);
        final SegmentStateEntry currentState = levelMap.get(key);

        if (currentState == null) {
            return false;
        }

        // The segId only filters when both sides have one; a null on either side accepts any id.
        if (segId != null && currentState.segId != null) {
            if (!currentState.segId.equals(segId)) {
                return false;
            }
        }

        // ANY matches an entry in any state, but never a missing entry.
        if (state == SegmentState.ANY) {
            return true;
        }

        return currentState.state == state;
    }

    @NonNull
    public final LinkedHashMap<Integer, Long[]> getCompletedSegments() {
        final LinkedHashMap<Integer, Long[]> completedSegments = new LinkedHashMap<>();

        // Levels are listed in the concurrent map's iteration order, not sorted, and a level with
        // no COMPLETE entries still appears with an empty array.
        for (final Map.Entry<Integer, Map<Long, SegmentStateEntry>> entry : levelMaps.entrySet()) {
            final Integer level = entry.getKey();
            final Map<Long, SegmentStateEntry> levelMap = entry.getValue();

            final ArrayList<Long> completedSegmentsList = new ArrayList<>();

            for (final Map.Entry<Long, SegmentStateEntry> stateEntry : levelMap.entrySet()) {
                if (stateEntry.getValue().state == SegmentState.COMPLETE) {
                    completedSegmentsList.add(stateEntry.getKey());
                }
            }

            completedSegments.put(level, completedSegmentsList.toArray(new Long[0]));
        }

        return completedSegments;
    }

    @NonNull
    public final Map<Long, SegmentStateEntry> getLevelMap(int level) {
        final Integer key = level;
        Map<Long, SegmentStateEntry> levelMap = levelMaps.get(key);
        if (levelMap == null) {
            levelMap = new ConcurrentHashMap<>();
            // putIfAbsent followed by a re-read ensures concurrent first callers all use the map
            // that won.
            levelMaps.putIfAbsent(key, levelMap);
            levelMap = levelMaps.get(key);
        }
        return levelMap;
    }
}
