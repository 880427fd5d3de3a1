package unnamed;

import java.nio.charset.Charset;

/** Kotlin's Charsets: a = UTF-8. */
public final class pj {
    public static final Charset a = kotlin.text.Charsets.UTF_8;

    private pj() {
    }
}
