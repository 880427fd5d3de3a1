package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.text.Regex;

/** A regular expression (Kotlin's Regex). */
public final class e41 {
    private final Regex regex;

    public e41(String pattern) {
        this.regex = new Regex(pattern);
    }

    /** Replaces each match with what transform returns for it. */
    public String b(CharSequence input, Function1<rm0, ? extends CharSequence> transform) {
        return regex.replace(input, match -> transform.invoke(new um0(match)));
    }
}
