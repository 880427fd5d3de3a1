/*
 * Pull-style interface: each method takes no arguments and returns one current value when called.
 */
package com.alravo.core.p2p;

/** What the SDK asks the player: memory pressure, position and buffered time (ms). */
public interface PlayerInteractor {
    boolean onStateLowMemory();

    long onCurrentPosition();

    long onBufferedDuration();
}
