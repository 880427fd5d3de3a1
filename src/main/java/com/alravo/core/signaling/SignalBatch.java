/*
 * Pairs two lists; the constructor rejects a null items list through getClass, while requests may
 * be null.
 */
package com.alravo.core.signaling;

import java.util.List;

public final class SignalBatch {
    public final List entries;
    public final List extras;

    public SignalBatch(List items, List requests) {
        items.getClass();
        this.entries = items;
        this.extras = requests;
    }
}
