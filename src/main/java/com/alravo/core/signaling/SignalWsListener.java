/*
 * Reacts to websocket status changes of a WsSignaling. A failed connection not caused by a
 * SocketException may start the HTTP polling fallback. A hello POST is sent, and its
 * StartPollingCallback marks polling connected and begins the poll loop. The first reportable
 * failure is also sent as an EngineException through the shared emitter handler. A close code from
 * 4000 to 4999 closes the whole signaling, while other codes only notify the listener.
 */
package com.alravo.core.signaling;

import android.os.Message;

import com.alravo.core.logger.Logger;
import com.alravo.core.utils.EmitterHolder;
import com.alravo.core.utils.EngineException;
import com.alravo.core.utils.EventHandler;

import java.io.EOFException;
import java.net.SocketException;

import okhttp3.Request;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SignalWsListener extends com.alravo.core.utils.WsManager.WsStatusListener {
    public final WsSignaling owner;

    public SignalWsListener(WsSignaling ws) {
        super();

        this.owner = ws;
    }

    @Override // com.alravo.core.utils.WsManager.WsStatusListener
    public void onConnectionFailed(Throwable error) {
        error.getClass();
        Logger.warn(this.owner.signalName + " signal ws connection failed, reason: " + error.getMessage());
        if (!(error instanceof SocketException)) {
            // Fall back to HTTP polling while the websocket is unavailable.
            if (!this.owner.normalClosed && !this.owner.polling.connected) {
                Logger.info(this.owner.signalName + " start polling");
                // Cleared so connect() will issue polls again after an earlier close.
                this.owner.polling.closed = false;
                HttpPolling polling = this.owner.polling;

                Function0 onStarted = () -> {
                    HttpPolling.connect(polling);
                    return Unit.INSTANCE;
                };

                OkHttpClient client = polling.client;
                Request request = polling.buildRequest(true, true, "");
                client.getClass();
                request.getClass();

                HttpPolling polling1 = this.owner.polling;
                PollingSignalListener listener = new PollingSignalListener(this.owner);
                polling1.getClass();

                // The listener is attached before the hello is enqueued, so StartPollingCallback
                // finds it.
                polling1.listener = listener;

                client.newCall(request).enqueue(new StartPollingCallback(polling, onStarted));
            }
            // Reports only the first failure that is not an EOFException; failureReported stays
            // set afterwards in the shown code.
            if (!this.owner.failureReported && !(error instanceof EOFException)) {
                EmitterHolder holder = (EmitterHolder) EmitterHolder.factory.getValue();
                EngineException wrapped = new EngineException(error);

                holder.getClass();
                EventHandler handler = holder.emitter;
                if (handler != null) {
                    Message message = handler.obtainMessage();
                    message.what = handler.errorWhat;
                    message.obj = wrapped;
                    handler.sendMessage(message);
                }
                this.owner.failureReported = true;
            }
        }
    }

    @Override // com.alravo.core.utils.WsManager.WsStatusListener
    public void onConnectionClosed(int code, String reason) {
        reason.getClass();

        Logger.info(this.owner.signalName + " signal ws connection closed, code:" + code + ", reason:" + reason);
        // Example: code 4001 closes the signaling and marks it normally closed, which blocks the
        // fallback, while code 1000 only notifies onClose.
        if (code < 5000 && code >= 4000) {
            this.owner.close();
        } else {
            SignalListener listener = this.owner.listener;
            if (listener != null) {
                listener.onClose();
            }
        }
        this.owner.connecting = false;
    }
}
