/*
 * Receives signaling-channel events for a TrackerClient. onOpen enables stats, posts a
 * TrackerRunnable to the main handler and connects pending peers. onMessage routes "signal" and
 * "reject" actions by sender id, and onClose does nothing. The static helper tells the statistics
 * listener, if set, that the server is connected.
 */
package com.alravo.core.tracking;

import android.os.Handler;

import com.alravo.core.logger.Logger;
import com.alravo.core.p2p.P2pStatisticsListener;
import com.alravo.core.signaling.SignalListener;
import com.alravo.core.utils.JsonFields;
import com.alravo.core.utils.decompact.SdpDecoder;
import com.google.gson.JsonObject;

import kotlin.ExceptionsKt;
import kotlin.jvm.internal.Intrinsics;

import unnamed.TrackerRunnable;

public final class SignalingListener implements SignalListener {
    public final TrackerClient tracker;

    public SignalingListener(TrackerClient trackerClient) {
        this.tracker = trackerClient;
    }

    public static final void notifyServerConnected(TrackerClient trackerClient) {
        P2pStatisticsListener statsListener = trackerClient.statsListener;
        if (statsListener != null) {
            statsListener.onServerConnected(true);
        }
    }

    @Override
    public final void onClose() {
    }

    @Override
    public final void onMessage(JsonObject info, String signal) {
        TrackerClient tracker = this.tracker;
        String action = JsonFields.getString(info, "action");
        String fromPeerId = JsonFields.getString(info, "from_peer_id");
        // The sender id comes from from_peer_id, falling back to from. A message with neither
        // field is dropped.
        if (fromPeerId == null) {
            fromPeerId = JsonFields.getString(info, "from");
            if (fromPeerId == null) {
                return;
            }
        }
        // areEqual is null-safe, so a message without an action matches neither branch and is
        // ignored.
        if (Intrinsics.areEqual(action, "signal")) {
            JsonObject data;
            try {
                // A missing field casts to null and passes through as null data. A string value
                // makes the cast throw, which leads to the decoding path.
                data = (JsonObject) info.get("data");
            } catch (Exception e) {
                // the data may arrive as a compacted string instead of an object
                String raw = JsonFields.getString(info, "data");
                try {
                    // If decoding fails, the error and the raw text are logged, and handleSignal
                    // still runs with null data.
                    data = SdpDecoder.decodeSessionDescription(raw);
                } catch (Exception e2) {
                    Logger.error(ExceptionsKt.stackTraceToString(e2));
                    Logger.error("raw: " + raw);
                    data = null;
                }
            }
            tracker.handleSignal(fromPeerId, data, null, signal);
            return;
        }
        if (Intrinsics.areEqual(action, "reject")) {
            // The fatal flag is passed with the reason so the tracker can decide how to treat the
            // rejection.
            tracker.rejectSignal(fromPeerId, JsonFields.getString(info, "reason"), JsonFields.getBoolean(info, "fatal"));
        }
    }

    @Override
    public final void onOpen() {
        // statsEnabled must be true before PeersRequestTask will do any work, so it is set before
        // pending peers are connected.
        this.tracker.statsEnabled = true;
        Handler handler = TrackerClient.mainHandler;
        TrackerClient tracker = this.tracker;
        handler.post(new TrackerRunnable(tracker, 2));
        this.tracker.connectPendingPeers();
    }
}
