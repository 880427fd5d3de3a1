/*
 * Builds, on each invoke, the value its kind names: kinds 2 and 3 wrap an existing client in a
 * media3 OkHttpDataSource.Factory, and any other kind builds a new client. A fresh object comes
 * from every call, so callers wanting one instance must keep it.
 */
package unnamed;

import androidx.media3.datasource.okhttp.OkHttpDataSource;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function0;
import okhttp3.OkHttpClient;

/**
 * Lazy values by kind: 2 the live player's data source (its wrapper's client), 3 the VOD
 * player's data source (its holder's client), 9 the app-wide HTTP client.
 */
public final class LazyInit implements Function0<Object> {
    private final int kind;
    private final Object owner;

    public LazyInit(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 2:
                // owner must match its kind, a PlayerWrapper for 2 and an ExoPlayerHolder for 3;
                // otherwise the cast throws ClassCastException.
                return new OkHttpDataSource.Factory(((PlayerWrapper) owner).getHttpClient());
            case 3:
                return new OkHttpDataSource.Factory(((ExoPlayerHolder) owner).httpClient);
            default:
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.dns(HttpConstants.DEFAULT);
                builder.connectTimeout(15L, TimeUnit.SECONDS);
                builder.readTimeout(30L, TimeUnit.SECONDS);
                return builder.build();
        }
    }
}
