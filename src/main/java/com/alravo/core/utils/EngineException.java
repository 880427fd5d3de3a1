/*
 * Checked exception wrapping either a message or a cause; the two constructors never combine them.
 */
package com.alravo.core.utils;

/** An SDK failure reported to the app through the event handler. */
public final class EngineException extends Exception {
    public EngineException(String message) {
        super(message);
    }

    public EngineException(Throwable cause) {
        super(cause);
    }
}
