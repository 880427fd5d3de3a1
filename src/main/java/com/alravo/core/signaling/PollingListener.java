/*
 * Callbacks raised by the HTTP polling fallback; version is the protocol version the server
 * reports.
 */
package com.alravo.core.signaling;

import com.google.gson.JsonArray;

public interface PollingListener {
    void onError(Exception ex);
    void onOpen(int version);
    void onMessage(JsonArray msg);
    void onClose();
}
