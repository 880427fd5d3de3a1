package com.alravo.core.signaling;

import com.alravo.core.utils.JsonFields;
import com.alravo.core.utils.JsonUtils;

import java.io.IOException;

import unnamed.d21;
import unnamed.ph;
import unnamed.s51;
import unnamed.th;
import unnamed.u51;
import unnamed.ue0;
import unnamed.v40;

/**
 * Handles the hello request that opens polling; onStarted begins the long-poll loop.
 */
public final class StartPollingCallback implements th {
    public final v40 onStarted;
    public final HttpPolling polling;

    public StartPollingCallback(HttpPolling polling, v40 onStarted) {
        this.polling = polling;
        this.onStarted = onStarted;
    }

    @Override // unnamed.th
    public void onFailure(ph call, IOException e) {
        call.getClass();
        e.getClass();
        // Marks polling closed, so any later connect returns without polling.
        this.polling.closed = true;
        // The error is reported only when the call's q flag is unset.
        if (!((d21) call).q) {
            PollingSignalListener listener = this.polling.listener;
            if (listener != null) {
                listener.onError(e);
            }
        }
    }

    @Override // unnamed.th
    public void onResponse(ph call, s51 response) {
        call.getClass();
        response.getClass();
        // Polling counts as connected and the loop starts before the body is parsed, so an
        // unreadable hello reply still leaves polling running.
        this.polling.connected = true;
        this.onStarted.invoke();
        u51 body = response.g;
        body.getClass();
        String responseBody = body.j();
        responseBody.getClass();
        ue0 info = (ue0) JsonUtils.fromJson(responseBody, ue0.class);
        // An unparseable reply reports onError with null.
        if (info == null) {
            PollingSignalListener listener = this.polling.listener;
            if (listener != null) {
                listener.onError(null);
                return;
            }
            return;
        }
        PollingSignalListener listener2 = this.polling.listener;
        if (listener2 != null) {
            listener2.onOpen(JsonFields.getInt(info, "ver"));
        }
    }
}
