/*
 * Per-provider TLS hooks: isSupported says whether the provider is available, matches whether a
 * socket belongs to it, and the other two set up and read back ALPN.
 */
package unnamed;

import java.io.IOException;
import java.util.List;

import javax.net.ssl.SSLSocket;

/** OkHttp's platform SocketAdapter (TLS extensions of one provider's sockets), as SocketProviderDelegate calls it. */
public interface TlsSocketAdapter {
    boolean isSupported();

    boolean matches(SSLSocket sslSocket);

    /** The protocol chosen by ALPN, or null. */
    String getSelectedProtocol(SSLSocket sslSocket) throws NoSuchMethodException;

    /** Sets up SNI for hostname and the ALPN protocol list. */
    void configureProtocols(SSLSocket sslSocket, String hostname, List protocols)
            throws IOException, NoSuchMethodException;
}
