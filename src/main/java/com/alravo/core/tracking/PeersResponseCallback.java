/*
 * Handles the asynchronous result of a tracker's peers request. A failure that was not cancelled,
 * or any response while the tracker is open, zeroes the scheduler's downloaded, uploaded and http
 * traffic counters. A 200 response body is parsed as JSON and passed to
 * TrackerClient.handlePeersResponse. The response is closed on every path.
 */
package com.alravo.core.tracking;

import com.alravo.core.logger.Logger;
import com.alravo.core.utils.JsonUtils;
import com.google.gson.JsonObject;

import java.io.IOException;

import kotlin.ExceptionsKt;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class PeersResponseCallback implements Callback {
    public final TrackerClient tracker;

    public PeersResponseCallback(TrackerClient trackerClient) {
        this.tracker = trackerClient;
    }

    @Override
    public final void onFailure(Call call, IOException iOException) {
        // Only a cancelled call leaves the traffic counters untouched.
        if (call.isCanceled()) {
            return;
        }
        Logger.error("doPeersReq fail", iOException.getMessage());
        TrafficStats reqRes = this.tracker.scheduler.stats;
        reqRes.downloaded = 0;
        reqRes.uploaded = 0;
        reqRes.http = 0;
    }

    @Override
    public final void onResponse(Call call, Response httpResponse) {
        if (!this.tracker.closed) {
            // Zeroing happens before the status check, so non-200 replies reset the counters too.
            TrafficStats reqRes = this.tracker.scheduler.stats;
            reqRes.downloaded = 0;
            reqRes.uploaded = 0;
            reqRes.http = 0;
            // A non-200 code causes no retry and no further handling.
            if (httpResponse.code() == 200) {
                try {
                    ResponseBody responseBody = httpResponse.body();
                    String body = responseBody.string();
                    JsonObject peerAddInfo = (JsonObject) JsonUtils.fromJson(body, JsonObject.class);
                    // A null parse result is ignored; any error while reading or handling is
                    // logged and swallowed.
                    if (peerAddInfo != null) {
                        TrackerClient.handlePeersResponse(this.tracker, peerAddInfo);
                    }
                } catch (Exception e) {
                    Logger.error(ExceptionsKt.stackTraceToString(e));
                }
            }
        }
        // Runs even when the tracker is closed, so the body is released on every path.
        httpResponse.close();
    }
}
