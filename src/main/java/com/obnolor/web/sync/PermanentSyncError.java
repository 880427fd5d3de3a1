/*
 * A checked exception that keeps an integer code beside its message, read through getCode.
 */
package com.obnolor.web.sync;

final class PermanentSyncError extends Exception {
    private final int code;

    public PermanentSyncError(int code, String message) {
        super(message);
        this.code = code;
    }

    public final int getCode() {
        return code;
    }
}
