/*
 * Runs one pool task by kind: 10 passes an OkHttp Call to TrackerClient.executeCall, any other
 * kind calls ScheduleTask.trimPeers on a BtScheduler.
 */
package unnamed;

import com.alravo.core.p2p.BtScheduler;
import com.alravo.core.p2p.ScheduleTask;
import com.alravo.core.tracking.TrackerClient;

import okhttp3.Call;

/** Merged pool tasks: 10 runs a tracker call, 12 refreshes a scheduler's peers. */
public final class TaskRunnable implements Runnable {
    private final int kind;
    private final Object target;

    public TaskRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind == 10) {
            TrackerClient.executeCall((Call) target);
        } else {
            // target must be a BtScheduler here or the cast throws.
            ScheduleTask.trimPeers((BtScheduler) target);
        }
    }
}
