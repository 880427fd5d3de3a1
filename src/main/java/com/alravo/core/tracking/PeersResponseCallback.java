package com.alravo.core.tracking;

import com.alravo.core.dash.ErrorFormatter;
import com.alravo.core.dash.ExceptionFormatter;
import com.alravo.core.logger.Logger;
import com.alravo.core.utils.JsonUtils;

import java.io.IOException;

import unnamed.HttpCall;
import unnamed.HttpCallback;
import unnamed.HttpLoader;
import unnamed.HttpResponse;
import unnamed.PeerAddInfo;
import unnamed.ResponseBody;

/**
 * Handles the peers response. The reqRes counters are reset on any uncancelled failure and on
 * every response received while open.
 */
public final class PeersResponseCallback implements HttpCallback {
    public final TrackerClient tracker;

    public PeersResponseCallback(TrackerClient trackerClient) {
        this.tracker = trackerClient;
    }

    @Override
    public final void onFailure(HttpLoader httpLoader, IOException iOException) {
        // Cancelled calls leave the counters untouched.
        if (((HttpCall) httpLoader).canceled) {
            return;
        }
        Logger.error("doPeersReq fail", iOException.getMessage());
        ReqResCounter reqRes = this.tracker.scheduler.reqRes;
        reqRes.first = 0;
        reqRes.second = 0;
        reqRes.third = 0;
    }

    @Override
    public final void onResponse(HttpLoader httpLoader, HttpResponse httpResponse) {
        // The reset happens for every code, not only 200, but not after close.
        if (!this.tracker.closed) {
            ReqResCounter reqRes = this.tracker.scheduler.reqRes;
            reqRes.first = 0;
            reqRes.second = 0;
            reqRes.third = 0;
            if (httpResponse.code == 200) {
                try {
                    ResponseBody responseBody = httpResponse.body;
                    String j = responseBody.string();
                    PeerAddInfo peerAddInfo = (PeerAddInfo) JsonUtils.fromJson(j, PeerAddInfo.class);
                    // A body that parses to null is ignored.
                    if (peerAddInfo != null) {
                        TrackerClient.handleGetPeersResponse(this.tracker, peerAddInfo);
                    }
                } catch (Exception e) {
                    // Errors while reading or handling the body are logged and swallowed.
                    Logger.error(ErrorFormatter.format(ExceptionFormatter.formatException(e, "<this>"), e));
                }
            }
        }
    }
}
