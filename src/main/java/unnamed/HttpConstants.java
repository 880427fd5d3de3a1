/*
 * DEFAULT is OkHttp's Dns.SYSTEM, which resolves host names through the platform's InetAddress
 * lookup, and USER_AGENT is a fixed string.
 */
package unnamed;

import okhttp3.Dns;

/**
 * Settings shared by the app's HTTP clients: the resolver every client is built with and the
 * User-Agent of the app's own downloads.
 */
public final class HttpConstants {
    public static final Dns DEFAULT = Dns.SYSTEM;

    public static final String USER_AGENT = "MediaApp/1.0";

    private HttpConstants() {
    }
}
