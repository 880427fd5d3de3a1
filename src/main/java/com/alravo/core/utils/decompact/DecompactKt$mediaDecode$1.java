package com.alravo.core.utils.decompact;

import kotlin.jvm.functions.Function1;

import unnamed.pg0;
import unnamed.rm0;
import unnamed.um0;

// Expands a matched compact media-protocol token; unknown tokens are kept as they are.
final class DecompactKt$mediaDecode$1 extends pg0 implements Function1<rm0, CharSequence> {
    public static final DecompactKt$mediaDecode$1 INSTANCE = new DecompactKt$mediaDecode$1();

    public DecompactKt$mediaDecode$1() {
        super(1);
    }

    @Override
    public final CharSequence invoke(rm0 it) {
        // Looks up the token taken from the match in the protocol table.
        String str = (String) SdpTables.mediaProtocols.get(((um0) it).c());
        // A token with no table entry is written back unchanged, so the rest of the m= line stays
        // intact.
        return str == null ? ((um0) it).c() : str;
    }
}
