/*
 * Carries the HTTP long-polling fallback for one signaling URL. The constructor turns a ws or wss
 * URL into http or https and derives a client with no timeouts, so a poll can wait as long as the
 * server holds it. connect() issues a GET whose PollingResponseCallback calls connect() again,
 * forming a loop that stops once closed is set. Outgoing messages go through pendingMessages and
 * separate POSTs. The volatile flags are read and written both from OkHttp callback threads and
 * from the caller.
 */
package com.alravo.core.signaling;

import com.alravo.core.abs.mpd.manifest.ConcatHelper;
import com.alravo.core.utils.HttpClientProvider;
import com.google.gson.JsonArray;

import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import kotlin.text.StringsKt;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public final class HttpPolling {
    public final OkHttpClient client;
    public Call call;
    public volatile boolean connected;
    public volatile boolean closed;
    /**
     * True while a batched POST is in flight; checked before starting another flush.
     */
    public volatile boolean sending;
    public PollingSignalListener listener;
    /**
     * Filled by WsSignaling.sendOrQueue and drained by it or by FlushCallback into one JSON array
     * per POST.
     */
    public final ConcurrentLinkedQueue<Map<String, Object>> pendingMessages = new ConcurrentLinkedQueue<>();

    /**
     * Start time of the current poll; PollingResponseCallback uses it to throttle repeated
     * payloads.
     */
    public long lastPollTime;

    public final String url;
    public JsonArray lastMessage;
    /**
     * Consecutive failed polls; any response resets it to zero.
     */
    public int retryCount;

    public HttpPolling(String wsUrl) {
        String httpUrl;
        if (StringsKt.startsWith(wsUrl, "wss", false)) {
            httpUrl = StringsKt.replace(wsUrl, "wss", "https", false);
        } else {
            httpUrl = StringsKt.replace(wsUrl, "ws", "http", false);
        }
        this.url = httpUrl;

        OkHttpClient baseClient = ((OkHttpClient) HttpClientProvider.instance.client);
        OkHttpClient.Builder builder = baseClient.newBuilder();
        // A zero timeout means no timeout in OkHttp, which a long poll needs because the server
        // may hold the request open.
        builder.connectTimeout(0L, TimeUnit.MILLISECONDS);
        builder.readTimeout(0L, TimeUnit.MILLISECONDS);
        builder.writeTimeout(0L, TimeUnit.MILLISECONDS);
        builder.retryOnConnectionFailure(false);
        this.client = builder.build();
    }

    public final Request buildRequest(boolean hello, boolean post, String json) {
        String baseUrl = url;
        // The hello handshake appends "&hello" literally, with no check for an existing query
        // string.
        String targetUrl = hello ? ConcatHelper.concat(new StringBuilder(), baseUrl, "&hello") : baseUrl;

        Request.Builder builder = new Request.Builder();
        builder.url(targetUrl);

        // Without post the builder keeps OkHttp's default GET and json is ignored.
        if (post) {
            MediaType mediaType = MediaType.get("application/json; charset=utf-8");
            builder.method("POST", RequestBody.create(json, mediaType));
        }

        return builder.build();
    }

    // Issues one long-poll request; the response callback polls again.
    public static final void connect(HttpPolling polling) {
        if (polling.closed) return;
        polling.lastPollTime = System.currentTimeMillis();

        Request request = polling.buildRequest(false, false, "");
        Call call = polling.client.newCall(request);
        call.enqueue(new PollingResponseCallback(polling));
        // Kept so close() can cancel the outstanding poll.
        polling.call = call;
    }

    public final void close() {
        // Acts only while connected; setting closed makes connect() return early, which ends the
        // poll loop.
        if (connected) {
            closed = true;
            connected = false;
            Call call = this.call;
            if (call != null) {
                call.cancel();
            }
            PollingSignalListener listener = this.listener;
            if (listener != null) {
                listener.onClose();
            }
        }
    }
}
