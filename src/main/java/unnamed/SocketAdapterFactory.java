/*
 * matches picks the sockets this factory serves; create builds their adapter and may throw when a
 * needed method is absent.
 */
package unnamed;

import javax.net.ssl.SSLSocket;

/** OkHttp's DeferredSocketAdapter.Factory: tells a provider's sockets and makes their adapter. */
public interface SocketAdapterFactory {
    boolean matches(SSLSocket sslSocket);

    TlsSocketAdapter create(SSLSocket sslSocket) throws NoSuchMethodException;
}
