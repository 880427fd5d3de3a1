/*
 * Adapts a coroutine dispatcher to the Executor interface. Each task goes to the dispatcher when
 * it reports that dispatch is needed; otherwise the task runs at once on the calling thread.
 */
package unnamed;

import java.util.concurrent.Executor;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineDispatcher;

public final class DispatchingExecutor implements Executor {

    public final CoroutineDispatcher context;

    public DispatchingExecutor(CoroutineDispatcher dispatcher) {
        this.context = dispatcher;
    }

    @Override
    public final void execute(Runnable runnable) {
        CoroutineDispatcher dispatcher = context;
        EmptyCoroutineContext empty = EmptyCoroutineContext.INSTANCE;
        if (dispatcher.isDispatchNeeded(empty)) {
            dispatcher.dispatch(empty, runnable);
        } else {
            runnable.run();
        }
    }

    @Override
    public final String toString() {
        return context.toString();
    }
}
