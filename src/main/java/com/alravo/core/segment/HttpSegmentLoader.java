package com.alravo.core.segment;

import com.alravo.core.logger.LogConfig;
import com.alravo.core.logger.Logger;
import com.alravo.core.p2p.LoaderCallback;
import com.alravo.core.utils.HttpClientProvider;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import unnamed.HttpRequest;
import unnamed.RealHttpCall;
import unnamed.CoroutineUtils;
import unnamed.HeaderListBuilder;
import unnamed.RequestBuilder;
import unnamed.CachePolicy;
import unnamed.HttpCallFactory;
import unnamed.HttpClientBuilder;
import unnamed.HttpLoader;
import unnamed.HttpClient;
import unnamed.ValueHolder;

public abstract class HttpSegmentLoader {
    /**
     * Builds and enqueues a GET for the segment and returns the call so it can be cancelled.
     * Callbacks arrive later from the response handler.
     */
    public static final HttpLoader load(
            SegmentBase segment,
            Map<String, String> headers,
            LoaderCallback callback,
            HttpCallFactory okHttpClient,
            boolean streamEnabled,
            Long timeout) {
        String urlString = segment.getUrlString();
        long sn = segment.getSN();
        int level = segment.getLevel();
        String segId = segment.getSegId();

        String msg = "httploader load segment url: " + urlString;
        // Only the Range header is added to the log line.
        if (headers != null && headers.containsKey("Range")) {
            msg = msg + " range " + headers.get("Range");
        }
        if (LogConfig.isDebugEnabled()) {
            Logger.debug(msg);
        }

        long startTime = System.currentTimeMillis();

        // The response handler and the assembler share this holder. The handler stores the
        // SegmentBuffer in it and the assembler reads it.
        ValueHolder holder = new ValueHolder();

        SegmentBodyAssembler progressListener = new SegmentBodyAssembler(holder, callback, startTime, segment);

        HttpClient baseClient = (HttpClient) okHttpClient;
        // With no client given, the client from HttpClientProvider is used. Reaching this before
        // the provider is initialized throws.
        if (baseClient == null) {
            HttpClientProvider provider = HttpClientProvider.instance;
            if (provider == null) {
                CoroutineUtils.throwUninitializedPropertyAccessException("instance");
                throw null;
            }

            baseClient = provider.client;
        }

        HttpClient client = baseClient;

        HttpClientBuilder client2;

        client2 = client.newBuilder();

        // The timeout is in milliseconds and is set on a builder made from the base client. A null
        // timeout leaves the base client's setting as it is.
        if (timeout != null) {
            long timeoutMills = timeout;
            client2.timeout(timeoutMills, TimeUnit.MILLISECONDS);
        }

        client = new HttpClient(client2);
        RequestBuilder builder = new RequestBuilder();
        builder.url(urlString);
        ((HeaderListBuilder) builder.headers).removeAll("User-Agent");
        String cacheControl = new CachePolicy(false, true, -1, -1, false, false, false, -1, -1, false, false, false, null).toString();
        // An empty policy string removes Cache-Control instead of sending an empty header.
        if (cacheControl.length() == 0) {
            ((HeaderListBuilder) builder.headers).removeAll("Cache-Control");
        } else {
            builder.header("Cache-Control", cacheControl);
        }
        builder.method("GET", null);

        // Caller headers are added last, after the defaults above.
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        HttpRequest request = new HttpRequest(builder);

        RealHttpCall call = new RealHttpCall(client, request, false);

        call.enqueue(new SegmentResponseHandler(callback, segment, streamEnabled, holder, sn, level, segId, progressListener,startTime));
        return call;
    }
}
