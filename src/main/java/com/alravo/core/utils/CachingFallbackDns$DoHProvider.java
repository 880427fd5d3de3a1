/*
 * Each provider carries a JSON-API URL and a wire-format URL; the getters look up the system
 * property on every call, so a property such as p2p.doh.GOOGLE.wire set at runtime takes effect on
 * the next call. The Cloudflare defaults use one URL for both.
 */
package com.alravo.core.utils;

/**
 * Public DNS-over-HTTPS providers. Each URL is a setting: the system property
 * "p2p.doh.NAME.json" or "p2p.doh.NAME.wire" replaces the default.
 */
public enum CachingFallbackDns$DoHProvider {
    CLOUDFLARE("https://cloudflare-dns.com/dns-query", "https://cloudflare-dns.com/dns-query"),
    GOOGLE("https://dns.google/resolve", "https://dns.google/dns-query");

    private final String jsonUrl;
    private final String wireUrl;

    CachingFallbackDns$DoHProvider(String jsonUrl, String wireUrl) {
        this.jsonUrl = jsonUrl;
        this.wireUrl = wireUrl;
    }

    public String getJsonUrl() {
        return System.getProperty("p2p.doh." + name() + ".json", jsonUrl);
    }

    public String getWireUrl() {
        return System.getProperty("p2p.doh." + name() + ".wire", wireUrl);
    }
}
