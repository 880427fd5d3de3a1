/*
 * A Kotlin no-argument function that performs one stats report. It does nothing once the client is
 * closed. For a live stream whose scheduler startTime is more than 300000 ms old, it stops the
 * client instead. Otherwise it calls reportStats(false).
 */
package com.alravo.core.tracking;

import com.alravo.core.logger.LogConfig;
import com.alravo.core.logger.Logger;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class StatsReportAction extends Lambda implements Function0 {
    final TrackerClient client;

    public StatsReportAction(TrackerClient trackerClient) {
        super(0);
        this.client = trackerClient;
    }

    public final void execute() {
        if (!this.client.closed) {
            if (LogConfig.isDebug()) {
                Logger.debug("---stats report----");
            }
            // stop p2p when no media has been loaded for five minutes
            if (this.client.live && System.currentTimeMillis() - this.client.scheduler.startTime > 300000L) {
                Logger.warn("no media load for 300000 ms detected, stop p2p");
                this.client.stop();
                // Returning here means no report is sent after stopping.
                return;
            }
            this.client.reportStats(false);
        }
    }

    @Override
    public Object invoke() {
        execute();
        return Unit.INSTANCE;
    }
}
