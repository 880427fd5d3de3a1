package unnamed;

/** Kotlin's IntRange (first..last, step 1). */
public final class NumberRange extends NumberProgression {
    public NumberRange(int first, int last, int step) {
        super(first, last, step);
    }
}
