package unnamed;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

/** Holds kotlinx's main dispatcher (Dispatchers.Main). */
public final class DispatcherHolder {
    public static final DispatcherHolder main = new DispatcherHolder(Dispatchers.getMain());

    public final CoroutineDispatcher dispatcher;

    private DispatcherHolder(CoroutineDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }
}
