package unnamed;

/** A pair of values (Kotlin's Pair), here the entries given to km0.V. */
public final class ov0 {
    public final Object first;
    public final Object second;

    public ov0(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
