package com.alravo.core.p2p;

import com.alravo.core.segment.DashSegmentIdGenerator;
import com.alravo.core.segment.StrictHlsSegmentIdGenerator;

/**
 * The SDK's settings, made through Builder.
 */
public final class P2pConfig {
    private final DashSegmentIdGenerator dashSegmentIdGenerator;

    private P2pConfig(Builder builder) {
        this.dashSegmentIdGenerator = builder.dashSegmentIdGenerator;
    }

    public DashSegmentIdGenerator getDashSegmentIdGenerator() {
        return dashSegmentIdGenerator;
    }

    public static final class Builder {
        // By default a DASH segment is named like an HLS one: URL without scheme and query, then
        // "|" and the range.
        private DashSegmentIdGenerator dashSegmentIdGenerator = (url, range) ->
                new StrictHlsSegmentIdGenerator().onSegmentId(null, -1L, url, range);

        public Builder dashSegmentIdGenerator(DashSegmentIdGenerator generator) {
            this.dashSegmentIdGenerator = generator;
            return this;
        }

        public P2pConfig build() {
            return new P2pConfig(this);
        }
    }
}
