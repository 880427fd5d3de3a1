package com.alravo.core.abs;

/**
 * Both hooks default to no-ops, so a subclass overrides only the one it needs.
 */
public abstract class PlaylistInterceptor {

	public boolean shouldBypassSegment(String segmentUrl) {
		return false; // default: do not bypass
	}

	public byte[] interceptPlaylist(byte[] data, String playlistUrl) {
		return data; // default: pass through
	}

}
