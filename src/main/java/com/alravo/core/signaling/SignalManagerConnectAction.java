/*
 * Kotlin zero-argument function that, when invoked, starts a connection on the manager's signaling
 * and returns Unit. It does nothing when the manager is closed, already connecting, or has no
 * signaling.
 */
package com.alravo.core.signaling;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

final class SignalManagerConnectAction extends Lambda implements Function0 {
    final SignalManager manager;

    public SignalManagerConnectAction(SignalManager signalManager) {
        super(0);
        this.manager = signalManager;
    }

    @Override // kotlin.jvm.functions.Function0
    public Object invoke() {
        connectIfIdle();
        return Unit.INSTANCE;
    }

    public final void connectIfIdle() {
        if (!this.manager.closed && !this.manager.connecting) {
            WsSignaling ws = this.manager.signaling;
            if (ws != null) {
                ws.connect();
            }
        }
    }
}
