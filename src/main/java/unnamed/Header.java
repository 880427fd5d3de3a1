package unnamed;

/** One response header, as a name and value pair (Kotlin's Pair in mapOf). */
public final class Header {
    public final String name;
    public final String value;

    public Header(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
