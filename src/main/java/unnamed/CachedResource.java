/*
 * Keeps an image's bytes and MIME type together; the array is stored as given, not copied.
 */
package unnamed;

/** An image fetched for the page: its bytes and MIME type. */
public final class CachedResource {
    public final byte[] data;
    public final String mimeType;

    public CachedResource(byte[] data, String mimeType) {
        this.data = data;
        this.mimeType = mimeType;
    }
}
