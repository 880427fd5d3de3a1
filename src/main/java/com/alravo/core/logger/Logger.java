/*
 * Static logging front end that writes every line to android.util.Log under the single P2P tag.
 * The debug overloads check LogConfig first and write nothing while it is off, but info, warn and
 * error always write. The nested JsonPrinter sends JSON text through the debug path, so its output
 * also depends on that switch.
 */
package com.alravo.core.logger;

import com.google.gson.JsonObject;
import android.util.Log;

/**
 * The SDK's log facade over android.util.Log. Debug lines are written only while
 * LogConfig.isDebugEnabled().
 */
public final class Logger {
    public static final String TAG = "P2P";

    private Logger() {
    }

    public static void debug(String msg) {
        if (LogConfig.isDebugEnabled()) {
            Log.d(TAG, msg);
        }
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * String.format runs before the log call, so a format string that does not match its arguments
     * throws here.
     */
    public static void info(String format, Object... args) {
        Log.i(TAG, String.format(format, args));
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    /** Writes JSON text as it is. */
    public static final JsonPrinter printer = new JsonPrinter();

    /**
     * Formatting happens inside the check, so a debug call made while logging is off never runs
     * String.format.
     */
    public static void debug(String format, Object... args) {
        if (LogConfig.isDebugEnabled()) {
            Log.d(TAG, String.format(format, args));
        }
    }

    /**
     * The tag argument is only prefixed to the message text; the Android log tag stays P2P.
     */
    public static void error(String tag, String msg) {
        Log.e(TAG, tag + " " + msg);
    }

    public static final class JsonPrinter {
        public void json(String json) {
            debug(json);
        }

        public void printJson(JsonObject json) {
            debug(String.valueOf(json));
        }
    }
}
