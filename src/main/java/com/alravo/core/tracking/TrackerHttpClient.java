/*
 * Builds the OkHttp client used for tracker requests. It is derived from the shared
 * HttpClientProvider client, with retry on connection failure, a header interceptor, no proxy,
 * fixed timeouts, no idle connection reuse and HTTP/1.1 only. A round-robin host rotation
 * interceptor is added only for multiple hosts. The static addHeaders sets the agent, an encoded
 * key header and the node id on a request in an interceptor chain, then proceeds.
 */
package com.alravo.core.tracking;

import okhttp3.Response;
import okhttp3.Request;
import okhttp3.Protocol;
import okhttp3.OkHttpClient;
import okhttp3.Interceptor;
import okhttp3.ConnectionPool;
import com.alravo.core.utils.HostRotationInterceptor;
import com.alravo.core.utils.HttpClientProvider;
import com.alravo.core.utils.KeyEncoder;
import com.alravo.core.utils.RoundRobinCycler;

import java.io.IOException;
import java.net.Proxy;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.collections.CollectionsKt;
import unnamed.HeaderInterceptor;

public final class TrackerHttpClient {
    /**
     * Volatile so a shared instance written by one thread is seen by others.
     */
    public static volatile TrackerHttpClient instance;
    /**
     * Stays null unless more than one host is given.
     */
    public RoundRobinCycler hostSelector;
    public final OkHttpClient httpClient;

    public TrackerHttpClient(String userAgent, String apiKey, List hosts) {
        OkHttpClient.Builder builder = HttpClientProvider.instance.client.newBuilder();
        builder.retryOnConnectionFailure(true);
        HeaderInterceptor headerInterceptor = new HeaderInterceptor(userAgent, apiKey);
        List<Interceptor> interceptors = builder.interceptors();
        // Application interceptors run in the order added, so the header interceptor sees each
        // request before host rotation does.
        interceptors.add(headerInterceptor);
        // The route database is dropped only when the proxy changes, so routes cached for another
        // proxy are not reused.
        // Connects directly and ignores any system proxy.
        builder.proxy(Proxy.NO_PROXY);
        builder.readTimeout(30L, TimeUnit.SECONDS);
        builder.connectTimeout(20L, TimeUnit.SECONDS);
        // Zero idle connections with a one-second keep-alive means finished connections are not
        // kept for reuse.
        builder.connectionPool(new ConnectionPool(0, 1L, TimeUnit.SECONDS));
        builder.protocols(CollectionsKt.listOf(Protocol.HTTP_1_1));
        // rotate between hosts only when more than one is configured
        if (hosts != null && hosts.size() > 1) {
            RoundRobinCycler roundRobinCycler = new RoundRobinCycler(hosts);
            interceptors.add(new HostRotationInterceptor(roundRobinCycler));
            this.hostSelector = roundRobinCycler;
        }
        this.httpClient = builder.build();
    }

    public static final Response addHeaders(String userAgent, String apiKey, String nodeId, Interceptor.Chain chain) {
        try {
            Request.Builder a = chain.request().newBuilder();
            // header() replaces any existing value with the same name instead of adding a second
            // one.
            a.header("User-Agent", userAgent);
            a.header("X-SW-Key", KeyEncoder.encode(apiKey));
            a.header("X-SW-ID", nodeId);
            Request httpRequest = a.build();
            try {
                return chain.proceed(httpRequest);
            } catch (Exception e) {
                e.printStackTrace();
                throw new IOException();
            }
        } catch (Throwable thrown) {
            // rethrow never returns; the throw keyword is there only so the compiler accepts that
            // the method ends here.
            throw rethrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
