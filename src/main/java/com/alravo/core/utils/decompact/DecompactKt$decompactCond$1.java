package com.alravo.core.utils.decompact;

import kotlin.jvm.functions.Function1;

import unnamed.pg0;

// Expands a compact candidate token; unknown tokens are kept as they are.
final class DecompactKt$decompactCond$1 extends pg0 implements Function1<String, CharSequence> {
    public static final DecompactKt$decompactCond$1 INSTANCE = new DecompactKt$decompactCond$1();

    public DecompactKt$decompactCond$1() {
        super(1);
    }

    @Override
    public final CharSequence invoke(String it) {
        // Looks up a single token from the split candidate line.
        String str = (String) SdpTables.candidateFields.get(it);
        // A token with no table entry passes through unchanged, so numbers and addresses survive
        // the mapping.
        return str == null ? it : str;
    }
}
