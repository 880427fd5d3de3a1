package com.alravo.core.p2p;

/** The schedulers' name for their PeerManager. */
public final class ChannelStats extends PeerManager {
}
