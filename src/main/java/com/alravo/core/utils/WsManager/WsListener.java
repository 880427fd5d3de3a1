/*
 * Bridges OkHttp WebSocket callbacks to their owning WsConnection and its signaling layer.
 * Callbacks that change the connection status first set it under the connection's lock, to 1 on
 * open and -1 on close or failure. They then forward the event to the connection's
 * SignalWsListener, and through it to the WsSignaling owner and its SignalListener. Text frames
 * are parsed as JSON and dispatched on their action field. A failure asks the connection to retry
 * before the failure is reported.
 */
package com.alravo.core.utils.WsManager;

import com.alravo.core.logger.Logger;
import com.alravo.core.signaling.SignalListener;
import com.alravo.core.signaling.SignalWsListener;
import com.alravo.core.signaling.WsSignaling;
import com.alravo.core.utils.JsonFields;
import com.alravo.core.utils.JsonUtils;

import com.google.gson.JsonObject;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

import kotlin.ExceptionsKt;

public final class WsListener extends WebSocketListener {
    public final void onOpen(WebSocket webSocket, Response response) {
        final WsConnection wsConn = owner;
        wsConn.webSocket = webSocket;
        synchronized (wsConn) {
            wsConn.currentStatus = 1;
        }
        // Passing a null token clears every pending callback and message on the main handler.
        MainHandler.INSTANCE.removeCallbacksAndMessages(null);
        // Resets the retry count and delay to their initial values, so the next failure backs off
        // from the start.
        wsConn.retryCount = 0;
        wsConn.retryDelay = wsConn.initialRetryDelay;
        SignalWsListener listener = owner.signalListener;
        if (listener != null) {
            Logger.info(listener.owner.signalName.concat(" signal connection opened"));
            WsSignaling signaling = listener.owner;
            // Clearing both flags lets a later close or failure of this new session be handled
            // again.
            signaling.normalClosed = false;
            signaling.failureReported = false;
            WsSignaling current = listener.owner;
            SignalListener signalListener = current.listener;
            if (signalListener != null) {
                signalListener.onOpen();
            }
        }
    }

    public final void onMessage(WebSocket webSocket, String text) {
        SignalWsListener listener = owner.signalListener;
        if (listener != null) {
            try {
                JsonObject message = (JsonObject) JsonUtils.fromJson(text, JsonObject.class);
                // Unparseable or empty text becomes an empty object, so the field lookups below
                // never run on null.
                if (message == null) {
                    message = new JsonObject();
                }
                String action = JsonFields.getString(message, "action");
                if (action == null) {
                    return;
                }
                // The signaling is closed first; the server's reason is only logged afterwards.
                if (action.equals("close")) {
                    listener.owner.close();
                    Logger.warn("server close signal " + listener.owner.signalName + " reason "
                            + JsonFields.getString(message, "reason"));
                    return;
                }
                if (action.equals("ver")) {
                    listener.owner.serverVersion = JsonFields.getInt(message, "ver");
                    return;
                }
                boolean isSignals = action.equals("signals");
                WsSignaling signaling = listener.owner;
                // A "signals" frame carries a batch in its data array, which deliverBatch hands
                // on.
                if (isSignals) {
                    WsSignaling.deliverBatch(signaling, JsonFields.getArray(message, "data"));
                    return;
                }
                // Any other action passes the whole message, tagged with the signal name, to the
                // SignalListener.
                SignalListener signalListener = signaling.listener;
                if (signalListener != null) {
                    signalListener.onMessage(message, signaling.signalName);
                }
            } catch (Exception e) {
                Logger.error(ExceptionsKt.stackTraceToString(e));
            }
        }
    }

    public final void onMessage(WebSocket webSocket, ByteString bytes) {
        SignalWsListener listener = owner.signalListener;
    }

    public final void onClosing(WebSocket webSocket, int code, String reason) {
        SignalWsListener listener = owner.signalListener;
    }

    /**
     * Marks the connection closed, then passes OkHttp's close code and reason on.
     */
    public final void onClosed(WebSocket webSocket, int code, String reason) {
        WsConnection connection = owner;
        synchronized (connection) {
            connection.currentStatus = -1;
        }

        SignalWsListener listener = owner.signalListener;
        if (listener != null) {
            listener.onConnectionClosed(code, reason);
        }

    }

    public final void onFailure(WebSocket webSocket, Throwable error, Response response) {
        WsConnection connection = owner;
        synchronized (connection) {
            connection.currentStatus = -1;
        }
        // The retry is scheduled before the listener learns of the failure.
        owner.retry();
        SignalWsListener listener = owner.signalListener;
        if (listener != null) {
            listener.onConnectionFailed(error);
        }

    }

    public WsListener(WsConnection owner) {
        super();
        this.owner = owner;
    }


    /**
     * The connection whose socket, status and retry fields these callbacks update.
     */
    public final WsConnection owner;
}
