/*
 * Expands a compact, letter-coded session description into a JSON object holding either a full SDP
 * offer or answer, or a single ICE candidate. decodeSessionDescription picks the kind from the
 * first character. It splits the rest on '~', expands line and attribute prefixes through
 * SdpTables, and then rewrites each kind of line while building the header and BUNDLE group.
 * Candidate text goes through decodeCandidate, and m= lines go through protocolPattern.
 */
package com.alravo.core.utils.decompact;

import com.alravo.core.utils.JsonFields;
import com.alravo.core.utils.JsonUtils;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public abstract class SdpDecoder {
   // Matches any of the compact media-protocol tokens.
   public static final Regex protocolPattern;

   static {
      String protocolKeys = CollectionsKt.joinToString(SdpTables.mediaProtocols.keySet(), "|", "", "", -1, "...", null);
      protocolPattern = new Regex(protocolKeys);
   }

   /**
    * Returns null for null or empty input. Otherwise it returns an object with "type" and either
    * "candidate" or "sdp", or an empty object if the JSON round trip yields null.
    */
   public static final JsonObject decodeSessionDescription(String compact) {
      if (compact != null && compact.length() != 0) {
         Map description = new LinkedHashMap();
         // A leading 'C' means the whole string is one candidate. It is wrapped with a fixed
         // sdpMLineIndex of 0 and sdpMid "0".
         if (compact.charAt(0) == 'C') {
            description.put("type", "candidate");
            String candidate = decodeCandidate(compact);
            description.put("candidate", MapsKt.mapOf(new Pair("candidate", candidate), new Pair("sdpMLineIndex", 0), new Pair("sdpMid", "0")));
         } else {
            boolean isOffer;
            // Any first character other than 'O' or 'C' is decoded as an answer.
            if (compact.charAt(0) == 'O') {
               isOffer = true;
            } else {
               isOffer = false;
            }

            String body = StringsKt.drop(compact, 1);
            description.put("type", isOffer ? "offer" : "answer");
            Iterable parts = StringsKt.split(body, new String[]{"~"}, false, 0);
            Collection nonEmptyParts = new ArrayList();
            Iterator partIterator = parts.iterator();

            while(partIterator.hasNext()) {
               Object part = partIterator.next();
               // Leading, trailing or doubled '~' produce empty pieces, which are dropped. This
               // means the substring(0, 1) calls below always have a character to take.
               if (!Intrinsics.areEqual(part, "")) {
                  nonEmptyParts.add(part);
               }
            }

            List compactLines = (List)nonEmptyParts;
            ArrayList sdpLines = new ArrayList();
            Collection expandedLines = new ArrayList(CollectionsKt.collectionSizeOrDefault(compactLines, 10));
            Iterator lineIterator = compactLines.iterator();

            // Expand the one-letter line prefixes and attribute names.
            while(lineIterator.hasNext()) {
               String compactLine = (String)lineIterator.next();
               // The first letter is the line key, and unknown keys stay as they are. For example,
               // "AUabc" becomes "a=" + "ice-ufrag:abc".
               String prefix = compactLine.substring(0, 1);
               String value = compactLine.substring(1);
               if (SdpTables.linePrefixes.containsKey(prefix)) {
                  prefix = (String)SdpTables.linePrefixes.get(prefix);
               }

               if (prefix.equals("a=")) {
                  String attributeKey = value.substring(0, 1);
                  String attributeValue = value.substring(1);
                  if (SdpTables.attributePrefixes.containsKey(attributeKey)) {
                     value = ((String)SdpTables.attributePrefixes.get(attributeKey)).concat(attributeValue);
                  }
               }

               expandedLines.add(prefix.concat(value));
            }

            // The fixed header lines go first, and later inserts depend on this order: o= goes to
            // index 1, and the group line goes just before msid-semantic.
            sdpLines.add("v=0");
            sdpLines.add("s=-");
            sdpLines.add("t=0 0");
            sdpLines.add("a=msid-semantic: WMS");
            int mediaCount = 0;

            for(Iterator expandedIterator = expandedLines.iterator(); expandedIterator.hasNext(); ) {
               String line = (String)expandedIterator.next();
               if (StringsKt.startsWith(line, "o=", false)) {
                  List originFields = StringsKt.split(line.substring(2), new String[]{" "}, false, 0);
                  ArrayList remaining = new ArrayList(originFields);
                  ArrayList origin = new ArrayList();
                  origin.add("-");
                  origin.add(CollectionsKt.removeFirst(remaining));
                  if (remaining.isEmpty()) {
                     origin.add("2 IN IP4 127.0.0.1");
                  } else {
                     origin.add(CollectionsKt.removeFirst(remaining));
                     if (remaining.isEmpty()) {
                        origin.add("IN IP4 127.0.0.1");
                     } else {
                        origin.add("IN");
                        origin.add(CollectionsKt.removeFirst(remaining));
                        origin.add(CollectionsKt.removeFirst(remaining));
                     }
                  }

                  sdpLines.add(1, "o=".concat(CollectionsKt.joinToString(origin, " ", "", "", -1, "...", null)));
               } else if (StringsKt.startsWith(line, "m=", false)) {
                  // The setup role follows the description kind: actpass for offers and active for
                  // answers. Mids count up from 0 in m= order, and mediaCount later drives the
                  // BUNDLE list.
                  sdpLines.add(protocolPattern.replace(line, MediaProtocolDecoder.INSTANCE));
                  sdpLines.add("a=setup:".concat(isOffer ? "actpass" : "active"));
                  sdpLines.add("a=mid:" + mediaCount);
                  ++mediaCount;
               } else if (StringsKt.startsWith(line, "a=candidate:", false)) {
                  sdpLines.add(decodeCandidate(line));
               } else if (StringsKt.startsWith(line, "a=fingerprint:", false)) {
                  // Index 14 skips "a=fingerprint:". For example, "3 <base64>" becomes "sha-256"
                  // followed by colon hex, and unknown algorithm codes are kept verbatim.
                  List fingerprintParts = StringsKt.split(line.substring(14), new String[]{" "}, false, 0);
                  String algorithm = (String)fingerprintParts.get(0);
                  String encoded = (String)fingerprintParts.get(1);
                  String algorithmName = (String)SdpTables.fingerprintAlgorithms.get(algorithm);
                  if (algorithmName != null) {
                     algorithm = algorithmName;
                  }

                  sdpLines.add("a=fingerprint:" + algorithm + " " + FingerprintFormatter.base64ToColonHex(encoded));
               } else if (StringsKt.startsWith(line, "c=", false)) {
                  List connectionParts = StringsKt.split(line.substring(2), new String[]{" "}, false, 0);
                  String family = (String)connectionParts.get(0);
                  String address = (String)connectionParts.get(1);
                  String familyName = (String)SdpTables.addressFamilies.get(family);
                  if (familyName != null) {
                     family = familyName;
                  }

                  String fullAddress = (String)SdpTables.unspecifiedAddresses.get(address);
                  if (fullAddress != null) {
                     address = fullAddress;
                  }

                  sdpLines.add("c=IN " + family + " " + address);
               } else {
                  // Bare one-letter lines act as flags and expand to fixed attributes. Any other
                  // line is copied as it was expanded.
                  switch (line) {
                     case "Z":
                        sdpLines.add("a=ice-options:ice2,trickle");
                        break;
                     case "I":
                        sdpLines.add("a=ice-options:trickle");
                        break;
                     case "B":
                        sdpLines.add("a=sendrecv");
                        break;
                     default:
                        sdpLines.add(line);
                        break;
                  }
               }
            }

            // The group is a session line, so it goes into the header before msid-semantic. It
            // lists every mid assigned above.
            sdpLines.add(sdpLines.indexOf("a=msid-semantic: WMS"), "a=group:BUNDLE ".concat(CollectionsKt.joinToString(RangesKt.until(0, mediaCount), " ", "", "", -1, "...", null)));
            // Lines are joined with CRLF, and no CRLF is added after the last line.
            description.put("sdp", CollectionsKt.joinToString(sdpLines, "\r\n", "", "", -1, "...", null));
         }

         // The map is serialized to JSON text and parsed back into a JsonObject. A null at either
         // step falls through to an empty object.
         String json = JsonFields.toJson(description);
         if (json != null) {
            JsonObject result = (JsonObject)JsonUtils.fromJson(json, JsonObject.class);
            if (result != null) {
               return result;
            }
         }

         return new JsonObject();
      } else {
         return null;
      }
   }

   /**
    * A leading 'C' becomes "candidate:". Each space-separated token is then mapped through
    * CandidateTokenDecoder and rejoined with spaces. For a=candidate lines there is no leading
    * 'C', so only the tokens are mapped.
    */
   public static final String decodeCandidate(String compact) {
      if (StringsKt.startsWith(compact, "C", false)) {
         compact = "candidate:".concat(compact.substring(1));
      }

      return CollectionsKt.joinToString(StringsKt.split(compact, new String[]{" "}, false, 0), " ", "", "", -1, "...", CandidateTokenDecoder.INSTANCE);
   }
}
