package com.alravo.core.logger;

import com.alravo.core.utils.WsManager.WsConnection;

/** A remote log sink: log lines go out over its websocket until it is stopped. */
public final class LogSocket {
    public final WsConnection connection;
    public volatile boolean stopped;

    public LogSocket(WsConnection connection) {
        this.connection = connection;
    }

    public void send(String line) {
        if (!stopped) {
            connection.sendMessage(line);
        }
    }
}
