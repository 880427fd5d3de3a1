package unnamed;

/** A triple (sn, segId, level) naming a segment on disk. */
public final class SegmentIndexEntry {
    public final Object first;
    public final Object second;
    public final Object third;

    public SegmentIndexEntry(Object first, Object second, Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
