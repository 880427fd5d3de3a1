/*
 * Enumerates segment states, with ANY beside complete and two partial directions.
 */
package com.alravo.core.segment;

public enum SegmentState {
    ANY,
    COMPLETE,
    PARTIAL_FORWARD,
    PARTIAL_REVERSE
}
