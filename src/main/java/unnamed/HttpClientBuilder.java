package unnamed;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Dns;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * OkHttp's client builder under the names the app's own calls use (ActionCoroutine's logout,
 * ApkDownloadTask's download); HttpClient(builder) builds the client.
 */
public final class HttpClientBuilder {
    public final OkHttpClient.Builder builder = new OkHttpClient.Builder();
    public final List<Interceptor> interceptors = builder.interceptors();

    public void configure(Dns dns) {
        builder.dns(dns);
    }

    public void connectTimeout(long timeout, TimeUnit unit) {
        builder.connectTimeout(timeout, unit);
    }

    public void readTimeout(long timeout, TimeUnit unit) {
        builder.readTimeout(timeout, unit);
    }

    public void writeTimeout(long timeout, TimeUnit unit) {
        builder.writeTimeout(timeout, unit);
    }

    public void setConnectTimeout(long timeout, TimeUnit unit) {
        builder.connectTimeout(timeout, unit);
    }

    public void setReadTimeout(long timeout, TimeUnit unit) {
        builder.readTimeout(timeout, unit);
    }

    public void setCallTimeout(long timeout, TimeUnit unit) {
        builder.callTimeout(timeout, unit);
    }

    /** Sends userAgent as the User-Agent of every request. */
    public void setUserAgent(String userAgent) {
        builder.addInterceptor(chain -> proceedWithAgent(chain, userAgent));
    }

    private static okhttp3.Response proceedWithAgent(Interceptor.Chain chain, String userAgent) throws IOException {
        return chain.proceed(chain.request().newBuilder().header("User-Agent", userAgent).build());
    }
}
