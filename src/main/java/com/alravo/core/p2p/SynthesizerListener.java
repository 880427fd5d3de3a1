/*
 * Three outcomes reach the listener: an output with its SynthesizerInfo, an abort carrying the
 * piece message, or an error carrying both the message and the segment.
 */
package com.alravo.core.p2p;

import com.alravo.core.segment.SegmentBase;

/** Receives what a Synthesizer made of a segment. */
public interface SynthesizerListener {
    void onSynthesizerOutput(SegmentBase segment, SynthesizerInfo info);

    void onSynthesizerAbort(DataChannelPieceMsg msg);

    void onSynthesizerError(DataChannelPieceMsg msg, SegmentBase segment);
}
