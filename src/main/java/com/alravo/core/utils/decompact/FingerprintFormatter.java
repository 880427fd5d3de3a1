/*
 * Turns a base64 fingerprint back into colon-separated upper-case hex. Each character adds six
 * bits to a buffer, and a byte is emitted whenever eight or more bits are pending. A second pass
 * then puts colons between the byte pairs.
 */
package com.alravo.core.utils.decompact;

import java.util.Arrays;

import kotlin.text.StringsKt;

public abstract class FingerprintFormatter {
   // Decodes a base64 fingerprint into upper-case hex bytes separated by colons.
   public static String base64ToColonHex(String fingerprint) {
      int length = fingerprint.length();
      String hex = "";
      int bits = 0;
      int bitCount = 0;

      for(int index = 0; index < length; ++index) {
         char symbol = fingerprint.charAt(index);
         if (symbol == '=') {
            break;
         }

         // Each symbol's alphabet index is shifted in. Older bits move upward, but the 0xff mask
         // below keeps only the byte just completed. For example, "Qg==" gives 16, then 16<<6|32 =
         // 1056 with 12 bits pending, which emits 1056>>4 & 0xff = 0x42 and leaves 4 bits.
         bits = bits << 6 | StringsKt.indexOf("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/", symbol, 0, false);
         bitCount += 6;

         while(bitCount >= 8) {
            bitCount -= 8;
            hex = hex.concat(String.format("%02X", Arrays.copyOf(new Object[]{Integer.valueOf(bits >> bitCount & 0xff)}, 1)));
         }
      }

      StringBuilder builder = new StringBuilder();
      int hexLength = hex.length();

      for(int index = 0; index < hexLength; ++index) {
         builder.append(hex.charAt(index));
         // A colon follows each odd index, the second digit of a byte, except the last one, so
         // "4201" becomes "42:01".
         if (index % 2 == 1 && index != hex.length() - 1) {
            builder.append(":");
         }
      }

      return builder.toString();
   }
}
