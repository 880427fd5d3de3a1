/*
 * Handles the asynchronous result of a tracker's channel request. A failure that was not cancelled
 * logs, schedules a retry announce, posts an EngineException to the shared emitter's handler, and
 * may clear the tracker's statsEnabled flag. A response is acted on only while the tracker is
 * open: a 200 body parsed as JSON goes to onAnnounce, and a 5xx code schedules a retry. The
 * response is closed on every path. The static helper reports a disconnected server to the
 * tracker's statistics listener, if one is set.
 */
package com.alravo.core.tracking;

import android.os.Message;

import com.alravo.core.logger.Logger;
import com.alravo.core.p2p.P2pStatisticsListener;
import com.alravo.core.utils.EmitterHolder;
import com.alravo.core.utils.EngineException;
import com.alravo.core.utils.EventHandler;
import com.alravo.core.utils.JsonUtils;
import com.google.gson.JsonObject;

import java.io.IOException;

import kotlin.ExceptionsKt;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import unnamed.TrackerRunnable;

public final class ChannelResponseCallback implements Callback {
    public final TrackerClient tracker;

    public ChannelResponseCallback(TrackerClient trackerClient) {
        this.tracker = trackerClient;
    }

    public static final void notifyServerDisconnected(TrackerClient trackerClient) {
        P2pStatisticsListener statsListener = trackerClient.statsListener;
        if (statsListener != null) {
            statsListener.onServerConnected(false);
        }
    }

    @Override
    public final void onFailure(Call call, IOException iOException) {
        // Cancelled calls are ignored entirely, so they produce no retry, no error event and no
        // flag change.
        if (!call.isCanceled()) {
            Logger.error("doChannelReq fail " + iOException.getMessage());
            this.tracker.scheduleRetryAnnounce();
            EmitterHolder emitterHolder = (EmitterHolder) EmitterHolder.factory.getValue();
            EngineException engineException = new EngineException(iOException);
            // The emitter may be null, in which case the error event is dropped but the retry is
            // still scheduled.
            EventHandler handler = emitterHolder.emitter;
            if (handler != null) {
                Message message = handler.obtainMessage();
                message.what = handler.errorWhat;
                message.obj = engineException;
                handler.sendMessage(message);
            }
            // The flag is cleared before posting, so later failures find it false and do not post
            // again until something sets it back.
            if (this.tracker.statsEnabled) {
                this.tracker.statsEnabled = false;
                TrackerClient tracker = this.tracker;
                if (tracker.statsListener != null) {
                    TrackerClient.mainHandler.post(new TrackerRunnable(tracker, 1));
                }
            }
        }
    }

    @Override
    public final void onResponse(Call call, Response httpResponse) {
        if (!this.tracker.closed) {
            int code = httpResponse.code();
            if (code == 200) {
                try {
                    ResponseBody responseBody = httpResponse.body();
                    String body = responseBody.string();
                    JsonObject channelInfo = (JsonObject) JsonUtils.fromJson(body, JsonObject.class);
                    // A null parse result skips onAnnounce and schedules no retry.
                    if (channelInfo != null) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("channel response body: ");
                        Logger.info(sb.toString());
                        Logger.printer.json(body);
                        this.tracker.onAnnounce(channelInfo);
                    }
                } catch (Exception e) {
                    Logger.error(ExceptionsKt.stackTraceToString(e));
                }
            } else if (500 <= code && code < 600) {
                Logger.error("server response code is " + code);
                this.tracker.scheduleRetryAnnounce();
            }
        }
        // Runs even when the tracker is closed, so the body is released on every path.
        httpResponse.close();
    }
}
