package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;

/** The activity's coroutine scope (kotlinx CoroutineScope(context)). */
public final class ActivityScope implements CoroutineScope {
    private final CoroutineContext context;

    public ActivityScope(CoroutineContext context) {
        this.context = context;
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        return context;
    }
}
