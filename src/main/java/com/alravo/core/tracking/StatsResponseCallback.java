/*
 * Handles the reply to one stats report and carries the counter amounts that report included. On
 * ret 0 it subtracts exactly those amounts from the scheduler's atomic traffic counters and the
 * tracker's fail and rebuffer counts, so anything that accumulated after the report was built is
 * kept for the next one. A non-zero ret disables stats and stops both the timer and the reporter.
 * Transport failures are counted, and three in a row also stop reporting. statsReported is cleared
 * on every failure, and on every response received while the tracker is open.
 */
package com.alravo.core.tracking;

import com.alravo.core.logger.Logger;
import com.alravo.core.p2p.BtScheduler;
import com.alravo.core.utils.JsonFields;
import com.alravo.core.utils.JsonUtils;
import com.google.gson.JsonObject;

import java.io.IOException;

import kotlin.ExceptionsKt;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class StatsResponseCallback implements Callback {
    public final TrackerClient tracker;
    /**
     * These values are snapshots of what was sent, and are subtracted only when the server answers
     * ret 0.
     */
    public final int downloadedKb;
    public final int uploadedKb;
    public final int httpDownloadedKb;
    public final int peerRequestedKb;
    public final int failDelta;
    public final int rebufferDelta;

    public StatsResponseCallback(TrackerClient trackerClient, int downloadedKb, int uploadedKb, int httpDownloadedKb, int peerRequestedKb, int failDelta, int rebufferDelta) {
        this.tracker = trackerClient;
        this.downloadedKb = downloadedKb;
        this.uploadedKb = uploadedKb;
        this.httpDownloadedKb = httpDownloadedKb;
        this.peerRequestedKb = peerRequestedKb;
        this.failDelta = failDelta;
        this.rebufferDelta = rebufferDelta;
    }

    @Override
    public final void onFailure(Call call, IOException iOException) {
        // Cleared on every failure, cancelled or not, before the cancel check.
        this.tracker.statsReported = false;
        Logger.error("stats request failure " + iOException.getMessage());
        if (!call.isCanceled()) {
            TrackerClient trackerClient = this.tracker;
            // pendingCount counts failures in a row, and any response while the tracker is open
            // resets it to 0. For example, fail, fail, success leaves 0, while three failures in a
            // row reach 3 and stop reporting.
            trackerClient.pendingCount += 1;
            // give up reporting after three consecutive failures
            if (trackerClient.pendingCount >= 3) {
                trackerClient.timer.cancel();
                StatusReporter statusReporter = this.tracker.reportTimer;
                if (statusReporter != null) {
                    statusReporter.stop();
                }
            }
        }
    }

    @Override
    public final void onResponse(Call call, Response httpResponse) {
        // For a closed tracker, neither pendingCount nor statsReported is reset, and nothing is
        // subtracted.
        if (!this.tracker.closed) {
            TrackerClient trackerClient = this.tracker;
            trackerClient.pendingCount = 0;
            // Both fields are reset before the status check, so a non-200 reply also clears them,
            // but it subtracts nothing.
            trackerClient.statsReported = false;
            if (httpResponse.code() == 200) {
                try {
                    ResponseBody responseBody = httpResponse.body();
                    String body = responseBody.string();
                    JsonObject statsReply = (JsonObject) JsonUtils.fromJson(body, JsonObject.class);
                    // A null parse result becomes an empty object, so the field reads below never
                    // run on null.
                    if (statsReply == null) {
                        statsReply = new JsonObject();
                    }
                    int ret = JsonFields.getInt(statsReply, "ret");
                    JsonObject data = JsonFields.getObject(statsReply, "data");
                    if (ret == 0) {
                        // subtract the amounts that have now been reported
                        BtScheduler scheduler = this.tracker.scheduler;
                        // Example: downloadedKb was 500 when reported and has grown to 620 since.
                        // Subtracting 500 leaves 120 for the next report. addAndGet keeps this
                        // correct even when other threads add at the same time.
                        scheduler.downloadedKb.addAndGet(-this.downloadedKb);
                        scheduler.uploadedKb.addAndGet(-this.uploadedKb);
                        scheduler.httpDownloadedKb.addAndGet(-this.httpDownloadedKb);
                        scheduler.peerRequestedKb.addAndGet(-this.peerRequestedKb);
                        this.tracker.failCount.addAndGet(-this.failDelta);
                        this.tracker.rebufferCount.addAndGet(-this.rebufferDelta);
                    } else {
                        // The log text says "ret -1" for any non-zero ret value.
                        String msg = JsonFields.getString(data, "msg");
                        StringBuilder sb = new StringBuilder();
                        sb.append(this.tracker.nodeId);
                        sb.append(" stats ret -1 msg: ");
                        sb.append(msg);
                        Logger.error(sb.toString());
                        // Clearing statsEnabled also makes PeersRequestTask return early from then
                        // on.
                        this.tracker.statsEnabled = false;
                        this.tracker.timer.cancel();
                        StatusReporter statusReporter = this.tracker.reportTimer;
                        if (statusReporter != null) {
                            statusReporter.stop();
                        }
                    }
                } catch (Exception e) {
                    // An error before the subtraction leaves the counters unsubtracted.
                    Logger.error(ExceptionsKt.stackTraceToString(e));
                }
            }
        }
        httpResponse.close();
    }
}
