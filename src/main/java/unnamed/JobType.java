package unnamed;

import kotlinx.coroutines.CompletableJob;

/** A job made by JobFactory (kotlinx Job()). */
public final class JobType {
    public final CompletableJob job;

    JobType(CompletableJob job) {
        this.job = job;
    }
}
