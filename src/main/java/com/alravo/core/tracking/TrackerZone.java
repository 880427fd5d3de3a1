/*
 * Lists the regions the SDK can take its default signaling domain from.
 */
package com.alravo.core.tracking;

/** The region whose default signaling domain the SDK uses. */
public enum TrackerZone {
    USA,
    Europe,
    HongKong,
    China
}
