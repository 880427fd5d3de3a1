/*
 * Immutable pair of an integer code and a long timestamp.
 */
package unnamed;

public final class TimedCode {
    public final int code;
    public final long timestamp;

    public TimedCode(int value, long time) {
        this.code = value;
        this.timestamp = time;
    }
}
