/*
 * A Kotlin no-argument function that re-sends the channel request through requestChannel, unless
 * the client was closed before it ran.
 */
package com.alravo.core.tracking;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class RetryAnnounceAction extends Lambda<Object> implements Function0<Object> {
    final TrackerClient client;

    public RetryAnnounceAction(TrackerClient trackerClient) {
        super(0);
        this.client = trackerClient;
    }

    public final void execute() {
        if (!this.client.closed) {
            this.client.requestChannel();
        }
    }

    @Override
    public Object invoke() {
        execute();
        // Function0 must return a value, so Unit is returned.
        return Unit.INSTANCE;
    }
}
