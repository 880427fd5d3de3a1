/*
 * Wraps two WsSignaling connections, main and backup, behind one Signaling. The constructor gives
 * both the same SignalManagerListener, which holds a reference to this manager. connect, close,
 * destroy and reconnect act on both, while each send goes through pick to exactly one of them. The
 * status getters combine the two: open if either is, closed only if both are.
 */
package com.alravo.core.signaling;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * A "main" and a "backup" signaling on different hosts behind one Signaling. The listener hears
 * one open (whichever comes first) and one close (when both are down); sends go to the signaling
 * the caller names when it is open, else to whichever is.
 */
public final class SignalManager implements Signaling {
    public final WsSignaling signaling;
    public final WsSignaling backup;
    public SignalListener listener;
    /**
     * Public volatile flags, so a write on one thread is seen on another; connect sets connecting,
     * close and destroy set closed, and connect and reconnect clear it.
     */
    public volatile boolean connecting;
    public volatile boolean opened;
    public volatile boolean closed;

    public SignalManager(List<String> mains, List<String> backups, String mainQuery, String backupQuery) {
        this.signaling = new WsSignaling(mains, mainQuery, "main");
        this.backup = new WsSignaling(backups, backupQuery, "backup");
        // One listener object serves both children, so events from main and backup arrive in one
        // place.
        SignalManagerListener childListener = new SignalManagerListener(this);
        this.signaling.setListener(childListener);
        this.backup.setListener(childListener);
    }

    /**
     * Any name but "backup", null included, selects main. If the named connection is not open, the
     * other is returned whether or not it is open, so with both down a send naming "main" goes to
     * backup.
     */
    private WsSignaling pick(String signalName) {
        WsSignaling named = "backup".equals(signalName) ? backup : signaling;
        if (named.isOpen()) {
            return named;
        }
        return named == signaling ? backup : signaling;
    }

    @Override
    public void setListener(SignalListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean connect() {
        // Clears closed first; the main side starts through SignalManagerConnectAction, connecting
        // is set, then backup starts. The result is always true, whatever the children do.
        closed = false;
        new SignalManagerConnectAction(this).invoke();
        connecting = true;
        backup.connect();
        return true;
    }

    @Override
    public boolean isOpen() {
        return signaling.isOpen() || backup.isOpen();
    }

    @Override
    public boolean isClosed() {
        return signaling.isClosed() && backup.isClosed();
    }

    @Override
    public boolean getConnecting() {
        return connecting;
    }

    @Override
    public boolean getNormalClosed() {
        return signaling.normalClosed && backup.normalClosed;
    }

    @Override
    public String getSignalName() {
        // Reports backup's name whenever main is not open, even if backup is not open either.
        return signaling.isOpen() ? signaling.signalName : backup.signalName;
    }

    @Override
    public boolean isBackupConnected() {
        return backup.isOpen();
    }

    @Override
    public void close() {
        closed = true;
        signaling.close();
        backup.close();
    }

    @Override
    public void destroy() {
        // Unlike close, also drops the app's listener before destroying both children.
        listener = null;
        closed = true;
        signaling.destroy();
        backup.destroy();
    }

    @Override
    public boolean reconnect(String reason) {
        closed = false;
        // Both children are always asked: main's answer is saved first and backup sits on the left
        // of ||, so a true from main cannot skip it; the result is true when either reconnected.
        boolean main = signaling.reconnect(reason);
        return backup.reconnect(reason) || main;
    }

    @Override
    public void sendReject(String to, String reason, boolean fatal, String signalName) {
        pick(signalName).sendReject(to, reason, fatal, signalName);
    }

    @Override
    public String sendSignal(String to, JsonObject message, String signalName) {
        return pick(signalName).sendSignal(to, message, signalName);
    }

    @Override
    public String sendSignalBatch(String to, JsonArray batch, String signalName) {
        return pick(signalName).sendSignalBatch(to, batch, signalName);
    }
}
