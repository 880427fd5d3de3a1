/*
 * Starts app-wide services when the process starts. onCreate turns on Sentry error reporting only
 * when the configured DSN is not blank, builds the lazy OkHttpClient, and creates or reuses the
 * one P2pManager kept in P2pManager.INSTANCE, storing it in p2pManager. The memory callbacks rely
 * on that manager and on MediaCache, so they need onCreate to have run first; they ignore any
 * failure so that a memory callback never crashes the process.
 */
package com.obnolor.web;

import android.app.Application;

import io.sentry.android.core.SentryAndroid;

import java.util.Objects;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import okhttp3.OkHttpClient;

import unnamed.InstanceLock;
import unnamed.LazyInit;
import unnamed.MediaCache;
import unnamed.P2pManager;
import unnamed.SentryOptionsConfigurator;

public final class ObnoLorApplication extends Application {
    public final Lazy httpClientLazy = LazyKt.lazy(new LazyInit(9, this));
    public P2pManager p2pManager;

    // Throws if onCreate has not set the manager yet.
    public final P2pManager getP2pManager() {
        P2pManager manager = this.p2pManager;
        if (manager != null) {
            return manager;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("p2pManager");
            throw null;
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        String sentryDsn = SentryOptionsConfigurator.dsn();

        if (!StringsKt.isBlank(sentryDsn)) {
            SentryAndroid.init(this, new SentryOptionsConfigurator());
        }

        InstanceLock lock = P2pManager.Companion;
        OkHttpClient httpClient = (OkHttpClient) this.httpClientLazy.getValue();

        P2pManager instance = P2pManager.INSTANCE;
        // This is double-checked creation. The unlocked read skips the lock once INSTANCE is set,
        // and the second read inside the lock stops two callers from each building a manager.
        if (instance == null) {
            synchronized (lock) {
                instance = P2pManager.INSTANCE;
                if (instance == null) {
                    instance = new P2pManager(Objects.requireNonNull(getApplicationContext()), httpClient);
                    P2pManager.INSTANCE = instance;
                }
            }
        }
        this.p2pManager = instance;
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();

        // If onCreate has not finished, getP2pManager throws, and that failure is ignored here
        // along with any failure from releaseMemory.
        try {
            this.getP2pManager().releaseMemory();
        } catch (Throwable ignored) {
        }

        System.gc();
    }

    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);

        P2pManager manager;
        // At level 15 and above, manager memory is released, the media cache is halved and a GC is
        // requested. Levels 10 to 14 only release manager memory, and levels below 10 do nothing.
        if (level >= 15) {
            try {
                manager = this.getP2pManager();
                manager.releaseMemory();
            } catch (Throwable ignored) {
            }

            try {
                MediaCache cache = MediaCache.factory.create(this, (OkHttpClient) this.httpClientLazy.getValue());
                synchronized (cache.lock) {
                    // The target is half the current size, so a currentSize of 800 becomes 400.
                    // The trim runs under cache.lock, so other holders of that lock cannot change
                    // the size between the read and the trim.
                    cache.trim(cache.currentSize / 2L);
                }
            } catch (Throwable ignored) {
            }

            System.gc();
        } else if (level >= 10) {
            try {
                manager = this.getP2pManager();
                manager.releaseMemory();
            } catch (Throwable ignored) {
            }
        }
    }

    static {
        ZERO_VALUE = 0;
    }

    public static final int ZERO_VALUE;
}
