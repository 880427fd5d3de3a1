/*
 * Handles the reply to the polling hello request. On success it marks polling connected and runs
 * onStarted, which starts the poll loop. It then parses the body as a JSON object whose "ver"
 * field is passed to onOpen; an unparseable body reports onError(null) instead. On failure it sets
 * closed so connect() issues no polls, and it reports the error unless the call was canceled.
 */
package com.alravo.core.signaling;

import com.alravo.core.utils.JsonFields;
import com.alravo.core.utils.JsonUtils;
import com.google.gson.JsonObject;

import java.io.IOException;

import kotlin.jvm.functions.Function0;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class StartPollingCallback implements Callback {
    public final Function0 onStarted;
    public final HttpPolling polling;

    public StartPollingCallback(HttpPolling polling, Function0 onStarted) {
        this.polling = polling;
        this.onStarted = onStarted;
    }

    @Override // okhttp3.Callback
    public void onFailure(Call call, IOException e) {
        call.getClass();
        e.getClass();
        this.polling.closed = true;
        if (!call.isCanceled()) {
            PollingSignalListener listener = this.polling.listener;
            if (listener != null) {
                listener.onError(e);
            }
        }
    }

    @Override // okhttp3.Callback
    public void onResponse(Call call, Response response) throws IOException {
        call.getClass();
        response.getClass();
        // connected is set and polling begins even if the body later fails to parse.
        this.polling.connected = true;
        this.onStarted.invoke();
        ResponseBody body = response.body();
        body.getClass();
        String responseBody = body.string();
        responseBody.getClass();
        JsonObject info = (JsonObject) JsonUtils.fromJson(responseBody, JsonObject.class);
        if (info == null) {
            PollingSignalListener listener = this.polling.listener;
            if (listener != null) {
                listener.onError(null);
                return;
            }
            return;
        }
        PollingSignalListener listener = this.polling.listener;
        if (listener != null) {
            listener.onOpen(JsonFields.getInt(info, "ver"));
        }
    }
}
