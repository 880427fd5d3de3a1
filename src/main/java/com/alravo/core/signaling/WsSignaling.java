/*
 * Signaling channel for one room that prefers a websocket and falls back to HTTP long polling. The
 * constructor builds the URL from the first header plus the room. It creates the HttpPolling and a
 * WsConnection whose SignalWsListener starts polling when the socket fails. Outgoing messages go
 * through sendOrQueue, which uses polling when it is connected and the websocket otherwise.
 * Polling messages arrive through PollingSignalListener and deliverBatch. serverVersion, set from
 * the polling hello, selects between the "to" and "to_peer_id" fields.
 */
package com.alravo.core.signaling;

import com.alravo.core.abs.mpd.manifest.ConcatHelper;
import com.alravo.core.logger.LogConfig;
import com.alravo.core.logger.Logger;
import com.alravo.core.tracking.TrackerClient;
import com.alravo.core.utils.HttpClientProvider;
import com.alravo.core.utils.JsonFields;
import com.alravo.core.utils.JsonUtils;
import com.alravo.core.utils.WsManager.WsConfig;
import com.alravo.core.utils.WsManager.WsConnection;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.random.Random;
import kotlin.ranges.IntRange;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class WsSignaling implements Signaling {
    public final String signalName;
    public SignalListener listener;
    public final HttpPolling polling;
    public final WsConnection wsClient;
    /**
     * Written from the polling callback thread; 50 or more selects the newer addressing and batch
     * format.
     */
    public volatile int serverVersion;
    /**
     * Set by close() and cleared by reconnect(); while set, SignalWsListener starts no polling
     * fallback.
     */
    public boolean normalClosed;
    public boolean connecting;
    /**
     * Last peer rejected, so a repeated reject to the same peer is skipped.
     */
    public String lastRejectedPeer;
    public boolean failureReported;

    public WsSignaling(List<String> headers, String room, String signalName) {
        headers.getClass();
        room.getClass();
        signalName.getClass();
        this.signalName = signalName;
        // The headers list must be non-empty because first() throws on an empty list. The room is
        // appended with no separator added.
        String url = ConcatHelper.concat(new StringBuilder(), CollectionsKt.first(headers), room);
        this.polling = new HttpPolling(url);
        if (LogConfig.isDebug()) {
            Logger.debug("websocket " + signalName + " addr：" + url);
        }
        IntRange retryPolicy = new IntRange(15, 60);
        // Picks a whole number of seconds from 15 to 60 inclusive, since nextInt excludes its
        // upper bound; 42, for example, becomes a 42000 ms timeout below.
        final int initialTimeout = Random.Default.nextInt(15, retryPolicy.getLast() + 1);
        OkHttpClient client = (OkHttpClient) HttpClientProvider.instance.client;
        OkHttpClient.Builder builder = client.newBuilder();
        TimeUnit unit = TimeUnit.SECONDS;
        unit.getClass();
        builder.pingInterval(95L, unit);
        builder.retryOnConnectionFailure(true);
        OkHttpClient sigClient = builder.build();
        WsConfig cfg = new WsConfig(Objects.requireNonNull(TrackerClient.appContext));
        url.getClass();
        cfg.url = url;
        cfg.timeout = initialTimeout * 1000;
        cfg.backoffFactor = 1.3d;
        cfg.client = sigClient;
        cfg.headers = headers;
        this.wsClient = new WsConnection(cfg);
        this.wsClient.signalListener = new SignalWsListener(this);
    }

    @Override
    public void setListener(SignalListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean connect() {
        // Returns false and does nothing while an attempt is pending. The flag is cleared by the
        // polling open callback and by the websocket close callback.
        if (this.connecting) {
            return false;
        }
        this.connecting = true;
        this.wsClient.manualClose = false;
        this.wsClient.startConnect();
        return true;
    }

    @Override
    public boolean isOpen() {
        // Polling counts as open; otherwise a websocket status of 1, read under the connection's
        // lock, means open.
        if (this.polling.connected) {
            return true;
        }
        WsConnection conn = this.wsClient;
        int status;
        synchronized (conn) {
            status = conn.currentStatus;
        }
        return status == 1;
    }

    @Override
    public boolean isClosed() {
        WsConnection conn = this.wsClient;
        int status;
        synchronized (conn) {
            status = conn.currentStatus;
        }
        return status == -1 && !this.polling.connected;
    }

    @Override
    public boolean getConnecting() {
        return this.connecting;
    }

    @Override
    public boolean getNormalClosed() {
        return this.normalClosed;
    }

    @Override
    public String getSignalName() {
        return this.signalName;
    }

    @Override
    public boolean isBackupConnected() {
        return false;
    }

    @Override
    public void close() {
        if (this.isClosed()) {
            return;
        }
        this.wsClient.stopConnect();
        this.polling.close();
        this.normalClosed = true;
    }

    @Override
    public void destroy() {
        // The listener is cleared first, so callbacks raised by the close below find no outer
        // listener to notify.
        this.listener = null;
        this.close();
        this.polling.close();
        this.polling.listener = null;
    }

    @Override
    public boolean reconnect(String reason) {
        WsConnection conn = this.wsClient;
        int status;
        synchronized (conn) {
            status = conn.currentStatus;
        }
        // An open websocket needs no reconnect; otherwise normalClosed is cleared so the fallback
        // may start again.
        if (status == 1) {
            return false;
        }
        this.normalClosed = false;
        return this.connect();
    }

    @Override
    public void sendReject(String peerId, String reason, boolean isCreator, String traceId) {
        peerId.getClass();
        // Only a different peer resets this, so two rejects in a row to the same peer send one
        // message.
        if (Intrinsics.areEqual(this.lastRejectedPeer, peerId)) {
            return;
        }

        this.lastRejectedPeer = peerId;
        LinkedHashMap msg = new LinkedHashMap();
        msg.put("action", "reject");
        // Example: version 49 writes to_peer_id, while version 50 writes to.
        if (this.serverVersion >= 50) {
            msg.put("to", peerId);
        } else {
            msg.put("to_peer_id", peerId);
        }
        // fatal is written only when true and reason only when non-null; otherwise the keys are
        // left out.
        if (isCreator) msg.put("fatal", true);
        if (reason != null) msg.put("reason", reason);

        this.sendOrQueue(msg);
    }

    // Sends through the polling channel when it is active, otherwise over the websocket.
    public final void sendOrQueue(LinkedHashMap message) {
        // Polling path: the message joins the queue, and if no POST is in flight the whole queue
        // is drained into one JSON array and posted. FlushCallback then sends whatever arrived
        // meanwhile. Example: three messages queued during a POST go out together in the next one.
        if (this.polling.connected) {
            polling.pendingMessages.add(message);
            if (!polling.sending) {
                JsonArray batch = new JsonArray();
                for (Map<String, Object> item; (item = polling.pendingMessages.poll()) != null; ) {
                    JsonElement element = JsonUtils.gson.toJsonTree(item);
                    element.getClass();
                    batch.add(element);
                }
                polling.sending = true;
                OkHttpClient client = polling.client;
                String json = JsonFields.toJson(batch);
                json.getClass();
                Request request = polling.buildRequest(false, true, json);
                client.getClass();
                request.getClass();
                client.newCall(request).enqueue(new FlushCallback(polling));
            }
        } else if (this.wsClient.isWsConnected()) {
            String payload = JsonFields.toJson(message);
            payload.getClass();
            WsConnection conn = this.wsClient;
            conn.getClass();
            conn.sendMessage(payload);
        }
    }

    @Override
    public String sendSignal(String peerId, JsonObject data, String traceId) {
        peerId.getClass();
        data.getClass();
        LinkedHashMap<String, Object> msg = new LinkedHashMap();
        if (this.serverVersion >= 50) {
            msg.put("to", peerId);
        } else {
            msg.put("to_peer_id", peerId);
        }
        msg.put("action", "signal");
        msg.put("data", data);

        this.sendOrQueue(msg);
        return this.signalName;
    }

    @Override
    public String sendSignalBatch(String peerId, JsonArray batch, String traceId) {
        peerId.getClass();
        batch.getClass();
        // Example: version 60 with three entries sends one "signals" message. Version 60 with one
        // entry, or version 40 with any number, sends each entry as its own signal, and every
        // entry must then be a JSON object.
        if (this.serverVersion >= 50 && batch.size() > 1) {
            LinkedHashMap msg = new LinkedHashMap();
            msg.put("to", peerId);
            msg.put("action", "signals");
            msg.put("data", batch);

            this.sendOrQueue(msg);
        } else {
            for (JsonElement offerJson : batch) {
                this.sendSignal(peerId, offerJson.getAsJsonObject(), traceId);
            }
        }
        return this.signalName;
    }

    /**
     * Unpacks a received "signals" array. Each entry is changed in place to carry action "signal"
     * when it has none, then passed to the current listener with the signal name. The listener is
     * read again for each entry, so clearing it mid-batch stops further delivery.
     */
    public static final void deliverBatch(WsSignaling owner, JsonArray batch) {
        for (JsonElement offerJson : batch) {
            JsonObject offer = offerJson.getAsJsonObject();
            if (!offer.has("action")) {
                offer.addProperty("action", "signal");
            }
            SignalListener listener = owner.listener;
            if (listener != null) {
                listener.onMessage(offer, owner.signalName);
            }
        }
    }
}
