package unnamed;

import kotlin.coroutines.CoroutineContext;

/** CoroutineContext.plus for a dispatcher and a job. */
public final class CoroutineContexts {
    private CoroutineContexts() {
    }

    public static CoroutineContext plus(DispatcherHolder dispatcher, JobType job) {
        return dispatcher.dispatcher.plus(job.job);
    }
}
