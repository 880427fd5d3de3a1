/*
 * Function0 task that, when run, calls resumeSync on its Synthesizer with the flag captured at
 * construction and true. It holds no other state, so running it twice calls resumeSync twice.
 */
package com.alravo.core.p2p;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class SynthesizerTimeoutTask extends Lambda implements Function0 {
    final boolean shouldWaitForRemain;
    final Synthesizer outer;

    public SynthesizerTimeoutTask(Synthesizer synthesizer, boolean shouldWaitForRemain) {
        super(0);
        this.outer = synthesizer;
        this.shouldWaitForRemain = shouldWaitForRemain;
    }

    @Override // kotlin.jvm.functions.Function0
    public Object invoke() {
        run();
        return Unit.INSTANCE;
    }

    /**
     * The timeout path resumes with the captured flag, passing true as the second argument, as the
     * first-piece timers also do.
     */
    public final void run() {
        this.outer.resumeSync(this.shouldWaitForRemain, true);
    }
}
