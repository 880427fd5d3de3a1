package com.alravo.core.p2p;

import unnamed.CleanupAction;
import unnamed.KotlinUnit;
import unnamed.LambdaBase;

final class Synthesizer$getTimeoutTask$1 extends LambdaBase implements CleanupAction {
    final boolean shouldWaitForRemain;
    final Synthesizer outer;

    public Synthesizer$getTimeoutTask$1(Synthesizer synthesizer, boolean z) {
        super(0);
        this.outer = synthesizer;
        this.shouldWaitForRemain = z;
    }

    @Override // unnamed.CleanupAction
    public Object invoke() {
        run();
        return KotlinUnit.INSTANCE;
    }

    /**
     * The timeout path resumes with the captured flag, passing true as the second argument, as the
     * first-piece timers also do.
     */
    public final void run() {
        this.outer.resumeSync(this.shouldWaitForRemain, true);
    }
}
