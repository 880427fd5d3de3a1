package com.galvilor.libdc;

/**
 * Proxy server settings.
 */
public final class ProxyServer {
    /**
     * Type of proxy server.
     */
    final ProxyServerType mType;
    /**
     * Proxy server hostname.
     */
    final String mHostname;
    /**
     * Proxy server port.
     */
    final short mPort;
    /**
     * Username.
     */
    final String mUsername;
    /**
     * Password.
     */
    final String mPassword;

    /**
     * Value object describing a proxy server.
     *
     * @param type     Type of proxy to be created.
     * @param hostname Host name of proxy server.
     * @param port     Port of proxy server.
     * @param username Username for authentication.
     * @param password Password for authentication.
     */
    public ProxyServer(ProxyServerType type, String hostname, short port, String username, String password) {
        // Values are stored as given with no checks on hostname, credentials or port.
        mType = type;
        mHostname = hostname;
        // The port is a signed short, so a port above 32767 reads back negative: 40000 is kept as
        // -25536.
        mPort = port;
        mUsername = username;
        mPassword = password;
    }

    public String getHostname() {
        return mHostname;
    }

    public String getPassword() {
        return mPassword;
    }

    public short getPort() {
        return mPort;
    }

    public ProxyServerType getType() {
        return mType;
    }

    public String getUsername() {
        return mUsername;
    }

    @Override
    public String toString() {
        // Fields print in declaration order, and null strings print as the text null.
        StringBuilder logMsg = new StringBuilder();
        logMsg.append("ProxyServer").append("{");
        logMsg.append("mType").append("=").append(mType).append(",");
        logMsg.append("mHostname").append("=").append(mHostname).append(",");
        logMsg.append("mPort").append("=").append(mPort).append(",");
        logMsg.append("mUsername").append("=").append(mUsername).append(",");
        logMsg.append("mPassword").append("=").append(mPassword == null ? null : "***");
        logMsg.append("}");
        return logMsg.toString();
    }
}
