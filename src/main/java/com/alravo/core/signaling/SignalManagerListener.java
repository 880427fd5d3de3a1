/*
 * Relays signaling events to the manager's own listener while tracking an opened flag on the
 * manager. The flag makes the outer onOpen fire once per open period. onClose is forwarded only
 * after an open and only once manager.isOpen() reports false, which also resets the flag so a
 * later open is reported again. Messages pass through unchanged.
 */
package com.alravo.core.signaling;

import com.google.gson.JsonObject;

public final class SignalManagerListener implements SignalListener {
    public final SignalManager manager;

    public SignalManagerListener(SignalManager signalManager) {
        this.manager = signalManager;
    }

    @Override // com.alravo.core.signaling.SignalListener
    public void onOpen() {
        this.manager.connecting = false;
        if (!this.manager.opened) {
            this.manager.opened = true;
            SignalListener listener = this.manager.listener;
            if (listener != null) {
                listener.onOpen();
            }
        }
    }

    @Override // com.alravo.core.signaling.SignalListener
    public void onClose() {
        if (this.manager.opened) {
            if (!this.manager.isOpen()) {
                this.manager.opened = false;
                SignalListener listener = this.manager.listener;
                if (listener != null) {
                    listener.onClose();
                }
            }
        }
    }

    @Override // com.alravo.core.signaling.SignalListener
    public void onMessage(JsonObject info, String signal) {
        info.getClass();
        SignalListener listener = this.manager.listener;
        if (listener != null) {
            listener.onMessage(info, signal);
        }
    }
}
