/*
 * Runs one tracker action by kind on the held TrackerClient: 0 ConnectionChecker.checkConnections,
 * 1 ChannelResponseCallback.notifyServerDisconnected, any other
 * SignalingListener.notifyServerConnected. As a Runnable, it runs on whatever thread executes it.
 */
package unnamed;

import com.alravo.core.tracking.ChannelResponseCallback;
import com.alravo.core.tracking.ConnectionChecker;
import com.alravo.core.tracking.SignalingListener;
import com.alravo.core.tracking.TrackerClient;

/** Merged tracker runnables: 0 checks connections, 1 and 2 tell the app the server state. */
public final class TrackerRunnable implements Runnable {
    private final TrackerClient tracker;
    private final int kind;

    public TrackerRunnable(TrackerClient tracker, int kind) {
        this.tracker = tracker;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                ConnectionChecker.checkConnections(tracker);
                break;
            case 1:
                ChannelResponseCallback.notifyServerDisconnected(tracker);
                break;
            // Every kind above 1 or below 0 reports connected, not just 2.
            default:
                SignalingListener.notifyServerConnected(tracker);
                break;
        }
    }
}
