/*
 * Lookup tables that SdpDecoder uses to turn compact letter or digit codes back into full SDP
 * text. Each table maps one code to its replacement, and codes missing from a table are left as
 * they are by the decoder.
 */
package com.alravo.core.utils.decompact;

import java.util.Collections;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public abstract class SdpTables {
   /**
    * Maps a line-type letter to its "x=" prefix. For example, "M" becomes "m=".
    */
   public static final Map linePrefixes;
   /**
    * Applied only to the first character after an expanded "a=".
    */
   public static final Map attributePrefixes;
   public static final Map fingerprintAlgorithms;
   /**
    * Some codes expand to several fields at once. For example, "P" becomes "typ host generation 0
    * network-cost 999".
    */
   public static final Map candidateFields;
   /**
    * These keys are compiled into SdpDecoder.protocolPattern, so a key containing regex
    * metacharacters would change what that pattern matches.
    */
   public static final Map mediaProtocols;
   public static final Map addressFamilies;
   public static final Map unspecifiedAddresses;

   static {
      linePrefixes = MapsKt.mapOf(new Pair[]{new Pair("V", "v="), new Pair("O", "o="), new Pair("S", "s="), new Pair("C", "c="), new Pair("A", "a="), new Pair("M", "m="), new Pair("T", "t=")});
      attributePrefixes = MapsKt.mapOf(new Pair[]{new Pair("U", "ice-ufrag:"), new Pair("P", "ice-pwd:"), new Pair("F", "fingerprint:"), new Pair("C", "candidate:"), new Pair("S", "sctp-port:"), new Pair("M", "max-message-size:")});
      fingerprintAlgorithms = MapsKt.mapOf(new Pair[]{new Pair("1", "sha-1"), new Pair("2", "sha-224"), new Pair("3", "sha-256"), new Pair("4", "sha-384"), new Pair("5", "sha-512"), new Pair("6", "md5"), new Pair("7", "md2"), new Pair("8", "token")});
      candidateFields = MapsKt.mapOf(new Pair[]{new Pair("P", "typ host generation 0 network-cost 999"), new Pair("W", "rport 0 generation 0 network-cost 999"), new Pair("H", "typ host"), new Pair("S", "typ srflx"), new Pair("R", "rport"), new Pair("A", "raddr"), new Pair("V", "0.0.0.0"), new Pair("F", "ufrag"), new Pair("G", "rport 0 generation 0"), new Pair("N", "network-cost"), new Pair("E", "network-id"), new Pair("C", "tcptype active"), new Pair("Q", "generation 0"), new Pair("U", "udp"), new Pair("T", "tcp")});
      mediaProtocols = MapsKt.mapOf(new Pair[]{new Pair("P", "application"), new Pair("U", "UDP/DTLS/SCTP"), new Pair("S", "DTLS/SCTP"), new Pair("D", "webrtc-datachannel")});
      addressFamilies = MapsKt.mapOf(new Pair[]{new Pair("4", "IP4"), new Pair("6", "IP6")});
      unspecifiedAddresses = Collections.singletonMap("0", "0.0.0.0");
   }
}
