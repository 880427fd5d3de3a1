/*
 * InputStream wrapper that returns every byte from the delegate to the caller and also copies it
 * into a fixed 64,000-byte buffer. Each full buffer is handed to SegmentBodyAssembler.update with
 * done false. The final chunk, which may be short or empty, goes out with done true when the
 * delegate returns -1, or earlier if the stream is closed first. endReached and closed guard that
 * final call. failed stops every update after the first error, and that error is reported once
 * through onError.
 */
package com.alravo.core.segment;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * A decorator InputStream that processes data in larger chunks internally while still respecting
 * byte-by-byte reading semantics of InputStream.
 */
public final class ChunkingInputStream extends InputStream {
    /**
     * The stream the caller really reads from. Every byte returned comes from it unchanged.
     */
    public final InputStream delegate;
    /**
     * Receives each chunk, and the first error.
     */
    public final SegmentBodyAssembler updater;
    /**
     * Passed unchanged with every chunk.
     */
    public final String contentType;
    /**
     * Reused for every chunk. Only the first bufferedLength bytes hold data not yet sent.
     */
    public final byte[] buffer;
    public final int bufferSize;
    /**
     * Between calls this stays below bufferSize, because a buffer that reaches bufferSize is
     * flushed at once.
     */
    public int bufferedLength;
    /**
     * Set when the delegate first returns -1.
     */
    public boolean endReached;
    /**
     * Set by the first error, whether from reading or from the updater. After that, processBuffer
     * sends nothing.
     */
    public boolean failed;
    /**
     * Set by the first close, so the closing steps run once.
     */
    public boolean closed;

    public ChunkingInputStream(InputStream delegate, String contentType, SegmentBodyAssembler updater) {
        this.delegate = delegate;
        this.contentType = contentType;
        this.updater = updater;
        // 64 × 1000 = 64,000 bytes.
        this.bufferSize = SegmentBuffer.PIECE_SIZE;
        this.buffer = new byte[bufferSize];
    }

    @Override
    public int read() throws IOException {
        try {
            int b = delegate.read();
            if (b != -1) {
                // Add byte to buffer
                buffer[bufferedLength++] = (byte) b;

                // Process buffer if full
                if (bufferedLength >= bufferSize) {
                    processBuffer(false); // Not end of stream
                }
            } else {
                // End of stream reached
                if (!endReached && !failed) {
                    endReached = true;
                    processBuffer(true); // Process remaining buffered data
                }
            }

            return b; // Still return the byte to the stream

        } catch (IOException e) {
            // After the first error, failed stops all further updates to the updater.
            handleError(e);
            // IOExceptions are rethrown as they are. Any other exception is reported and then
            // wrapped in an IOException, so callers only see the declared type.
            throw e;
        } catch (Exception e) {
            handleError(e);
            throw new IOException("Unexpected error", e);
        }
    }

    @Override
    public int read(byte[] bytes, int offset, int length) throws IOException {
        try {
            // Bytes go into the caller's array first and are then copied into the chunk buffer, so
            // the caller's data is left as read.
            int bytesRead = delegate.read(bytes, offset, length);

            // A zero-byte read neither buffers nor ends the stream.
            if (bytesRead > 0) {
                // Add data to buffer
                appendToBuffer(bytes, offset, bytesRead);
            } else if (bytesRead == -1) {
                // End of stream reached
                if (!endReached && !failed) {
                    endReached = true;
                    processBuffer(true); // Process remaining buffered data
                }
            }

            return bytesRead;

        } catch (IOException e) {
            handleError(e);
            throw e;
        } catch (Exception e) {
            handleError(e);
            throw new IOException("Unexpected error", e);
        }
    }

