/*
 * A waiting thread blocks on the latch and then reads holder.element, which holds the action's
 * result or, if it threw an Exception, the default value.
 */
package unnamed;

import java.util.concurrent.CountDownLatch;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref.ObjectRef;

/** Runs a query on the main thread for a waiting caller; a failure leaves the default value. */
public final class MainThreadCall implements Runnable {
    private final ObjectRef holder;
    private final Function0 action;
    private final Object defaultValue;
    private final CountDownLatch latch;

    public MainThreadCall(ObjectRef holder, Function0 action, Object defaultValue, CountDownLatch latch, int variant) {
        this.holder = holder;
        this.action = action;
        this.defaultValue = defaultValue;
        this.latch = latch;
    }

    @Override
    public void run() {
        try {
            holder.element = action.invoke();
        } catch (Exception e) {
            holder.element = defaultValue;
        } finally {
            // countDown sits in finally so the waiter is released even when the action throws, and
            // the latch's ordering makes holder.element visible to it.
            latch.countDown();
        }
    }
}
