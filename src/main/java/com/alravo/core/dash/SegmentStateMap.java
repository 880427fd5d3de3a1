package com.alravo.core.dash;

import com.alravo.core.segment.SegmentState;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tracks segment states, with an optional size limit that callers enforce by evicting entries.
 * Backed by a ConcurrentHashMap.
 */
public final class SegmentStateMap {
    
    /** Maximum number of segment state entries before eviction starts */
    public static final int SEGMENT_LIMIT = 20;
    
    /** Whether entries beyond SEGMENT_LIMIT are evicted */
    public final boolean evictionEnabled;
    
    /** Thread-safe map to store segment ID to segment state mappings */
    public final ConcurrentHashMap<String, SegmentState> states;

    /**
     * Creates a new SegmentStateMap with optional eviction and initial completed segments.
     * 
     * @param evictionEnabled Whether to enable automatic eviction
     * @param initialStates Possibly null set of initial completed segment IDs
     */
    public SegmentStateMap(boolean evictionEnabled, Set<String> initialStates) {
        // This class never enforces SEGMENT_LIMIT itself; it is applied by callers that put
        // entries, such as DashPeer.setSegmentState.
        this.evictionEnabled = evictionEnabled;
        this.states = new ConcurrentHashMap<>();
        
        // A null set means the map starts empty. Otherwise every given ID starts as COMPLETE.
        if (initialStates != null) {
            for (String segmentId : initialStates) {
                states.put(segmentId, SegmentState.COMPLETE);
            }
        }
    }

    /**
     * Checks if the segment ID matches the specified state.
     * 
     * @param segmentId The segment ID to check
     * @param segmentState The segment state to check against
     * @return true if the segment exists and matches the state, false otherwise
     * @throws NullPointerException if segmentId is null
     */
    public boolean matchesState(String segmentId, SegmentState segmentState) {
        // ANY matches any present entry, whatever its state. Other states must match exactly, and
        // an absent ID gives false for them.
        if (segmentState == SegmentState.ANY) {
            return states.containsKey(segmentId);
        }
        
        SegmentState currentState = states.get(segmentId);
        return currentState == segmentState;
    }

}
