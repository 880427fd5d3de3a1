/*
 * Value type for one ICE server entry, with equality, hashing and a text form that cover all five
 * fields. The only constructor takes just the url, so two instances differ only by url and every
 * other field holds the same fixed value.
 */
package com.alravo.core.p2p;

import kotlin.jvm.internal.Intrinsics;

public final class IceServerConfig {
    public final String url;
    public final String hostname;
    /**
     * Boxed Short, so equals and hashCode go through Short's own methods; a port of 0 hashes to 0.
     */
    public final Short port;
    public final String username;
    public final String password;

    /**
     * Only url comes from the argument; hostname, username and password stay null, and port is a
     * boxed zero rather than null.
     */
    public IceServerConfig(String url) {
        this.url = url;
        this.hostname = null;
        this.port = (short) 0;
        this.username = null;
        this.password = null;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof IceServerConfig)) return false;
        IceServerConfig that = (IceServerConfig) other;
        // Intrinsics.areEqual treats two nulls as equal and otherwise calls equals, so a null url
        // matches only another null url.
        if (!Intrinsics.areEqual(url, that.url)) return false;

        if (!Intrinsics.areEqual(hostname, that.hostname)) return false;

        if (!Intrinsics.areEqual(port, that.port)) return false;

        if (!Intrinsics.areEqual(username, that.username)) return false;

        if (!Intrinsics.areEqual(password, that.password)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // A null field adds 0, so nulls hash the same way equals treats them. With only url set
        // and port 0, the result is url.hashCode() * 31^4.
        int result = url == null ? 0 : url.hashCode();
        result = 31 * result + (hostname == null ? 0 : hostname.hashCode());
        result = 31 * result + (port == null ? 0 : port.hashCode());
        result = 31 * result + (username == null ? 0 : username.hashCode());
        result = 31 * result + (password == null ? 0 : password.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Null fields appear as the word null through string concatenation, and the port appears
        // as 0.
        return "IceServer(url=" + url + ", hostname=" + hostname + ", port=" + port + ", username=" + username + ", password=" + password + ")";
    }
}
