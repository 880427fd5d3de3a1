/*
 * An immutable pair of a URL string and a long timestamp.
 */
package com.alravo.core.abs;

public final class TimedUrl {

	public final long timestamp;
	public final String url;

	public TimedUrl(long timestamp, String url) {
		this.timestamp = timestamp;
		this.url = url;
	}

}
