/*
 * An ErrorCodeException built from a reason code and the exception that caused it.
 */
package unnamed;

public final class WrappedException extends ErrorCodeException {
    public WrappedException(int reason, Exception cause) {
        super(reason, cause);
    }
}
