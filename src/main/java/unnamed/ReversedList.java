package unnamed;

import java.util.AbstractList;
import java.util.List;

/** A read-only reversed view of a list (Kotlin's asReversed); the int is the R8 kind tag. */
public final class ReversedList<T> extends AbstractList<T> {
    private final List<T> list;

    public ReversedList(int kind, List<T> list) {
        this.list = list;
    }

    @Override
    public T get(int index) {
        return list.get(list.size() - 1 - index);
    }

    @Override
    public int size() {
        return list.size();
    }
}
