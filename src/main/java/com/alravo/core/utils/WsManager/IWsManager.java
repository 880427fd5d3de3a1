/*
 * Declares a WebSocket connection manager: reading and setting an int status, sending text or
 * binary frames, and starting or stopping the connection.
 */
package com.alravo.core.utils.WsManager;

import okhttp3.WebSocket;
import okio.ByteString;

public interface IWsManager {
    int getCurrentStatus();

    boolean isWsConnected();

    void setCurrentStatus(int status);

    boolean sendMessage(String message);

    boolean sendMessage(ByteString bytes);

    void startConnect();

    void stopConnect();

    WebSocket getWebSocket();
}
