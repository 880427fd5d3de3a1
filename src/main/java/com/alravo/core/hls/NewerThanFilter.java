/*
 * Kotlin one-argument predicate that tests whether a long exceeds a threshold captured at
 * construction; the typed invoke does the comparison, and the Object overload unboxes its argument
 * and delegates to it.
 */
package com.alravo.core.hls;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/* package */ final class NewerThanFilter extends Lambda implements Function1 {
    /**
     * Threshold fixed at construction; the filter keeps no other state.
     */
    final long sn;

    public NewerThanFilter(long sn) {
        super(1);
        this.sn = sn;
    }

    public final Boolean invoke(long v) {
        // True only for values strictly greater than sn; an equal value gives false.
        return Boolean.valueOf(v > this.sn);
    }

    @Override
    public Object invoke(Object obj) {
        // Bridge for Function1; a non-Number argument throws ClassCastException.
        return invoke(((Number) obj).longValue());
    }
}
