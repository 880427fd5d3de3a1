package unnamed;

public final class el {
    private el() {
    }

    /** The size of a collection, else 10 as a capacity guess. */
    public static int x0(Iterable<?> iterable) {
        return CollectionUtils.collectionSizeOrDefault(iterable);
    }
}
