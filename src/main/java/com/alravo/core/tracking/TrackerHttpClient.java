package com.alravo.core.tracking;

import com.alravo.core.utils.HostRotationInterceptor;
import com.alravo.core.utils.HttpClientProvider;
import com.alravo.core.utils.KeyEncoder;
import com.alravo.core.utils.RoundRobinCycler;

import java.io.IOException;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.ChainImpl;
import unnamed.DefaultPool;
import unnamed.EqualityUtils;
import unnamed.HeaderInterceptor;
import unnamed.HttpClient;
import unnamed.HttpClientBuilder;
import unnamed.HttpProtocol;
import unnamed.HttpRequest;
import unnamed.HttpResponse;
import unnamed.InterceptorChain;
import unnamed.Preconditions;
import unnamed.RequestBuilder;

/**
 * Tracker HTTP client built from the shared lazy client with its own interceptors, timeouts and
 * pool.
 */
public final class TrackerHttpClient {
    public static volatile TrackerHttpClient instance;
    public RoundRobinCycler hostSelector;
    public final HttpClient httpClient;

    public TrackerHttpClient(String userAgent, String apiKey, List list) {
        HttpClientBuilder a = HttpClientProvider.instance.client.newBuilder();
        a.retryOnConnectionFailure = true;
        HeaderInterceptor headerInterceptor = new HeaderInterceptor(userAgent, apiKey);
        ArrayList arrayList = a.interceptors;
        arrayList.add(headerInterceptor);
        Proxy proxy = Proxy.NO_PROXY;
        // The route database is dropped only when the proxy changes, so routes cached for another
        // proxy are not reused.
        if (!EqualityUtils.areEqual(proxy, a.proxy)) {
            a.routeDatabase = null;
        }
        // Connects directly and ignores any system proxy.
        a.proxy = proxy;
        TimeUnit timeUnit = TimeUnit.SECONDS;
        a.readTimeout(30L, timeUnit);
        a.connectTimeout(20L, timeUnit);
        a.connectionPool = new DefaultPool(0);
        // Only HTTP/1.1 is offered.
        a.protocols(Preconditions.listOf(HttpProtocol.HTTP_1_1));
        // rotate between hosts only when more than one is configured
        if (list != null && list.size() > 1) {
            RoundRobinCycler roundRobinCycler = new RoundRobinCycler(list);
            arrayList.add(new HostRotationInterceptor(roundRobinCycler));
            // hostSelector stays null when there are zero or one hosts.
            this.hostSelector = roundRobinCycler;
        }
        this.httpClient = new HttpClient(a);
    }

    /**
     * Sets User-Agent, the encoded key as X-SW-Key and the node id as X-SW-ID, then continues the
     * chain.
     */
    public static final HttpResponse addHeaders(String userAgent, String apiKey, String nodeId, InterceptorChain chain) {
        try {
            RequestBuilder a = ((ChainImpl) chain).request.newBuilder();
            a.header("User-Agent", userAgent);
            a.header("X-SW-Key", KeyEncoder.encode(apiKey));
            a.header("X-SW-ID", nodeId);
            HttpRequest httpRequest = new HttpRequest(a);
            try {
                return ((ChainImpl) chain).proceed(httpRequest);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure further down the chain becomes an IOException with no message, after
                // its trace is printed.
                throw new IOException();
            }
        } catch (Throwable thrown) {
            // Passes the checked exception through unwrapped, although this method does not
            // declare it.
            throw rethrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
