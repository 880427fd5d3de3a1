/*
 * Compares with the arguments swapped; reversing it again returns the wrapped ordering itself
 * rather than a new wrapper.
 */
package unnamed;

/** Guava's ReverseOrdering: the given ordering with its order reversed. */
public final class ReversedOrdering extends Ordering {
    public final Ordering forwardOrder;

    public ReversedOrdering(Ordering forwardOrder) {
        this.forwardOrder = forwardOrder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int compare(Object a, Object b) {
        return forwardOrder.compare(b, a);
    }

    @Override
    public Ordering reverse() {
        return forwardOrder;
    }
}
