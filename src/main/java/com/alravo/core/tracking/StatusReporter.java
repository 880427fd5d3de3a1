/*
 * Runs an action on a single-shot, lock-guarded timer that can be re-armed. restart cancels any
 * pending ReportTask and schedules a new one to fire once after intervalMs, but only while running
 * is true. stop clears running and cancels and discards both the task and the Timer. schedule
 * creates the Timer lazily, so a restart after stop gets a fresh one.
 */
package com.alravo.core.tracking;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.jvm.functions.Function0;

public final class StatusReporter {
    public Timer timer;
    public ReportTask task;
    /**
     * Volatile so the flag's latest value is seen across threads; restart and stop read and write
     * it under the lock.
     */
    public volatile boolean running;
    public final long intervalMs;
    public final Function0 action;
    public final ReentrantLock lock;

    public StatusReporter(long intervalMs, Function0 action) {
        this.intervalMs = intervalMs;
        this.action = action;
        this.lock = new ReentrantLock();
    }

    public final void restart() {
        ReentrantLock lock = this.lock;
        lock.lock();
        try {
            // While not running, restart does nothing and no task is scheduled.
            if (!running) {
                return;
            }
            TimerTask task = this.task;
            if (task != null) {
                task.cancel();
            }
            this.task = null;
            schedule();
        } finally {
            lock.unlock();
        }
    }

    public final void schedule() {
        if (this.timer == null) {
            // A daemon Timer thread does not keep the JVM alive.
            this.timer = new Timer("StatusReporterTimer", true);
        }
        ReportTask reportTask = new ReportTask(this);
        this.task = reportTask;
        try {
            Timer timer = this.timer;
            if (timer != null) {
                // A one-shot schedule: the task fires once, and another fire needs another restart
                // or schedule.
                timer.schedule(reportTask, this.intervalMs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void stop() {
        ReentrantLock lock = this.lock;
        lock.lock();
        try {
            if (running) {
                running = false;
                TimerTask task = this.task;
                if (task != null) {
                    task.cancel();
                }
                this.task = null;
                Timer timer = this.timer;
                if (timer != null) {
                    timer.cancel();
                }
                // A cancelled Timer cannot take new tasks, so it is discarded and the next
                // schedule builds a new one.
                this.timer = null;
            }
        } finally {
            lock.unlock();
        }
    }
}
