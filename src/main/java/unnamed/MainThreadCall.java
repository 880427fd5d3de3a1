package unnamed;

import java.util.concurrent.CountDownLatch;

/** Runs a query on the main thread for a waiting caller; a failure leaves the default value. */
public final class MainThreadCall implements Runnable {
    private final ValueHolder holder;
    private final CleanupAction action;
    private final Object defaultValue;
    private final CountDownLatch latch;

    public MainThreadCall(ValueHolder holder, CleanupAction action, Object defaultValue, CountDownLatch latch, int variant) {
        this.holder = holder;
        this.action = action;
        this.defaultValue = defaultValue;
        this.latch = latch;
    }

    @Override
    public void run() {
        try {
            holder.value = action.invoke();
        } catch (Exception e) {
            holder.value = defaultValue;
        } finally {
            latch.countDown();
        }
    }
}
