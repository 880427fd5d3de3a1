/*
 * Wraps an output stream so that write, flush and close never throw IOException. Each failure
 * instead sets the editor's hasErrors flag, which is checked later.
 */
package com.alravo.core.utils.libcore.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Swallows write errors and marks the editor, whose commit then drops the entry.
 */
final class FaultHidingOutputStream extends FilterOutputStream {
    private final DiskCacheEditor editor;

    FaultHidingOutputStream(DiskCacheEditor editor, OutputStream out) {
        super(out);
        this.editor = editor;
    }

    @Override
    public void write(int b) {
        try {
            out.write(b);
        } catch (IOException e) {
            // Only the flag is set, so the byte is lost and later writes still go through.
            editor.hasErrors = true;
        }
    }

    /**
     * Overridden to pass the whole range to the wrapped stream in one call, rather than
     * FilterOutputStream's byte-at-a-time loop.
     */
    @Override
    public void write(byte[] buffer, int offset, int length) {
        try {
            out.write(buffer, offset, length);
        } catch (IOException e) {
            editor.hasErrors = true;
        }
    }

    @Override
    public void flush() {
        try {
            out.flush();
        } catch (IOException e) {
            editor.hasErrors = true;
        }
    }

    @Override
    public void close() {
        try {
            out.close();
        } catch (IOException e) {
            editor.hasErrors = true;
        }
    }
}
