/*
 * TLS socket adapter that defers to a delegate created the first time a matching socket is seen.
 * The factory decides whether a socket matches and builds the delegate, which is then reused for
 * all later sockets. Until a delegate exists, getSelectedProtocol returns null and
 * configureProtocols does nothing for non-matching sockets.
 */
package unnamed;

import java.io.IOException;
import java.util.List;

import javax.net.ssl.SSLSocket;

public final class SocketProviderDelegate implements TlsSocketAdapter {

    public TlsSocketAdapter delegate;
    public final SocketAdapterFactory provider;

    public SocketProviderDelegate(SocketAdapterFactory provider) {
        this.provider = provider;
    }

    @Override
    public final boolean isSupported() {
        return true;
    }

    @Override
    public final boolean matches(SSLSocket sslSocket) {
        return provider.matches(sslSocket);
    }

    @Override
    public final String getSelectedProtocol(SSLSocket sslSocket) throws NoSuchMethodException {
        TlsSocketAdapter delegate = getDelegate(sslSocket);
        if (delegate != null) {
            return delegate.getSelectedProtocol(sslSocket);
        }
        return null;
    }

    @Override
    public final void configureProtocols(SSLSocket sslSocket, String hostname, List list)
            throws IOException, NoSuchMethodException {

        // Throws NullPointerException for a null protocol list before any delegate is created.
        list.getClass();
        TlsSocketAdapter delegate = getDelegate(sslSocket);
        if (delegate != null) {
            delegate.configureProtocols(sslSocket, hostname, list);
        }
    }

    // Creates the adapter lazily, once a matching socket is seen
    public final synchronized TlsSocketAdapter getDelegate(SSLSocket socket) throws NoSuchMethodException {
        // Synchronized so that concurrent matching sockets build just one delegate. Once set, the
        // delegate is returned even for sockets that do not match.
        if (delegate == null && provider.matches(socket)) {
            delegate = provider.create(socket);
        }
        return delegate;
    }
}
