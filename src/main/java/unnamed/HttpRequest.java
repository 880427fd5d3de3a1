package unnamed;

import okhttp3.Request;

/** An OkHttp request built from a Request.Builder, for RealHttpCall. */
public final class HttpRequest {
    public final Request request;

    public HttpRequest(Request.Builder builder) {
        this.request = builder.build();
    }
}
