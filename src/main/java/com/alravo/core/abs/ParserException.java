/*
 * An IOException subtype that adds nothing beyond its four constructors, each passing the message
 * and cause straight to IOException.
 */
package com.alravo.core.abs;

import java.io.IOException;

public final class ParserException extends IOException {

    public ParserException() {
    }

    public ParserException(String message) {
        super(message);
    }

    public ParserException(String message, Throwable cause) {
        super(message, cause);
    }

    public ParserException(Throwable cause) {
        super(cause);
    }
}
