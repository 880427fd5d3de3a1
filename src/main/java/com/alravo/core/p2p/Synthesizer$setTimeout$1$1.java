package com.alravo.core.p2p;

import com.alravo.core.logger.Logger;

import unnamed.CleanupAction;
import unnamed.KotlinUnit;
import unnamed.LambdaBase;

final class Synthesizer$setTimeout$1$1 extends LambdaBase implements CleanupAction {
    final Synthesizer outer;

    public Synthesizer$setTimeout$1$1(Synthesizer synthesizer) {
        super(0);
        this.outer = synthesizer;
    }

    @Override // unnamed.CleanupAction
    public Object invoke() {
        run();
        return KotlinUnit.INSTANCE;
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
