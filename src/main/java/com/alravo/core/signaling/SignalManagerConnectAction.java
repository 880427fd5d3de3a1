package com.alravo.core.signaling;

import unnamed.pg0;
import unnamed.ql1;
import unnamed.v40;

final class SignalManagerConnectAction extends pg0 implements v40 {
    final SignalManager manager;

    public SignalManagerConnectAction(SignalManager signalManager) {
        super(0);
        this.manager = signalManager;
    }

    @Override // unnamed.v40
    public Object invoke() {
        connectIfIdle();
        return ql1.a;
    }

    /**
     * Skipped while the manager is closed or already connecting, and when it has no signaling yet.
     */
    public final void connectIfIdle() {
        if (!this.manager.closed && !this.manager.connecting) {
            WsSignaling ws = this.manager.signaling;
            if (ws != null) {
                ws.connect();
            }
        }
    }
}
