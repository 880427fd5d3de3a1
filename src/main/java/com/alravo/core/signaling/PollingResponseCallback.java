package com.alravo.core.signaling;

import com.alravo.core.utils.JsonUtils;

import java.io.IOException;

import unnamed.d21;
import unnamed.pe0;
import unnamed.ph;
import unnamed.s51;
import unnamed.th;
import unnamed.u51;

public final class PollingResponseCallback implements th {
    public final HttpPolling polling;

    public PollingResponseCallback(HttpPolling polling) {
        this.polling = polling;
    }

    @Override // unnamed.th
    public void onFailure(ph call, IOException e) {
        call.getClass();
        e.getClass();
        // Retries only while polling is connected. With the check at 3, four retries happen, and
        // the fifth consecutive failure stops polling and reports the error.
        if (!((d21) call).q && this.polling.connected) {
            if (this.polling.retryCount <= 3) {
                this.polling.retryCount++;
                HttpPolling.connect(this.polling);
                return;
            }
            this.polling.connected = false;
            PollingSignalListener listener = this.polling.listener;
            if (listener != null) {
                listener.onError(e);
            }
        }
    }

    @Override // unnamed.th
    public void onResponse(ph call, s51 response) {
        String text;
        pe0 message;
        call.getClass();
        response.getClass();
        // Any response, even an empty one, ends a failure streak.
        this.polling.retryCount = 0;
        u51 body = response.g;
        if (body == null || (text = body.j()) == null) {
            message = null;
        } else {
            message = (pe0) JsonUtils.fromJson(text, pe0.class);
        }
        // A missing or unparseable body delivers nothing but still polls again.
        if (message != null) {
            PollingSignalListener listener = this.polling.listener;
            if (listener != null) {
                listener.onMessage(message);
            }
        }
        // Throttle polling when the server keeps returning the same payload quickly.
        long now = System.currentTimeMillis();
        long elapsed = now - this.polling.lastPollTime;
        // Example: an identical payload after 3000 ms sleeps 7000 ms, keeping repeat polls at
        // least 10 s apart.
        if (this.polling.lastMessage != null && this.polling.lastMessage.equals(message) && elapsed < 10000) {
            try {
                Thread.sleep(10000 - elapsed);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        this.polling.lastMessage = message;
        HttpPolling.connect(this.polling);
    }
}
