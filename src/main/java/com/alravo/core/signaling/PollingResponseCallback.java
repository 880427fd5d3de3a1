/*
 * Handles each long-poll response and keeps the poll loop running. A response resets the retry
 * count and is parsed as a JSON array. That array goes to the polling listener, then connect()
 * issues the next poll. Failures retry the poll until the retry budget runs out, then report an
 * error.
 */
package com.alravo.core.signaling;

import com.alravo.core.utils.JsonUtils;
import com.google.gson.JsonArray;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class PollingResponseCallback implements Callback {
    public final HttpPolling polling;

    public PollingResponseCallback(HttpPolling polling) {
        this.polling = polling;
    }

    @Override // okhttp3.Callback
    public void onFailure(Call call, IOException e) {
        call.getClass();
        e.getClass();
        // Canceled calls come from HttpPolling.close() and are ignored, as is any failure once
        // polling is marked disconnected.
        if (!call.isCanceled() && this.polling.connected) {
            // Counts 0 through 3 each lead to a retry, so four consecutive retries happen. The
            // fifth failure reports the error and resets the count.
            if (this.polling.retryCount <= 3) {
                this.polling.retryCount++;
                HttpPolling.connect(this.polling);
                return;
            }
            this.polling.connected = false;
            this.polling.retryCount = 0;
            PollingSignalListener listener = this.polling.listener;
            if (listener != null) {
                listener.onError(e);
            }
        }
    }

    @Override // okhttp3.Callback
    public void onResponse(Call call, Response response) throws IOException {
        String text;
        JsonArray message;
        call.getClass();
        response.getClass();
        this.polling.retryCount = 0;
        ResponseBody body = response.body();
        // A missing body leaves message null, which skips delivery but still polls again.
        if (body == null || (text = body.string()) == null) {
            message = null;
        } else {
            message = (JsonArray) JsonUtils.fromJson(text, JsonArray.class);
        }
        if (message != null) {
            PollingSignalListener listener = this.polling.listener;
            if (listener != null) {
                listener.onMessage(message);
            }
        }
        // Throttle polling when the server keeps returning the same payload quickly.
        long now = System.currentTimeMillis();
        long elapsed = now - this.polling.lastPollTime;
        // Example: the same payload returned 2500 ms after the poll started sleeps 7500 ms, so
        // identical answers arrive at most every 10 s; the sleep blocks the callback thread.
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
