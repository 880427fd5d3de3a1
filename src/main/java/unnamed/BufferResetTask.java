/*
 * Runnable that applies one buffer operation to a Synthesizer through its static hooks, so either
 * operation can be posted to another thread. Kind 0 trims, and any other kind clears the forward
 * buffers.
 */
package unnamed;

import com.alravo.core.p2p.Synthesizer;

/** Merged synthesizer buffer tasks: 0 trims, 1 clears the forward buffers. */
public final class BufferResetTask implements Runnable {
    private final Synthesizer synthesizer;
    private final int kind;

    public BufferResetTask(Synthesizer synthesizer, int kind) {
        this.synthesizer = synthesizer;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            Synthesizer.trim(synthesizer);
        } else {
            Synthesizer.clearForwardBuffers(synthesizer);
        }
    }
}
