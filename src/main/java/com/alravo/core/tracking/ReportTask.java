/*
 * Runs one reporter tick on the timer thread: the action runs outside the lock, then under the
 * reporter's lock the next tick is queued only while running is still true; an exception from the
 * action skips the reschedule.
 */
package com.alravo.core.tracking;

import java.util.TimerTask;

/** One StatusReporter tick: runs the action and queues the next tick while the reporter runs. */
public final class ReportTask extends TimerTask {
    private final StatusReporter reporter;

    public ReportTask(StatusReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void run() {
        reporter.action.invoke();
        reporter.lock.lock();
        try {
            if (reporter.running) {
                reporter.schedule();
            }
        } finally {
            reporter.lock.unlock();
        }
    }
}
