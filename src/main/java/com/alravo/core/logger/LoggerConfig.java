/*
 * Static entry point that sets the shared debug switch in LogConfig and holds the current remote
 * log socket. configure replaces both at once, while release clears only the socket and leaves the
 * debug flag as it was.
 */
package com.alravo.core.logger;

/** Switches the SDK's debug lines, and keeps the remote log socket the tracker asked for. */
public final class LoggerConfig {
    public static volatile LogSocket socket;

    private LoggerConfig() {
    }

    public static boolean isEnabled() {
        return LogConfig.debugEnabled;
    }

    public static boolean isDebugEnabled() {
        return LogConfig.debugEnabled;
    }

    public static void configure(boolean enabled, boolean persistent, int level, LogSocket logSocket) {
        LogConfig.debugEnabled = enabled;
        socket = logSocket;
    }

    public static void release() {
        socket = null;
    }
}
