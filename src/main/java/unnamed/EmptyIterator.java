package unnamed;

import java.util.Collections;
import java.util.Iterator;

/** Guava's empty modifiable iterator: has nothing, and remove() throws IllegalStateException. */
public final class EmptyIterator {
    public static final Iterator<Object> INSTANCE = Collections.emptyIterator();

    private EmptyIterator() {
    }
}
