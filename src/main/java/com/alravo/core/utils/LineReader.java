/*
 * hasNext fills nextLine from the queue first, then from the reader, and returns true without
 * reading while nextLine is still set; the caller must null it after taking the line or the same
 * line is seen again.
 */
package com.alravo.core.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Queue;

/**
 * Yields the non-empty trimmed lines of a playlist, first those queued in extraLines. hasNext
 * reads ahead into nextLine, which the caller takes and clears.
 */
public final class LineReader {
    private final Queue<String> extraLines;
    private final BufferedReader reader;
    public String nextLine;

    public LineReader(Queue<String> extraLines, BufferedReader reader) {
        this.extraLines = extraLines;
        this.reader = reader;
    }

    public boolean hasNext() throws IOException {
        if (nextLine != null) {
            return true;
        }
        if (!extraLines.isEmpty()) {
            // Queued lines are returned as they are, without trimming or skipping blanks.
            nextLine = extraLines.poll();
            return true;
        }
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (!line.isEmpty()) {
                nextLine = line;
                return true;
            }
        }
        return false;
    }
}
