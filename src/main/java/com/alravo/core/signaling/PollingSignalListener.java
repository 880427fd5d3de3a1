/*
 * Adapts polling events to the owning WsSignaling and its SignalListener. onOpen records the
 * server version, which decides the addressing field WsSignaling writes, and clears the owner's
 * connecting flag. onError and onClose report a close only while the websocket is not connected,
 * so a live websocket is not reported closed when the fallback ends. onMessage splits batched
 * messages into single ones.
 */
package com.alravo.core.signaling;

import com.alravo.core.logger.Logger;
import com.alravo.core.utils.JsonFields;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import kotlin.ExceptionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class PollingSignalListener implements PollingListener {
    public final WsSignaling owner;

    public PollingSignalListener(WsSignaling ws) {
        this.owner = ws;
    }

    @Override
    public void onOpen(int version) {
        this.owner.serverVersion = version;
        Logger.info(this.owner.signalName + " polling opened, version " + this.owner.serverVersion);
        this.owner.connecting = false;
        SignalListener listener = this.owner.listener;
        if (listener != null) {
            listener.onOpen();
        }
    }

    @Override
    public void onError(final Exception e) {
        final WsSignaling ws = this.owner;
        if (!ws.wsClient.isWsConnected()) {
            if (e != null) {
                Logger.error(ExceptionsKt.stackTraceToString(e));
            }
            SignalListener listener = this.owner.listener;
            if (listener != null) {
                listener.onClose();
            }
        }
    }

    @Override // com.alravo.core.signaling.PollingListener
    public void onMessage(JsonArray msg) {
        msg.getClass();
        final WsSignaling ws = this.owner;
        SignalListener listener = ws.listener;
        // Without an owner listener the whole array is dropped.
        if (listener == null) {
            return;
        }
        // Each element must be a JSON object, since Gson's getAsJsonObject throws otherwise. An
        // action of "signals" carries an array in data that deliverBatch unpacks; any other action
        // is forwarded unchanged with the signal name.
        for (JsonElement next : msg) {
            JsonObject info = next.getAsJsonObject();
            if (Intrinsics.areEqual(JsonFields.getString(info, "action"), "signals")) {
                WsSignaling.deliverBatch(ws, JsonFields.getArray(info, "data"));
            } else {
                listener.onMessage(info, ws.signalName);
            }
        }
    }

    @Override // com.alravo.core.signaling.PollingListener
    public void onClose() {
        WsSignaling signaling = this.owner;
        if (!signaling.wsClient.isWsConnected()) {
            SignalListener listener = this.owner.listener;
            if (listener != null) {
                listener.onClose();
            }
        }
    }
}
