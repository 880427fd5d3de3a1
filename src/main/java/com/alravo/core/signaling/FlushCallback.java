package com.alravo.core.signaling;

import com.alravo.core.utils.JsonFields;
import com.alravo.core.utils.JsonUtils;

import java.io.IOException;
import java.util.Map;

import unnamed.a51;
import unnamed.d21;
import unnamed.pe0;
import unnamed.ph;
import unnamed.pu0;
import unnamed.qe0;
import unnamed.s51;
import unnamed.th;

/**
 * Completes one POST of queued messages; only one POST is in flight while sending is true.
 */
public final class FlushCallback implements th {
    public final HttpPolling polling;

    public FlushCallback(HttpPolling polling) {
        this.polling = polling;
    }

    @Override // unnamed.th
    public void onFailure(ph call, IOException e) {
        call.getClass();
        e.getClass();
        // Messages from the failed batch are not requeued. Queued ones wait for the next
        // sendOrQueue.
        this.polling.sending = false;
    }

    @Override // unnamed.th
    public void onResponse(ph call, s51 response) {
        call.getClass();
        response.getClass();
        this.polling.sending = false;
        // Sends everything queued while the previous POST was in flight, chaining another
        // FlushCallback.
        if (!this.polling.pendingMessages.isEmpty()) {
            HttpPolling polling = this.polling;
            pe0 batch = new pe0();
            for (Map<String, Object> item : polling.pendingMessages) {
                qe0 el = JsonUtils.gson.g(item);
                el.getClass();
                batch.k(el);
            }
            polling.sending = true;
            polling.pendingMessages.clear();
            pu0 client = polling.client;
            String json = JsonFields.toJson(batch);
            json.getClass();
            a51 request = polling.buildRequest(false, true, json);
            new d21(client, request, false).e(new FlushCallback(polling));
        }
    }
}
