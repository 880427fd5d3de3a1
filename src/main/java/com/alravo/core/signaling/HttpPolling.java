package com.alravo.core.signaling;

import com.alravo.core.abs.mpd.manifest.ConcatHelper;
import com.alravo.core.utils.HttpClientProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import unnamed.a51;
import unnamed.b11;
import unnamed.b51;
import unnamed.d21;
import unnamed.e41;
import unnamed.ek0;
import unnamed.jd1;
import unnamed.kp0;
import unnamed.l3;
import unnamed.ou0;
import unnamed.pe0;
import unnamed.ph;
import unnamed.pu0;

public final class HttpPolling {
    public final pu0 client;
    public ph call;
    /**
     * Flags are set in request callbacks and read by senders on other threads, hence volatile.
     */
    public volatile boolean connected;
    public volatile boolean closed;
    public volatile boolean sending;
    public PollingSignalListener listener;
    /**
     * Filled by WsSignaling.sendOrQueue and drained into one JSON array per POST. It is concurrent
     * because callbacks drain it too.
     */
    public final ConcurrentLinkedQueue<Map<String, Object>> pendingMessages = new ConcurrentLinkedQueue<>();

    /**
     * Start time of the latest poll; the response callback measures elapsed time from it.
     */
    public long lastPollTime;

    public final String url;
    public pe0 lastMessage;
    /**
     * Counts consecutive poll failures; any response resets it.
     */
    public int retryCount;

    public HttpPolling(String wsUrl) {
        String httpUrl;
        if (jd1.T(wsUrl, "wss", false)) {
            httpUrl = jd1.R(wsUrl, "wss", "https");
        } else {
            httpUrl = jd1.R(wsUrl, "ws", "http");
        }
        this.url = httpUrl;

        pu0 baseClient = ((pu0) HttpClientProvider.instance.client);
        ou0 builder = baseClient.a();
        builder.a(0L, TimeUnit.MILLISECONDS);
        builder.e(0L, TimeUnit.MILLISECONDS);
        builder.b(0L, TimeUnit.MILLISECONDS);
        builder.f = false;
        this.client = new pu0(builder);
    }

    public final a51 buildRequest(boolean hello, boolean post, String json) {
        String baseUrl = url;
        // Appends with '&', so the url must already carry a query string.
        String targetUrl = hello ? ConcatHelper.concat(new StringBuilder(), baseUrl, "&hello") : baseUrl;

        l3 builder = new l3();
        builder.C(targetUrl);

        if (post) {
            e41 companion = kp0.c;
            kp0 mediaType = b11.m("application/json; charset=utf-8");
            int bodyCompanion = b51.d;
            builder.w("POST", ek0.B(json, mediaType));
        }

        return new a51(builder);
    }

    // Issues one long-poll request; the response callback polls again.
    public static final void connect(HttpPolling polling) {
        if (polling.closed) return;
        // Stamped before the request goes out, so elapsed time includes how long the server held
        // the poll.
        polling.lastPollTime = System.currentTimeMillis();

        a51 request = polling.buildRequest(false, false, "");
        d21 call = new d21(polling.client, request, false);
        call.e(new PollingResponseCallback(polling));
        polling.call = call;
    }

    /**
     * Acts only while connected. Setting closed first stops response callbacks from polling again.
     */
    public final void close() {
        if (connected) {
            closed = true;
            connected = false;
            ph call = this.call;
            if (call != null) {
                ((d21) call).d();
            }
            PollingSignalListener listener = this.listener;
            if (listener != null) {
                listener.onClose();
            }
        }
    }
}
