/*
 * Each request through a client built with this interceptor goes, with its chain, the stored user
 * agent and the apiKey, to TrackerHttpClient.addHeaders, and that call's Response is returned to
 * the client as is.
 */
package unnamed;

import com.alravo.core.tracking.TrackerHttpClient;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/** Adds the tracker headers to each request. */
public final class HeaderInterceptor implements Interceptor {
    private final String userAgent;
    private final String apiKey;

    public HeaderInterceptor(String userAgent, String apiKey) {
        this.userAgent = userAgent;
        this.apiKey = apiKey;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return TrackerHttpClient.addHeaders(userAgent, apiKey, apiKey, chain);
    }
}
