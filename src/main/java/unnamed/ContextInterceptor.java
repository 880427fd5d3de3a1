/*
 * OkHttp interceptor that keeps the context for subclasses such as ClientInterceptor. It returns
 * the response of the next link in the chain.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * The app's interceptor on the sync client, built with the app's context. Which headers it added
 * is not in the tree, so it hands each request on unchanged.
 */
public class ContextInterceptor implements Interceptor {
    public final Context context;

    public ContextInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
