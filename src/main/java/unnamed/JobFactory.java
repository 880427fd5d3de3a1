package unnamed;

import kotlinx.coroutines.JobKt;

/** kotlinx's Job() factory. */
public final class JobFactory {
    private JobFactory() {
    }

    public static JobType create() {
        return new JobType(JobKt.Job(null));
    }
}
