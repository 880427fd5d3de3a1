package com.alravo.core.hls;

import kotlin.jvm.functions.Function1;

import unnamed.pg0;

/* package */ final class BitsetManager$deleteOlderThan$1 extends pg0 implements Function1 {
    final long $sn;

    public BitsetManager$deleteOlderThan$1(long j) {
        super(1);
        this.$sn = j;
    }

    public final Boolean invoke(long v) {
        // True only for values strictly greater than $sn; an equal value gives false.
        return Boolean.valueOf(v > this.$sn);
    }

    @Override
    public Object invoke(Object obj) {
        // Bridge for Function1; a non-Number argument throws ClassCastException.
        return invoke(((Number) obj).longValue());
    }
}
