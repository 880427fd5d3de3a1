/*
 * Holds one shared speed value. volatile makes a write from one thread visible to readers on
 * others.
 */
package com.alravo.core.p2p;

/** The HTTP download speed (bytes per ms) that the synthesizer weighs peers against. */
public final class SpeedEstimator {
    public volatile int speed;
}
