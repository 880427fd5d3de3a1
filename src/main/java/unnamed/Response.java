package unnamed;

import java.io.Closeable;

import okhttp3.ResponseBody;

/** An OkHttp response with its status and body as fields, as the app's calls read them. */
public final class Response implements Closeable {
    public final okhttp3.Response response;
    public final int code;
    public final boolean isSuccessful;
    public final ResponseBody body;

    public Response(okhttp3.Response response) {
        this.response = response;
        this.code = response.code();
        this.isSuccessful = response.isSuccessful();
        this.body = response.body();
    }

    @Override
    public void close() {
        response.close();
    }
}
