/*
 * Forwards data-channel messages to the owning PeerChannel's execute as binary or text tasks, and
 * drops them while the channel is not connected.
 */
package com.alravo.core.p2p;

import com.galvilor.libdc.DcMessageCallback;

import org.jetbrains.annotations.NotNull;

public final class DcMessageListener implements DcMessageCallback {
    public final PeerChannel channel;

    public DcMessageListener(@NotNull PeerChannel channel) {
        this.channel = channel;
    }

    @Override
    public void onBinary(@NotNull byte[] data) {
        if (!channel.connected) {
            return;
        }
        channel.execute(new BinaryMessageTask(channel, data));
    }

    @Override
    public void onText(@NotNull String text) {
        if (!channel.connected) {
            return;
        }
        channel.execute(new TextMessageTask(channel, text));
    }
}
