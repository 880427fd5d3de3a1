/*
 * Contract of a signaling channel; in WsSignaling, connect and reconnect return whether an attempt
 * started, and the send methods return the channel's signal name.
 */
package com.alravo.core.signaling;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public interface Signaling {
    void setListener(SignalListener listener);

    boolean connect();

    boolean isOpen();

    boolean isClosed();

    boolean getConnecting();

    boolean getNormalClosed();

    String getSignalName();

    boolean isBackupConnected();

    void close();

    void destroy();

    boolean reconnect(String reason);

    void sendReject(String to, String reason, boolean fatal, String requestId);

    String sendSignal(String to, JsonObject message, String requestId);

    String sendSignalBatch(String to, JsonArray batch, String requestId);
}
