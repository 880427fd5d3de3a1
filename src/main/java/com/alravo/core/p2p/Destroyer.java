/*
 * Two-call contract: stop the request with a reason, and report how many peers it is using.
 */
package com.alravo.core.p2p;

/**
 * A running segment request held in a RequestingMap.
 */
public interface Destroyer {
    void destroy(String reason);

    int activePeers();
}
