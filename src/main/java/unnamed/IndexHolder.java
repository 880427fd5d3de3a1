package unnamed;

/** A mutable int shared with a lambda (Kotlin's Ref.IntRef). */
public final class IndexHolder {
    public int index;
}
