/*
 * Drives one websocket: startConnect opens it through config.client with a WsListener bound to
 * this connection, stopConnect closes it and blocks retries, and retry queues the next
 * startConnect on MainHandler with a growing delay. currentStatus is -1 when stopped and 0 while
 * connecting, and isWsConnected treats 1 as connected; its accessors and startConnect lock on
 * this.
 */
package com.alravo.core.utils.WsManager;

import com.alravo.core.signaling.SignalWsListener;

import okhttp3.Request;
import okhttp3.WebSocket;
import okio.ByteString;

/**
 * One websocket to cfg.url over cfg.client. A failure retries after retryDelay, which starts at
 * cfg.timeout and grows by cfg.backoffFactor, unless the connection was closed by hand.
 */
public final class WsConnection implements IWsManager {
    public final WsConfig config;
    public SignalWsListener signalListener;
    public volatile boolean manualClose;
    public int currentStatus = -1;
    public volatile WebSocket webSocket;
    public int retryCount;
    public int retryDelay;
    public final int initialRetryDelay;

    public WsConnection(WsConfig config) {
        this.config = config;
        this.initialRetryDelay = config.timeout;
        this.retryDelay = config.timeout;
    }

    @Override
    public synchronized int getCurrentStatus() {
        return currentStatus;
    }

    @Override
    public synchronized void setCurrentStatus(int status) {
        currentStatus = status;
    }

    @Override
    public boolean isWsConnected() {
        return getCurrentStatus() == 1;
    }

    @Override
    public boolean sendMessage(String message) {
        WebSocket socket = webSocket;
        return socket != null && isWsConnected() && socket.send(message);
    }

    @Override
    public boolean sendMessage(ByteString bytes) {
        WebSocket socket = webSocket;
        return socket != null && isWsConnected() && socket.send(bytes);
    }

    @Override
    public void startConnect() {
        synchronized (this) {
            // Checking and setting status 0 in one locked step stops a second attempt while one is
            // pending or connected; the socket is built outside the lock.
            if (currentStatus == 0 || currentStatus == 1) {
                return;
            }
            currentStatus = 0;
        }
        config.client.newWebSocket(new Request.Builder().url(config.url).build(), new WsListener(this));
    }

    @Override
    public void stopConnect() {
        manualClose = true;
        // Clears every pending callback and message on the shared MainHandler, which includes any
        // retry this connection queued.
        MainHandler.INSTANCE.removeCallbacksAndMessages(null);
        WebSocket socket = webSocket;
        if (socket != null) {
            socket.close(1000, "normal close");
        }
        setCurrentStatus(-1);
    }

    @Override
    public WebSocket getWebSocket() {
        return webSocket;
    }

    /** Schedules the next attempt on the main looper. */
    public void retry() {
        if (manualClose) {
            return;
        }
        int delay = retryDelay;
        retryCount++;
        // The current delay is used and the next one grows: with timeout 1000 and factor 2 the
        // waits are 1000, 2000 and 4000 ms, and the int cast truncates.
        retryDelay = (int) (retryDelay * config.backoffFactor);
        MainHandler.INSTANCE.postDelayed(this::startConnect, delay);
    }
}
