package unnamed;

/** A mutable reference shared between two objects (Kotlin's Ref.ObjectRef). */
public final class ValueHolder {
    public volatile Object value;
}
