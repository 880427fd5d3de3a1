/*
 * Holds mutable WebSocket connection settings. The constructor fixes only the context and seeds
 * defaults, leaving client and url null until they are assigned.
 */
package com.alravo.core.utils.WsManager;

import android.content.Context;

import java.util.List;

import kotlin.collections.CollectionsKt;
import okhttp3.OkHttpClient;

public final class WsConfig {

    public WsConfig(Context context) {
        super();

        this.context = context;
        this.timeout = 30000;
        this.backoffFactor = 1.5;
        // Starts as an empty list, not null.
        this.headers = CollectionsKt.emptyList();
    }

    public final Context context;
    public int timeout;
    public double backoffFactor;
    public OkHttpClient client;
    public String url;
    public List headers;
}
