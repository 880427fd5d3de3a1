/*
 * Serializable record of one segment, filled in through setters after construction. The identity
 * fields are final, while headers, body, content type, status, length and the disk flag are set
 * later. getHash computes the hash lazily from the body and caches it. Expiry is measured from the
 * creation timestamp, not from when the body arrived. Deserialization restores the saved
 * timestamp, so a segment read back from disk keeps its original age.
 */
package com.alravo.core.segment;

import com.alravo.core.p2p.DataChannelPieceMsgExt;
import com.alravo.core.utils.DataHasher;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * One media segment: its identity (sn, segId, level, URL), the request headers, and once loaded
 * its body, content type and hash. Stored whole in the disk cache, so the stream and the piece
 * extension, which are not serializable, are transient.
 */
public class SegmentBase implements Serializable {
    private static final long serialVersionUID = 1L;

    private final long sn;
    private final String segId;
    private final int level;
    private final String urlString;
    /**
     * Being transient, ext is null after deserialization, because the constructor does not run
     * then.
     */
    private final transient DataChannelPieceMsgExt ext;
    private final long timestamp = System.currentTimeMillis();
    private Map<String, String> headers;
    private byte[] buffer;
    private String contentType;
    private String hash;
    private boolean fromDisk;
    private int statusCode;
    private long contentLength;
    /**
     * Not serialized, so a segment read back from disk has no stream.
     */
    private transient InputStream stream;

    public SegmentBase(long sn, String segId, int level, String urlString, DataChannelPieceMsgExt ext) {
        this.sn = sn;
        this.segId = segId;
        this.level = level;
        this.urlString = urlString;
        this.ext = ext;
    }

    /** Bit 16 of mask leaves ext out, as Kotlin's default-arguments constructor does. */
    public SegmentBase(long sn, String segId, int level, String urlString, DataChannelPieceMsgExt ext,
                       int mask, DefaultConstructorMarker marker) {
        // For example, a mask of 16 passes null for ext whatever value was given. Other bits have
        // no effect here.
        this(sn, segId, level, urlString, (mask & 16) != 0 ? null : ext);
    }

    public long getSN() { return sn; }

    public String getSegId() { return segId; }

    public int getLevel() { return level; }

    public String getUrlString() { return urlString; }

    public DataChannelPieceMsgExt getExt() { return ext; }

    public long getTimestamp() { return timestamp; }

    public Map<String, String> getHeaders() { return headers; }

    public void setHeaders(Map<String, String> headers) { this.headers = headers; }

    public byte[] getBuffer() { return buffer; }

    public void setBuffer(byte[] buffer) { this.buffer = buffer; }

    /**
     * Returns 0 both when there is no body and when the body is empty.
     */
    public int getBufLength() { return buffer == null ? 0 : buffer.length; }

    public String getContentType() { return contentType; }

    public void setContentType(String contentType) { this.contentType = contentType; }

    /** The content hash peers check a segment against, worked out from the buffer when first asked. */
    public String getHash() {
        // The hash is computed once. A later setBuffer does not reset it, so an earlier hash wins.
        if (hash == null && buffer != null) {
            hash = DataHasher.hash(buffer);
        }
        return hash;
    }

    public void setHash(String hash) { this.hash = hash; }

    public boolean getFromDisk() { return fromDisk; }

    public void setFromDisk(boolean fromDisk) { this.fromDisk = fromDisk; }

    public int getStatusCode() { return statusCode; }

    public void setStatusCode(int statusCode) { this.statusCode = statusCode; }

    public long getContentLength() { return contentLength; }

    public void setContentLength(long contentLength) { this.contentLength = contentLength; }

    public InputStream getStream() { return stream; }

    public void setStream(InputStream stream) { this.stream = stream; }

    @Override
    public String toString() {
        // Only identity fields are printed. Body and headers are left out.
        return "SegmentBase{SN=" + sn + ", segId='" + segId + "', level=" + level + "}";
    }

    /** How long a live segment may be handed to peers after it was loaded. */
    public static final long EXPIRE_MS = 180_000L;

    public boolean isExpired() {
        // The comparison is strict, so a segment exactly 180,000 ms old is not yet expired, and
        // one 180,001 ms old is.
        return System.currentTimeMillis() - timestamp > EXPIRE_MS;
    }
}
