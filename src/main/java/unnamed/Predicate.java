package unnamed;

public interface Predicate {
    /**
     * Applies this predicate to {@code input}. Returns {@code true} if the
     * predicate is satisfied, or {@code false} if it is not.
     */
    boolean apply(Object input);

}
