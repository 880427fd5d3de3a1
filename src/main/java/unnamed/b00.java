package unnamed;

import java.util.NoSuchElementException;

/** Throws for an iterator read past its end. */
public final class b00 {
    private b00() {
    }

    public static void e() {
        throw new NoSuchElementException();
    }
}
