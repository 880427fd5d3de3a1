/*
 * Pairs a websocket connection fixed at construction with a volatile stop flag that starts false
 * and can be set from another thread.
 */
package com.alravo.core.logger;

import com.alravo.core.utils.WsManager.WsConnection;

/** The remote log sink the tracker asks for in debug mode: its websocket, and whether it was stopped. */
public final class LogSocket {
    public final WsConnection connection;
    public volatile boolean stopped;

    public LogSocket(WsConnection connection) {
        this.connection = connection;
    }
}
