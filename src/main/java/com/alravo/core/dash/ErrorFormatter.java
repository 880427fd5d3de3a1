package com.alravo.core.dash;

import java.io.PrintWriter;
import java.io.StringWriter;

/** Writes a throwable's stack trace into the writer and returns the text. */
public final class ErrorFormatter {
    private ErrorFormatter() {
    }

    public static String format(StringWriter writer, Throwable error) {
        error.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public static String formatError(StringWriter writer, Throwable error) {
        return format(writer, error);
    }
}
