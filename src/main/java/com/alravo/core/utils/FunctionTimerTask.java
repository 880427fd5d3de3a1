package com.alravo.core.utils;

import java.util.TimerTask;

import unnamed.Callback;
import unnamed.CleanupAction;

public final class FunctionTimerTask extends TimerTask {

    public final Callback task;

    /**
     * The task must be both a Callback and a CleanupAction, or this cast throws
     * ClassCastException.
     */
    public FunctionTimerTask(CleanupAction task) {
        this.task = (Callback) task;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public final void run() {
        ((CleanupAction) this.task).invoke();
    }
}
