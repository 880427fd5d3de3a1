/*
 * Adapts a no-argument Kotlin function to a TimerTask so a Timer can schedule it; each run invokes
 * it once and discards its result.
 */
package com.alravo.core.utils;

import java.util.TimerTask;

import kotlin.Function;
import kotlin.jvm.functions.Function0;

public final class FunctionTimerTask extends TimerTask {

    public final Function task;

    public FunctionTimerTask(Function0 task) {
        this.task = task;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public final void run() {
        ((Function0) this.task).invoke();
    }
}
