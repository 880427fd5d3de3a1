package unnamed;

public final class TimedCode {
    public final int code;
    public final long timestamp;

    public TimedCode(int i, long j) {
        this.code = i;
        this.timestamp = j;
    }
}
