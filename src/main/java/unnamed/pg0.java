package unnamed;

import java.io.Serializable;

/** Base of Kotlin lambda classes: records the arity of the function. */
public abstract class pg0 implements Serializable {
    public final int arity;

    public pg0(int arity) {
        this.arity = arity;
    }
}
