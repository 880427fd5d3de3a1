package unnamed;

import kotlin.NoWhenBranchMatchedException;

public class NoWhenBranchException extends NoWhenBranchMatchedException {
    public NoWhenBranchException(int unused) {
        super();
    }
}
