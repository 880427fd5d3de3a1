package com.alravo.core.segment;

import com.alravo.core.p2p.LoaderCallback;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Ref.ObjectRef;

/**
 * HTTP callback for one segment request. With streaming on and a known positive length, the body
 * is streamed through ChunkingInputStream into a SegmentBuffer. Otherwise it is read whole.
 */
public final class SegmentResponseHandler implements Callback {
    public final LoaderCallback callback;
    public final SegmentBase base;
    public final boolean streamEnabled;
    public final ObjectRef holder;
    public final long sn;
    public final int level;
    public final String segId;
    public final SegmentBodyAssembler progressListener;
    public final long startTime;

    public SegmentResponseHandler(LoaderCallback callback, SegmentBase base, boolean streamEnabled,
                           ObjectRef holder,
                           long sn,
                           int level,
                           String segId,
                           SegmentBodyAssembler progressListener,
                           long startTime) {
        this.callback = callback;
        this.base = base;
        this.streamEnabled = streamEnabled;
        this.holder = holder;
        this.sn = sn;
        this.level = level;
        this.segId = segId;
        this.progressListener = progressListener;
        this.startTime = startTime;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A cancelled call reports nothing, so cancelling never triggers onFailure.
        if (call.isCanceled()) return;
        e.printStackTrace();
        callback.onFailure(base.getSegId(), 0, false);
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Falls back to the class-wide default content type. For other segment types the fallback
        // is empty.
        String defaultContentType = "";

        if (base instanceof DashSegment) {
            defaultContentType = DashSegment.defaultContentType;
        } else if (base instanceof HlsSegment) {
            defaultContentType = HlsSegment.defaultContentType;
        }

        String contentType = defaultContentType;

        try {
            // An error status is reported as a failure with its code, never taken as segment data.
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("HTTP status " + response.code());
            }
            String contentTypeParam = response.header("content-type");
            if (contentTypeParam != null) {
                contentType = contentTypeParam;
            }
            // This is reachable only when the static default was set to null.
            if (contentType == null) {
                contentType = "";
            }

            // rangeLength is the total after "/" in Content-Range, so "bytes 0-99/1000" gives
            // 1000. It stays 0 if the header is absent, does not split into exactly two parts or
            // gives the total as unknown ("*"). Any other non-numeric total makes parseLong throw,
            // and that is reported through the catch below.
            long rangeLength = 0;
            String rangeHeader = response.header("Content-Range");
            if (rangeHeader != null){
                List<String> rangeParts = StringsKt.split(rangeHeader, new String[]{"/"}, false, 0);
                if (rangeParts.size() == 2 && !rangeParts.get(1).equals("*")) {
                    rangeLength = Long.parseLong(rangeParts.get(1));
                }
            }

            ResponseBody responseBody = response.body();
            if (responseBody == null) {
                throw new Exception("response body is null");
            }
            long contentLength = responseBody.contentLength();

            // Called before any body bytes are read, in both branches.
            callback.onHeader(contentType, contentLength, rangeLength );

            // The buffer is sized from contentLength. An unknown (-1) or zero length therefore
            // falls back to a full read.
            if (streamEnabled && contentLength > 0 ) {
                // Stored before streaming starts so that SegmentBodyAssembler.update finds this
                // buffer and appends to it.
                holder.element = new SegmentBuffer(sn, level, segId, (int) contentLength);

                ChunkingInputStream chunkingInputStream = new ChunkingInputStream(responseBody.source().inputStream(), contentType, progressListener);

                // Streaming requires the callback to be a SegmentLoaderCallback. Any other type
                // throws here and ends in onFailure.
                SegmentLoaderCallback segmentCallback = (SegmentLoaderCallback) callback;
                segmentCallback.onResponseStream(chunkingInputStream, contentType, contentLength, (SegmentBuffer) holder.element);

            } else {
                byte[] segmentRaw = responseBody.bytes();

                responseBody.close();

                // The body is already read and closed. It is delivered only if the call was not
                // cancelled in the meantime, with duration measured from when the load started.
                if (!call.isCanceled()) {
                    callback.onResponse(segmentRaw, contentType, System.currentTimeMillis() - startTime);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            response.close();
            // Failures after a response carry the HTTP status code. Transport failures report 0.
            callback.onFailure(base.getSegId(), response.code(), false);
        }
    }
}
