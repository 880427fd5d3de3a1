/*
 * Log levels whose value() gives the matching android.util.Log priority number, VERBOSE 2 through
 * ERROR 6.
 */
package com.alravo.core.utils;

/** Log levels, valued as android.util.Log's priorities. */
public enum LogLevel {
    VERBOSE(2),
    DEBUG(3),
    INFO(4),
    WARN(5),
    ERROR(6);

    private final int value;

    LogLevel(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
