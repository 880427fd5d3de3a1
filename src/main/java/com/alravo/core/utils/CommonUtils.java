/*
 * Static helpers built on Android and Kotlin standard-library calls. The two channel-id builders
 * reduce a DASH or HLS manifest URL, or a prefixed segment URL, to a key. They append the host
 * that normalizeHost extracts from a WebSocket address, plus a serial number, then URL-encode and
 * Base64-encode the result. The other helpers stand alone: cutting a query from a URL, finding or
 * creating a p2p cache directory, quiet closing, Base64 decoding and repeating-key XOR over bytes.
 */
package com.alravo.core.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import com.alravo.core.logger.Logger;

import java.io.Closeable;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.collections.CollectionsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public abstract class CommonUtils {
    public static final String buildDashChannelId(
            String url,
            String xorgSfid,
            String serialNumber,
            String segmentUrl,
            String tsPref
    )
            throws UnsupportedEncodingException {
        String channelId;
        // equals throws NullPointerException when url is null.
        if (!url.equals(segmentUrl)) {
            channelId = tsPref + "-" + segmentUrl;
        } else {
            if (StringsKt.startsWith(url, "http", false)) {
                url = Pattern.compile("(http|https):\\/\\/").matcher(url).replaceFirst("");
            }
            channelId = StringsKt.replace(StringsKt.contains(url, "?", false)
                    ? url.substring(0, StringsKt.indexOf(url, '?', 0, false)) : url, ".mpd", "", false);
        }
        String id = channelId
                + "|" + normalizeHost(xorgSfid)
                + "[" + serialNumber + "]d";
        Logger.info("channelId: " + id);

        // The id is URL-encoded first and then Base64-encoded with NO_WRAP, so the result is one
        // line with no line breaks.
        String encodedChannelId = URLEncoder.encode(id, "UTF-8");
        return Base64.encodeToString(encodedChannelId.getBytes(Charsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Follows the same steps as buildDashChannelId, but strips ".m3u8" and adds no suffix after
     * the closing bracket.
     */
    public static final String buildHlsChannelId(String url, String xorgSfid,
                                                 String serialNumber, String segmentUrl, String tsPref) throws UnsupportedEncodingException {
        String channelId;
        if (!url.equals(segmentUrl)) {
            channelId = tsPref + "-" + segmentUrl;
        } else {
            if (StringsKt.startsWith(url, "http", false)) {
                url = Pattern.compile("(http|https):\\/\\/").matcher(url).replaceFirst("");
            }
            channelId = StringsKt.replace(StringsKt.contains(url, "?", false)
                    ? url.substring(0, StringsKt.indexOf(url, '?', 0, false)) : url, ".m3u8", "", false);
        }
        String id = channelId
                + "|" + normalizeHost(xorgSfid) + "[" + serialNumber + "]";
        Logger.info("channelId: " + id);

        String encodedChannelId = URLEncoder.encode(id, "UTF-8");
        return Base64.encodeToString(encodedChannelId.getBytes(Charsets.UTF_8), Base64.NO_WRAP);
    }

    public static final String normalizeHost(String xorgSfid) {
        String host;
        if (xorgSfid == null) {
            host = "";
        } else {
            host = xorgSfid;
            if (StringsKt.startsWith(xorgSfid, "wss://", false)) {
                host = StringsKt.replace(xorgSfid, "wss://", "", false);
            } else if (StringsKt.startsWith(xorgSfid, "ws://", false)) {
                host = StringsKt.replace(xorgSfid, "ws://", "", false);
            }
            if (StringsKt.contains(host, "/", false)) {
                host = host.substring(0, StringsKt.indexOf(host, "/", 0, false));
            }
        }
        return host;
    }

    /**
     * Returns the text before the first '?', or the whole url when there is none. Examples: a?b?c
     * gives a, and ?x gives "". The loop collects every piece, but only index 0 is returned.
     */
    public static final String stripQuery(String url) {
        Pattern pattern = Pattern.compile("\\?");
        StringsKt.requireNonNegativeLimit(0);
        Matcher matcher = pattern.matcher(url);
        Collection<String> parts;
        if (!matcher.find()) {
            parts = CollectionsKt.listOf(url.toString());
        } else {
            // Split on every '?', keeping empty trailing parts
            ArrayList<String> list = new ArrayList<>(10);
            int start = 0;
            do {
                list.add(url.subSequence(start, matcher.start()).toString());
                start = matcher.end();
            } while (matcher.find());
            list.add(url.subSequence(start, url.length()).toString());
            parts = list;
        }
        return ((String[]) parts.toArray(new String[0]))[0];
    }

    /**
     * Uses the internal cache only when external storage is both not mounted and removable;
     * otherwise it uses the external cache. The directory <cache>/p2p/<uniqueName> is created when
     * it does not yet exist.
     */
    public static final File getP2pCacheDir(Context context, String uniqueName) {
        String cachePath;
        if (!"mounted".equals(Environment.getExternalStorageState()) && Environment.isExternalStorageRemovable()) {
            cachePath = context.getCacheDir().getPath();
        } else {
            cachePath = context.getExternalCacheDir().getPath();
        }

        File file = new File(cachePath + File.separator + "p2p" + File.separator + uniqueName);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Rebuilds the URL from its protocol, host and path alone, so no port, query or fragment is
     * carried over. If parsing fails, the input is returned unchanged.
     */
    public static final String toUrlWithoutQuery(String url) {
        try {
            URL parsed = new URL(url);
            URL stripped = new URL(parsed.getProtocol(), parsed.getHost(), parsed.getPath());
            String urlNoQuery = stripped.toString();
            return urlNoQuery;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Checked exceptions from close are swallowed, while RuntimeExceptions are rethrown to the
     * caller. A null argument does nothing.
     */
    public static final void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
            }

        }
    }

    /**
     * Decodes with DEFAULT flags and reads the bytes as UTF-8.
     */
    public static final String base64Decode(String encodedStr) {
        byte[] decodedBytes = Base64.decode(encodedStr, Base64.DEFAULT);
        return new String(decodedBytes, Charset.forName("UTF-8"));
    }

    /**
     * Each byte i is XORed with salt[i % salt.length]. For example, with 5 origin bytes and a
     * 2-byte salt, the key indices run 0,1,0,1,0. A null or empty origin, or an empty salt, is
     * returned as is, not copied.
     */
    public static final byte[] xorBytes(byte[] origin, byte[] salt) {
        if (origin == null) {
            return origin;
        } else if (origin.length == 0) {
            return origin;
        } else {
            int target = salt.length;
            if (target == 0) {
                return origin;
            } else {
                target = origin.length;
                byte[] modified = new byte[target];

                for (int i = 0; i < target; ++i) {
                    modified[i] = (byte) (origin[i] ^ salt[i % salt.length]);
                }

                return modified;
            }
        }
    }
}
