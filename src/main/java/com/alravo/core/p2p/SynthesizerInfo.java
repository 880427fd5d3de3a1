/*
 * Holds an immutable speed, time, HTTP and P2P set of values, with equality and hashing over all
 * four fields.
 */
package com.alravo.core.p2p;

public final class SynthesizerInfo {
    public final int speed;
    public final long time;
    public final int http;
    public final int p2p;

    public SynthesizerInfo(int speed, long time, int http, int p2p) {
        this.speed = speed;
        this.time = time;
        this.http = http;
        this.p2p = p2p;
    }

    @Override
    public String toString() {
        return "SynthesizerInfo(speed=" + speed + ", time=" + time + ", http=" + http + ", p2p=" + p2p + ")";
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SynthesizerInfo)) return false;
        SynthesizerInfo that = (SynthesizerInfo) other;
        if (speed != that.speed) return false;

        if (time != that.time) return false;

        if (http != that.http) return false;

        if (p2p != that.p2p) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = speed;
        // The long time is folded to an int by XOR-ing its upper and lower halves before it is
        // mixed in with the multiplier 31.
        result = 31 * result + (int) (time ^ (time >>> 32));
        result = 31 * result + http;
        result = 31 * result + p2p;
        return result;
    }
}
