/*
 * Posts itself back on the scheduler's main handler after each run. Each run hands scheduler work
 * to the shared fixed thread pool and resets the speed sample count, and the next delay comes from
 * that count.
 */
package com.alravo.core.p2p;

import com.alravo.core.utils.FixedThreadPool;

import unnamed.TaskRunnable;

public final class ScheduleTask implements Runnable {
    public final BtScheduler scheduler;

    public ScheduleTask(BtScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        // next run in 3s when no samples were taken, otherwise scaled by the sample count
        final long delay = scheduler.speedSample == 0 ? 3000L : (long) ((0.67 + 0.33 * scheduler.speedSample) * 1000.0);
        // The count is cleared so the next delay reflects only samples taken during the coming
        // interval.
        scheduler.speedSample = 0;
        ((FixedThreadPool) FixedThreadPool.provider.getValue()).execute(new TaskRunnable(12, scheduler));
        scheduler.mainHandler.postDelayed(this, delay);
    }

    public static final void trimPeers(BtScheduler scheduler) {
        scheduler.refreshPeers(null);
    }
}
