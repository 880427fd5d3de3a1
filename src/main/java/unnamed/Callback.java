package unnamed;

/** Marker of Kotlin function objects (kotlin.Function). */
public interface Callback<R> extends kotlin.Function<R> {
}
