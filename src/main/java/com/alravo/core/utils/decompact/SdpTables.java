package com.alravo.core.utils.decompact;

import java.util.Collections;
import java.util.Map;

import unnamed.km0;
import unnamed.ov0;

/**
 * Maps from one-character compact keys to their full SDP text. Keys must be unique within each
 * table.
 */
public abstract class SdpTables {
   public static final Map linePrefixes;
   public static final Map attributePrefixes;
   public static final Map fingerprintAlgorithms;
   public static final Map candidateFields;
   public static final Map mediaProtocols;
   public static final Map addressFamilies;
   public static final Map unspecifiedAddresses;

   static {
      linePrefixes = km0.V(new ov0[]{new ov0("V", "v="), new ov0("O", "o="), new ov0("S", "s="), new ov0("C", "c="), new ov0("A", "a="), new ov0("M", "m="), new ov0("T", "t=")});
      attributePrefixes = km0.V(new ov0[]{new ov0("U", "ice-ufrag:"), new ov0("P", "ice-pwd:"), new ov0("F", "fingerprint:"), new ov0("C", "candidate:"), new ov0("S", "sctp-port:"), new ov0("M", "max-message-size:")});
      fingerprintAlgorithms = km0.V(new ov0[]{new ov0("1", "sha-1"), new ov0("2", "sha-224"), new ov0("3", "sha-256"), new ov0("4", "sha-384"), new ov0("5", "sha-512"), new ov0("6", "md5"), new ov0("7", "md2"), new ov0("8", "token")});
      // Some keys expand to several tokens, such as "P" to a whole host tail. The expanded text is
      // never looked up again.
      candidateFields = km0.V(new ov0[]{new ov0("P", "typ host generation 0 network-cost 999"), new ov0("W", "rport 0 generation 0 network-cost 999"), new ov0("H", "typ host"), new ov0("S", "typ srflx"), new ov0("R", "rport"), new ov0("A", "raddr"), new ov0("V", "0.0.0.0"), new ov0("F", "ufrag"), new ov0("G", "rport 0 generation 0"), new ov0("N", "network-cost"), new ov0("E", "network-id"), new ov0("C", "tcptype active"), new ov0("Q", "generation 0"), new ov0("U", "udp"), new ov0("T", "tcp")});
      // These keys also build the protocol pattern in SdpDecoder, so they must contain no regex
      // metacharacters.
      mediaProtocols = km0.V(new ov0[]{new ov0("P", "application"), new ov0("U", "UDP/DTLS/SCTP"), new ov0("S", "DTLS/SCTP"), new ov0("D", "webrtc-datachannel")});
      addressFamilies = km0.V(new ov0[]{new ov0("4", "IP4"), new ov0("6", "IP6")});
      // Only the unspecified IPv4 address has a short form.
      unspecifiedAddresses = Collections.singletonMap("0", "0.0.0.0");
   }
}
