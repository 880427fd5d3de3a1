/*
 * Narrows AutoCloseable.close to throw no checked exception, so callers need no try-catch.
 */
package unnamed;

/** A handle the player controller holds and closes at teardown. */
public interface SessionHandle extends AutoCloseable {
    @Override
    void close();
}
