package unnamed;

import kotlin.random.Random;

/** Kotlin's Random.Default, renamed. */
public final class RandomProvider {
    public static final Random defaultRandom = Random.Default;

    private RandomProvider() {
    }
}
