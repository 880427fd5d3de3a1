/*
 * Timer callback that decides what to do when no piece has arrived yet. If a piece has arrived, it
 * returns at once. Otherwise it either calls resumeSync(false, true) straight away or, when time
 * remains, schedules a FirstPieceRecheckTask on the synthesizer's timer for half the remaining
 * gap. The now value is captured when the task is built, so the gap is measured from construction,
 * not from when the task runs. Scheduling errors are caught and only logged as warnings.
 */
package com.alravo.core.p2p;

import com.alravo.core.logger.Logger;
import com.alravo.core.utils.FunctionTimerTask;

import java.util.Timer;

import kotlin.ExceptionsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class FirstPieceTimerTask extends Lambda implements Function0 {
    final long now;
    final Synthesizer outer;

    public FirstPieceTimerTask(Synthesizer synthesizer, long now) {
        super(0);
        this.outer = synthesizer;
        this.now = now;
    }

    @Override // kotlin.jvm.functions.Function0
    public Object invoke() {
        run();
        return Unit.INSTANCE;
    }

    /**
     * First-piece timer. It does nothing once a piece has been received.
     */
    public final void run() {
        Synthesizer synthesizer = this.outer;
        if (synthesizer.pieceReceived) {
            return;
        }
        // No first-data time means nothing has arrived at all, so the wait has timed out outright.
        if (synthesizer.firstDataTime <= 0) {
            Logger.warn("firstPieceTimerTask wait first piece timeout");
            synthesizer.resumeSync(false, true);
            return;
        }

        long now = this.now;
        // Waits half the gap between firstDataTime and the captured now. For example,
        // firstDataTime 5000 and now 3000 give 1000 ms. A result of zero or less resumes at once.
        long nextTimeout = (synthesizer.firstDataTime - now) / 2;
        Logger.warn("firstPieceTimerTask nextTimeout " + nextTimeout);
        if (nextTimeout <= 0) {
            synthesizer.resumeSync(false, true);
            return;
        }

        try {
            Timer timer = synthesizer.timer;
            // A null timer means there is nowhere to schedule, so no follow-up check runs.
            if (timer == null) {
                return;
            }

            FirstPieceRecheckTask recheckTask = new FirstPieceRecheckTask(outer);
            FunctionTimerTask timerTask = new FunctionTimerTask(recheckTask);
            // FunctionTimerTask adapts the function to a TimerTask; java.util.Timer.schedule
            // throws IllegalStateException on a cancelled timer, and the catch below turns that
            // into a warning.
            timer.schedule(timerTask, nextTimeout);
        } catch (Exception e) {
            String message = ExceptionsKt.stackTraceToString(e);
            Logger.warn(message);
        }
    }
}