    /**
     * Skipping goes through read, so skipped bytes still reach the updater. At end of stream it
     * returns fewer than n.
     */
    @Override
    public long skip(long n) throws IOException {
        // Read and discard bytes
        byte[] skipBuffer = new byte[8192];
        long totalSkipped = 0;
        while (n > 0) {
            // Each pass asks for at most 8,192 bytes. For example, skip(20000) with full reads
            // reads 8192, 8192, then 3616.
            int bytesRead = read(skipBuffer, 0, (int) Math.min(n, skipBuffer.length));
            if (bytesRead == -1) break;
            n -= bytesRead;
            totalSkipped += bytesRead;
        }
        return totalSkipped;
    }

    @Override
    public int available() throws IOException {
        // Returns the delegate's count. Bytes held in the chunk buffer were already returned to
        // the caller, so they are not counted again.
        return delegate.available();
    }

    @Override
    public void close() {
        // Closing before end of stream sends the buffered remainder as the final chunk. closed
        // keeps a second close from repeating this.
        if (!closed) {
            closed = true;
            if (!endReached && !failed) {
                // Process any remaining data when closing
                processBuffer(true);
            }
            try {
                // The delegate is closed even if the final update failed. An IOException from it
                // is printed and not thrown, since close declares none.
                delegate.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Bytes are consumed by the updater as they pass, so replaying them would feed them twice.
     */
    @Override
    public void mark(int readLimit) {
        // Mark/reset not supported
    }

    @Override
    public void reset() throws IOException {
        throw new IOException("mark/reset not supported");
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    /**
     * A range larger than the free space produces several update calls within one read, one for
     * each time the buffer fills.
     */
    public void appendToBuffer(byte[] source, int offset, int length) {
        while (length > 0) {
            // Input is split across chunk boundaries. With 60000 buffered and 8192 incoming: copy
            // 4000, flush, then copy 4192.
            int toCopy = Math.min(length, bufferSize - bufferedLength);
            System.arraycopy(source, offset, buffer, bufferedLength, toCopy);

            bufferedLength += toCopy;
            offset += toCopy;
            length -= toCopy;

            if (bufferedLength >= bufferSize) {
                processBuffer(false); // Not end of stream
            }
        }
    }

    /**
     * Sends a fresh copy of the buffered bytes, so the updater can keep its ByteBuffer while
     * buffer is refilled for the next chunk.
     */
    public void processBuffer(boolean isEndOfStream) {
        if (bufferedLength > 0 && !failed) {
            try {
                // Create properly sized buffer for update
                byte[] dataToProcess = new byte[bufferedLength];
                System.arraycopy(buffer, 0, dataToProcess, 0, bufferedLength);
                ByteBuffer byteBuffer = ByteBuffer.wrap(dataToProcess);

                // Process the data
                updater.update(byteBuffer, isEndOfStream, contentType);

            } catch (Exception e) {
                // An updater exception goes to handleError; the buffer is still reset, so reading
                // continues.
                e.printStackTrace();
                handleError(e);
            }

            bufferedLength = 0; // Reset buffer
        } else if (bufferedLength == 0 && isEndOfStream && !failed) {

            // When the stream ends exactly on a chunk boundary, an empty chunk still carries done
            // true. For example, a 128,000-byte body sends 64,000, 64,000, then 0 bytes, and an
            // empty body sends one empty chunk.
            try {
                ByteBuffer byteBuffer = ByteBuffer.allocate(0);
                updater.update(byteBuffer, true, contentType);
            } catch (Exception e) {
                e.printStackTrace();
                handleError(e);
            }
        }
    }

    /**
     * Marks the stream failed and tells the updater once. An exception from onError is printed and
     * swallowed, so the original error still reaches the caller.
     */
    public void handleError(Exception e) {
        if (!failed) {
            failed = true;
            try {
                // Only the first error is reported. A null message falls back to the exception's
                // simple class name.
                String errorMessage = e.getMessage();
                if (errorMessage == null) {
                    errorMessage = e.getClass().getSimpleName();
                }
                updater.onError(errorMessage);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

}
