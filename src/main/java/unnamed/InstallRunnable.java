/*
 * Runs one of two jobs picked by kind. Kind 5 calls the activity's installApk and reports the
 * outcome to the page through the bridge's JavaScript callback; every other kind passes the chunk
 * list, synthesizer and cursor to RangeLoaderCallback.loadRemainBufferByHttp.
 */
package unnamed;

import com.alravo.core.p2p.RangeLoaderCallback;
import com.alravo.core.p2p.Synthesizer;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;

import kotlin.jvm.internal.Ref.IntRef;

/**
 * Two Runnables in one class. Kind 5 (ApkDownloadTask, on the UI thread) opens the package
 * installer on the downloaded update through the app's FileProvider and tells the page's callback
 * "installing", or the error. Kind 12 fills a synthesizer's missing middle with the HTTP range data.
 */
public final class InstallRunnable implements Runnable {
    private final int kind;
    private final List<ByteBuffer> chunks;
    private final Synthesizer synthesizer;
    private final IntRef cursor;
    private final WebBridge bridge;
    private final File apk;
    private final String callbackId;

    /**
     * Each public constructor fills only its own job's fields and leaves the other job's null, so
     * the kind passed must match the constructor used.
     */
    public InstallRunnable(List<ByteBuffer> chunks, Synthesizer synthesizer, IntRef cursor, int kind) {
        this(kind, chunks, synthesizer, cursor, null, null, null);
    }

    public InstallRunnable(WebBridge bridge, File apk, String callbackId, int kind) {
        this(kind, null, null, null, bridge, apk, callbackId);
    }

    private InstallRunnable(int kind, List<ByteBuffer> chunks, Synthesizer synthesizer, IntRef cursor,
                            WebBridge bridge, File apk, String callbackId) {
        this.kind = kind;
        this.chunks = chunks;
        this.synthesizer = synthesizer;
        this.cursor = cursor;
        this.bridge = bridge;
        this.apk = apk;
        this.callbackId = callbackId;
    }

    @Override
    public void run() {
        if (kind != 5) {
            RangeLoaderCallback.loadRemainBufferByHttp(chunks, synthesizer, cursor);
            return;
        }
        try {
            // The installing phase is reported only after installApk returns without throwing.
            bridge.activity.installApk(apk);
            bridge.evaluateJsCallback(callbackId, "{\"phase\":\"installing\"}");
        } catch (Exception e) {
            // A null message falls back to toString, and escapeJson runs before the text is placed
            // between the quotes of the JSON message field.
            String message = e.getMessage() == null ? e.toString() : e.getMessage();
            bridge.evaluateJsCallback(callbackId, "{\"phase\":\"error\",\"message\":\"" + WebBridge.escapeJson(message) + "\"}");
        }
    }
}
