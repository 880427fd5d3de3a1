/*
 * The single static method passes the playlist bytes through a LineReader and rebuilds them line
 * by line into a StringBuilder, rewriting, dropping or keeping each line. It returns the result as
 * UTF-8 bytes. It returns the input array itself when a relative line comes first and no offset
 * was asked for.
 */
package com.alravo.core.abs.m3u8;

import com.alravo.core.utils.LineReader;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayDeque;
import java.util.Locale;
import java.util.NoSuchElementException;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

/**
 * Rewrites absolute URLs in an HLS playlist to their path with a _ProxyOrigin_ query parameter,
 * and optionally injects an EXT-X-START time offset.
 */
public abstract class PlaylistRewriter {

	public static byte[] rewritePlaylist(byte[] playlist, Double startOffset) throws IOException {
		ByteArrayInputStream stream = new ByteArrayInputStream(playlist);
		LineReader reader = new LineReader(new ArrayDeque<>(), new BufferedReader(new InputStreamReader(stream)));
		StringBuilder builder = new StringBuilder();
		boolean isVersionEqualsOne = false;
		while (reader.hasNext()) {
			if (!reader.hasNext()) {
				throw new NoSuchElementException();
			}
			String line = reader.nextLine;
			reader.nextLine = null;
			if (!StringsKt.startsWith(line, "#", false)) {
				if (StringsKt.startsWith(line, "http", false)) {
					isVersionEqualsOne = true;
					String rawUrl = line;
					int start = 0;
					int end = rawUrl.length() - 1;
					boolean startFound = false;
					while (start <= end) {
						boolean isWhitespace = Intrinsics.compare(rawUrl.charAt(!startFound ? start : end), 32) <= 0;
						if (!startFound) {
							if (!isWhitespace) {
								startFound = true;
							} else {
								start = start + 1;
							}
						} else if (!isWhitespace) {
							break;
						} else {
							end--;
						}
					}
					String url = rawUrl.subSequence(start, end + 1).toString();
					URL parsedUrl = new URL(url);
					String proxyHeader = parsedUrl.getProtocol() + "://" + parsedUrl.getHost();
					int port = parsedUrl.getPort();
					// getPort is -1 when the URL names no port, so the origin keeps only an
					// explicit port.
					if (port >= 0) {
						proxyHeader = String.format(Locale.ENGLISH, "%s:%d", new Object[] { proxyHeader, port });
					}
					String proxyOrigin = URLEncoder.encode(new URL(proxyHeader).toString(), "UTF-8");
					String path = parsedUrl.getPath();
					String query = parsedUrl.getQuery();
					if (query != null) {
						line = String.format(Locale.ENGLISH, "%s?%s&_ProxyOrigin_=%s", new Object[] { path, query, proxyOrigin });
					} else {
						line = String.format(Locale.ENGLISH, "%s?_ProxyOrigin_=%s", new Object[] { path, proxyOrigin });
					}
				} else if (!isVersionEqualsOne && startOffset == null) {
					// If a relative URI line comes before any http line and there is no offset,
					// the original array is returned untouched, even if later lines are absolute.
					return playlist;
				}
			} else if (startOffset != null) {
				if (StringsKt.startsWith(line, "#EXT-X-START", false)) {
					// Existing start tags are dropped, so only the injected one remains.
					continue;
				} else if (StringsKt.startsWith(line, "#EXT-X-MEDIA-SEQUENCE", false)) {
					// With an offset of 12.5 the added line reads #EXT-X-START:TIME-OFFSET=12.5.
					// If there is no media sequence tag, no start tag is added.
					line = line + "\n#EXT-X-START:TIME-OFFSET=" + startOffset;
				}
			}
			builder.append(line);
			builder.append("\n");
		}
		return builder.toString().getBytes(Charsets.UTF_8);
	}
}
