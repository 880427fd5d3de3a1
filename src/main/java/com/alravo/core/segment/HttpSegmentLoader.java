/*
 * Starts an asynchronous HTTP GET for one segment and returns the OkHttp call so the caller can
 * cancel it. It uses the given client or a shared one, optionally adds a whole-call timeout, and
 * asks for no-store caching. The response goes to a SegmentResponseHandler, which shares an empty
 * holder and a SegmentBodyAssembler with this method. Streamed chunks and the final body therefore
 * reach the same LoaderCallback.
 */
package com.alravo.core.segment;

import com.alravo.core.logger.LogConfig;
import com.alravo.core.logger.Logger;
import com.alravo.core.p2p.LoaderCallback;
import com.alravo.core.utils.HttpClientProvider;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;

public abstract class HttpSegmentLoader {
    public static final Call load(
            SegmentBase segment,
            Map<String, String> headers,
            LoaderCallback callback,
            Call.Factory okHttpClient,
            boolean streamEnabled,
            Long timeout) {
        String urlString = segment.getUrlString();
        long sn = segment.getSN();
        int level = segment.getLevel();
        String segId = segment.getSegId();

        String msg = "httploader load segment url: " + urlString;
        if (headers != null && headers.containsKey("Range")) {
            msg = msg + " range " + headers.get("Range");
        }
        if (LogConfig.isDebugEnabled()) {
            Logger.debug(msg);
        }

        long startTime = System.currentTimeMillis();

        // Starts empty. The response handler later stores the SegmentBuffer here and the assembler
        // reads it, so both see the same buffer.
        ObjectRef holder = new ObjectRef();

        SegmentBodyAssembler progressListener = new SegmentBodyAssembler(holder, callback, startTime, segment);

        // The factory is cast to OkHttpClient, so another Call.Factory type fails here. A null
        // falls back to the provider's shared client, and a missing provider instance throws.
        OkHttpClient baseClient = (OkHttpClient) okHttpClient;
        if (baseClient == null) {
            HttpClientProvider provider = HttpClientProvider.instance;
            if (provider == null) {
                Intrinsics.throwUninitializedPropertyAccessException("instance");
            }

            baseClient = provider.client;
        }

        OkHttpClient client = baseClient;

        OkHttpClient.Builder clientBuilder;

        clientBuilder = client.newBuilder();

        if (timeout != null) {
            long timeoutMillis = timeout;
            // The millisecond timeout goes onto a copy built from the base client, so the shared
            // client is left unchanged. With null, the base client's own call timeout carries
            // over.
            clientBuilder.callTimeout(timeoutMillis, TimeUnit.MILLISECONDS);
        }

        client = clientBuilder.build();
        Request.Builder builder = new Request.Builder();
        builder.url(urlString);
        builder.removeHeader("User-Agent");
        String cacheControl = new CacheControl.Builder().noStore().build().toString();
        if (cacheControl.length() == 0) {
            builder.removeHeader("Cache-Control");
        } else {
            builder.header("Cache-Control", cacheControl);
        }
        builder.method("GET", null);

        // Caller headers are added after the defaults with addHeader, which appends rather than
        // replaces; a Range entry here limits the request to part of the resource.
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        Request request = builder.build();

        Call call = client.newCall(request);

        call.enqueue(new SegmentResponseHandler(callback, segment, streamEnabled, holder, sn, level, segId, progressListener,startTime));
        return call;
    }
}
