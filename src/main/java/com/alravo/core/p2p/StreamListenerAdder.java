/*
 * Listeners are added with a flag and removed by the id that their getPeerId returns.
 */
package com.alravo.core.p2p;

/**
 * A source of segment chunks that peers can follow.
 */
public interface StreamListenerAdder {
    void addStreamListener(boolean reverse, StreamListener listener);

    void removeStreamListener(String peerId);
}
