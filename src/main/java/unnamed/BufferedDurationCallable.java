/*
 * Callable for player reads. Kind 0 casts target to TrackerClient and returns its position. Any
 * other kind casts target to BtScheduler and returns its buffered duration. A target of the wrong
 * type for its kind fails with ClassCastException.
 */
package unnamed;

import com.alravo.core.p2p.BtScheduler;
import com.alravo.core.tracking.TrackerClient;

import java.util.concurrent.Callable;

/** Merged player queries run on the main looper: 0 the position, 1 the buffered duration. */
public final class BufferedDurationCallable implements Callable<Long> {
    private final int kind;
    private final Object target;

    public BufferedDurationCallable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Long call() {
        if (kind == 0) {
            return TrackerClient.getCurrentPosition((TrackerClient) target);
        }
        return BtScheduler.getBufferedDuration((BtScheduler) target);
    }
}
