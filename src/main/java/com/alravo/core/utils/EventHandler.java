/*
 * Handler bound to the app's looper; the app chooses the two what codes, so its handleMessage can
 * tell SDK warnings from errors.
 */
package com.alravo.core.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * The app's handler for the SDK's notices: messages with messageWhat carry warnings, those with
 * errorWhat carry errors (EngineException in obj).
 */
public class EventHandler extends Handler {
    public final int messageWhat;
    public final int errorWhat;

    public EventHandler(Looper looper, int messageWhat, int errorWhat) {
        super(looper);
        this.messageWhat = messageWhat;
        this.errorWhat = errorWhat;
    }
}
