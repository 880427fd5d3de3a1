/*
 * Follow-up check that FirstPieceTimerTask schedules on the synthesizer's timer once its computed
 * wait has passed. It reads pieceReceived and shouldSwitchToHttp when it runs, so the outcome
 * reflects the synthesizer's state at that moment. To resume, it passes the same false, true
 * arguments to resumeSync as the timer task does.
 */
package com.alravo.core.p2p;

import com.alravo.core.logger.Logger;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class FirstPieceRecheckTask extends Lambda implements Function0 {
    final Synthesizer outer;

    public FirstPieceRecheckTask(Synthesizer synthesizer) {
        super(0);
        this.outer = synthesizer;
    }

    @Override // kotlin.jvm.functions.Function0
    public Object invoke() {
        run();
        return Unit.INSTANCE;
    }

    /**
     * Second-stage check. It does nothing if a piece has arrived and no switch to HTTP is wanted;
     * otherwise it logs and resumes.
     */
    public final void run() {
        Synthesizer synthesizer = this.outer;
        if (synthesizer.pieceReceived && !synthesizer.shouldSwitchToHttp()) {
            return;
        }
        Logger.warn("firstPieceTimerTask firstReceived " + synthesizer.pieceReceived);
        synthesizer.resumeSync(false, true);
    }
}
