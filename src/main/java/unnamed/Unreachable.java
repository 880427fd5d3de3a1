/*
 * Holds one static helper, fail, that always throws an AssertionError; the private constructor
 * blocks instances.
 */
package unnamed;

/** The throw that stands where code cannot be reached (no exclusion strategy exists). */
public final class Unreachable {
    private Unreachable() {
    }

    public static void fail() {
        throw new AssertionError("unreachable");
    }
}
