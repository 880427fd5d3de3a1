/*
 * Returns a new, empty StringWriter; the exception and the URL are not read.
 */
package com.alravo.core.dash;

import java.io.StringWriter;

public abstract class ExceptionFormatter {
    public static StringWriter formatException(Exception exception, String url) {
        return new StringWriter();
    }
}
