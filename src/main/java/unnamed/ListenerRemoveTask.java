/*
 * Captures a listener list, one listener and a peer id, and on run passes them to
 * Synthesizer.removeListener, so the removal happens on whatever thread or executor runs this task
 * rather than where it was made.
 */
package unnamed;

import com.alravo.core.p2p.StreamListener;
import com.alravo.core.p2p.Synthesizer;

import java.util.List;

/** Removes one peer's stream listener from a synthesizer (kind 13). */
public final class ListenerRemoveTask implements Runnable {
    private final List listeners;
    private final StreamListener listener;
    private final String peerId;

    public ListenerRemoveTask(List listeners, StreamListener listener, String peerId, int kind) {
        this.listeners = listeners;
        this.listener = listener;
        this.peerId = peerId;
    }

    @Override
    public void run() {
        Synthesizer.removeListener(listeners, listener, peerId);
    }
}
