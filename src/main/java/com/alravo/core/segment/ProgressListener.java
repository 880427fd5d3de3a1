/*
 * Receives body chunks with a done flag and content type, or an error message.
 */
package com.alravo.core.segment;

import java.nio.ByteBuffer;

public interface ProgressListener {
    void update(ByteBuffer data, boolean done, String contentType);

    void onError(String error);
}
