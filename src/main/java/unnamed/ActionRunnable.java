/*
 * Runnable that forwards one of two notices to TrackerClient's static hooks, so either can be
 * posted to a handler or executor. Kind 3 selects the stopped notice, and every other kind selects
 * the disconnected one.
 */
package unnamed;

import com.alravo.core.tracking.TrackerClient;

/** Merged tracker notices: 3 the SDK stopped, 4 the server is disconnected. */
public final class ActionRunnable implements Runnable {
    private final TrackerClient client;
    private final int kind;

    public ActionRunnable(TrackerClient client, int kind) {
        this.client = client;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 3) {
            TrackerClient.notifyServerStopped(client);
        } else {
            TrackerClient.notifyServerDisconnected(client);
        }
    }
}
