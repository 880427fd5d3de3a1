/*
 * A pool of pre-created peer channels. When ICE preflight is on, construction fills it with 15
 * channels, each with a random 10-character id. hasAvailableChannel reports whether the channel at
 * the head of the queue already has pending signals, and destroyChannels disposes every channel
 * and empties the queue.
 */
package com.alravo.core.p2p;

import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.jetbrains.annotations.NotNull;

import kotlin.collections.CollectionsKt;

public final class PeerChannelPool {
    public final P2pConfig config;
    public final ConcurrentLinkedQueue<PeerChannel> channels;

    public PeerChannelPool(@NotNull P2pConfig config) {
        this.config = config;
        this.channels = new ConcurrentLinkedQueue<PeerChannel>();
        if (config.isICEPreflight()) {
            synchronized (this) {
                destroyChannels();
                for (int i = 0; i < 15; i++) {
                    channels.add(createChannel());
                }
            }
        }
    }

    /**
     * Only the first channel is checked, so a head channel with no pending signals, or a null
     * signal queue, gives false even if later channels have signals.
     */
    public final synchronized boolean hasAvailableChannel() {
        if (channels.isEmpty()) {
            return false;
        }
        PeerChannel channel = CollectionsKt.firstOrNull(channels);
        ConcurrentLinkedQueue pendingSignals;
        int size;
        if (channel != null && (pendingSignals = channel.pendingSignals) != null) {
            size = pendingSignals.size();
        } else {
            size = 0;
        }
        return size > 0;
    }

    public final PeerChannel createChannel() {
        var charPool = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        var random = new Random();
        var built = new StringBuilder(10);

        for (int i = 0; i < 10; i++) {
            // nextInt(62) yields 0 to 61, matching the 62 characters of charPool.
            int index = random.nextInt(62);
            built.append(charPool.charAt(index));
        }

        var peerId = built.toString();
        var iceServers = config.getIceServers();

        return new PeerChannel(peerId, true, null, iceServers);
    }

    public final synchronized void destroyChannels() {
        for (PeerChannel channel : channels) {
            channel.dispose();
        }
        channels.clear();
    }
}
