package com.alravo.core.utils.WsManager;

import unnamed.Payload;
import unnamed.Socket;

/**
 * Status values as set by WsListener: 1 after open, -1 after close or failure.
 */
public interface IWsManager {
    int getCurrentStatus();

    boolean isWsConnected();

    void setCurrentStatus(int status);

    boolean sendMessage(String message);

    boolean sendMessage(Payload bytes);

    void startConnect();

    void stopConnect();

    Socket getWebSocket();
}
