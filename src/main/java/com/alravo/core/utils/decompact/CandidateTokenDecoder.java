/*
 * Maps one token of a split SDP candidate line through SdpTables.candidateFields, written as a
 * Kotlin one-argument lambda.
 */
package com.alravo.core.utils.decompact;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

// Expands a compact candidate token; unknown tokens are kept as they are.
final class CandidateTokenDecoder extends Lambda<CharSequence> implements Function1<String, CharSequence> {
    /**
     * One shared, stateless instance serves every call.
     */
    public static final CandidateTokenDecoder INSTANCE = new CandidateTokenDecoder();

    public CandidateTokenDecoder() {
        // The 1 passed to Lambda is its arity, matching Function1.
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
