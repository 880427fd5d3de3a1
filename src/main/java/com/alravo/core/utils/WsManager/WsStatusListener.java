/*
 * Both callbacks default to no-ops, so subclasses override only what they need.
 */
package com.alravo.core.utils.WsManager;

/** What a WsConnection reports besides messages. */
public abstract class WsStatusListener {
    public void onConnectionFailed(Throwable error) {
    }

    public void onConnectionClosed(int code, String reason) {
    }
}
