/*
 * Rewrites each request's scheme, host and port to the cycler's current base URL and keeps its
 * path and query. Only an IOException advances the cycler, and it is rethrown, so the failing
 * request still fails and later requests try the next host; HTTP error responses do not rotate.
 */
package com.alravo.core.utils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Sends each tracker request to the cycler's current host, and moves on when a host fails. */
public final class HostRotationInterceptor implements Interceptor {
    private final RoundRobinCycler cycler;

    public HostRotationInterceptor(RoundRobinCycler cycler) {
        this.cycler = cycler;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // HttpUrl.get throws IllegalArgumentException when the current entry is not a valid URL.
        HttpUrl base = HttpUrl.get(cycler.current());
        HttpUrl url = request.url().newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
        try {
            return chain.proceed(request.newBuilder().url(url).build());
        } catch (IOException e) {
            cycler.advance();
            throw e;
        }
    }
}
