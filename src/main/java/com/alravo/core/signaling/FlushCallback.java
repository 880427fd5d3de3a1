/*
 * Completes one batched POST of outgoing polling messages and keeps the outbound chain going.
 * WsSignaling.sendOrQueue starts a POST only when the shared sending flag of HttpPolling is clear.
 * This callback clears the flag when the POST ends and, on success, drains whatever was queued
 * meanwhile into a new JSON array. It posts that array with a fresh FlushCallback, so these two
 * paths start one such POST at a time.
 */
package com.alravo.core.signaling;

import com.alravo.core.utils.JsonFields;
import com.alravo.core.utils.JsonUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class FlushCallback implements Callback {
    public final HttpPolling polling;

    public FlushCallback(HttpPolling polling) {
        this.polling = polling;
    }

    @Override // okhttp3.Callback
    public void onFailure(Call call, IOException e) {
        call.getClass();
        e.getClass();
        // Clearing the flag lets the next sendOrQueue call start a new POST for messages still
        // waiting in the queue.
        this.polling.sending = false;
    }

    @Override // okhttp3.Callback
    public void onResponse(Call call, Response response) {
        call.getClass();
        response.getClass();
        response.close();
        this.polling.sending = false;
        if (!this.polling.pendingMessages.isEmpty()) {
            HttpPolling polling = this.polling;
            JsonArray batch = new JsonArray();
            for (Map<String, Object> item; (item = polling.pendingMessages.poll()) != null; ) {
                JsonElement element = JsonUtils.gson.toJsonTree(item);
                element.getClass();
                batch.add(element);
            }
            // Set before enqueueing, so a concurrent sendOrQueue only adds to the queue instead of
            // posting in parallel.
            polling.sending = true;
            OkHttpClient client = polling.client;
            String json = JsonFields.toJson(batch);
            json.getClass();
            Request request = polling.buildRequest(false, true, json);
            client.newCall(request).enqueue(new FlushCallback(polling));
        }
    }
}
