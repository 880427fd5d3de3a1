package unnamed;

import kotlin.text.MatchResult;

/** A match found by e41; c() is the matched text. */
public final class um0 implements rm0 {
    private final MatchResult match;

    public um0(MatchResult match) {
        this.match = match;
    }

    public String c() {
        return match.getValue();
    }
}
