/*
 * Rewrites each regex match on a media line through SdpTables.mediaProtocols, written as a Kotlin
 * lambda over MatchResult so it can be given to a replace call.
 */
package com.alravo.core.utils.decompact;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;
import kotlin.text.MatchResult;

// Expands a matched compact media-protocol token; unknown tokens are kept as they are.
final class MediaProtocolDecoder extends Lambda<CharSequence> implements Function1<MatchResult, CharSequence> {
    /**
     * One shared, stateless instance serves every match.
     */
    public static final MediaProtocolDecoder INSTANCE = new MediaProtocolDecoder();

    public MediaProtocolDecoder() {
        // The 1 passed to Lambda is its arity, matching Function1.
        super(1);
    }

    @Override
    public final CharSequence invoke(MatchResult it) {
        // Looks up the token taken from the match in the protocol table.
        String str = (String) SdpTables.mediaProtocols.get(it.getValue());
        // A token with no table entry is written back unchanged, so the rest of the m= line stays
        // intact.
        return str == null ? it.getValue() : str;
    }
}
