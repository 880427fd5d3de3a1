/*
 * Receives open, close and message events; in the shown callers signal is the signal name.
 */
package com.alravo.core.signaling;

import com.google.gson.JsonObject;

public interface SignalListener {
    void onOpen();

    void onMessage(JsonObject info, String signal);

    void onClose();
}
