package com.alravo.core.tracking

/** A node the tracker or a peer named, and the peer that relays its signals, if any. */
data class Peer(val id: String?, var intermediator: String?, val asn: String?, val country: String?)
