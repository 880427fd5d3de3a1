package unnamed;

import java.util.concurrent.Executor;

public final class DispatchingExecutor implements Executor {

    public final TaskDispatcher context;

    public DispatchingExecutor(TaskDispatcher dispatcher) {
        this.context = dispatcher;
    }

    @Override
    public final void execute(Runnable runnable) {
        TaskDispatcher dispatcher = context;
        EmptyContext empty = EmptyContext.INSTANCE;
        if (RuntimeHelpers.isDispatchNeeded(dispatcher, empty)) {
            RuntimeHelpers.dispatch(dispatcher, empty, runnable);
        } else {
            runnable.run();
        }
    }

    @Override
    public final String toString() {
        return context.toString();
    }
}
