/*
 * Holds the process-wide debug switch in one volatile field; both getters read that same field, so
 * they always agree.
 */
package com.alravo.core.logger;

/**
 * Whether the SDK writes debug lines.
 */
public final class LogConfig {
    public static volatile boolean debugEnabled;

    private LogConfig() {
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static boolean isDebug() {
        return debugEnabled;
    }
}
