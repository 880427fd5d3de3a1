/*
 * Adds nothing to ContextInterceptor and only passes the context through, so both behave alike.
 */
package unnamed;

import android.content.Context;

/** The interceptor of the logout client (ActionCoroutine): the app's ContextInterceptor. */
public final class ClientInterceptor extends ContextInterceptor {
    public ClientInterceptor(Context context) {
        super(context);
    }
}
