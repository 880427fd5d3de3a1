package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Trace;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Surface;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.media3.ui.PlayerView;

import com.alravo.sdk.AbsProxy;

import io.sentry.Sentry;
import io.sentry.SentryEvent;
import io.sentry.SentryLevel;
import io.sentry.protocol.Message;

import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs one of many small tasks, chosen by kind. The type of target must match what that kind's
 * branch casts it to, or run() throws ClassCastException. Any kind outside 0 to 28 goes to the
 * default branch.
 */
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;

    /**
     * The int argument is ignored. This constructor always builds a kind 17 task that targets the
     * owner.
     */
    public DispatchRunnable(PlaybackOwner playbackOwner, int i) {
        this.kind = 17;
        this.target = playbackOwner;
    }

    public DispatchRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Only the message is kept as target. The owner argument is not stored.
     */
    public DispatchRunnable(PlaybackOwner playbackOwner, HandlerMessage handlerMessage) {
        this.kind = 18;
        this.target = handlerMessage;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                AbsProxy.b((AbsProxy) this.target);
                return;
            case 1:
                final Activity activity = (Activity) this.target;
                // A finishing activity is never recreated.
                if (activity.isFinishing()) {
                    return;
                }
                Handler handler = RecreateCompat.handler;
                final Method method = RecreateCompat.method;
                int sdkInt = Build.VERSION.SDK_INT;
                // From API 28 on, the platform recreate() is used directly and no reflection is
                // attempted.
                if (sdkInt >= 28) {
                    activity.recreate();
                    return;
                }
                // On API 26 and 27, the reflective path needs the looked-up method. Without it,
                // control falls to the plain recreate() at the end.
                if ((sdkInt != 27 && sdkInt != 26) || method != null) {
                    if (RecreateCompat.secondaryField != null || RecreateCompat.primaryField != null) {
                        try {
                            final Object token = RecreateCompat.tokenField.get(activity);
                            // If the token or the thread object is null, nothing is registered and
                            // the plain recreate() below runs.
                            if (token != null) {
                                final Object activityThread = RecreateCompat.instanceField.get(activity);
                                if (activityThread != null) {
                                    final Application application = activity.getApplication();
                                    final RecreateCallback recreateCallback = new RecreateCallback(activity);
                                    application.registerActivityLifecycleCallbacks(recreateCallback);
                                    // The callback is registered and step 2 is posted before the
                                    // relaunch, so both are in place when the activity is rebuilt.
                                    handler.post(new StepRunnable(recreateCallback, 2, token));
                                    final boolean relaunch = sdkInt == 27 || sdkInt == 26;
                                    try {
                                        if (relaunch) {
                                            // API 26 and 27 relaunch through the reflected method
                                            // with nine fixed arguments. Other levels call
                                            // recreate() here.
                                            method.invoke(activityThread, token, null, null, 0, Boolean.FALSE, null, null, Boolean.FALSE, Boolean.FALSE);
                                            return;
                                        } else {
                                            activity.recreate();
                                            return;
                                        }
                                    } finally {
                                        // This cleanup post runs whether the relaunch returns or
                                        // throws.
                                        handler.post(new StepRunnable(
                                            application,
                                            3,
                                            recreateCallback
                                        ));
                                    }
                                }
                            }
                        } catch (Throwable ignored) {
                        }
                    }
                }
                // This is the fallback for every path above that did not return, including a
                // reflection failure that was swallowed.
                activity.recreate();
                return;
            case 2:
                CountdownTask countdownTask = (CountdownTask) this.target;
                // The decrement and the check share the lock, so two runs cannot both see the same
                // count.
                synchronized (countdownTask.lock) {
                    if (!countdownTask.cancelled) {
                        long remaining = countdownTask.remaining - 1;
                        countdownTask.remaining = remaining;
                        // Reaching exactly zero completes the task. A run that takes the count
                        // below zero fails it. For example, 1 becomes 0 and completes, then a
                        // further run makes it -1 and fails.
                        if (remaining <= 0) {
                            if (remaining < 0) {
                                countdownTask.fail(new IllegalStateException());
                            } else {
                                countdownTask.complete();
                            }
                        }
                    }
                }
                return;
            case 3:
                ReceiverTask receiverTask = (ReceiverTask) this.target;
                ((Context) receiverTask.context).unregisterReceiver((ReceiverCallback) receiverTask.receiver);
                return;
            case 4:
                ReceiverCallback receiverCallback = (ReceiverCallback) this.target;
                // The state is applied only while connected. Otherwise this run does nothing.
                if (receiverCallback.state.connected) {
                    receiverCallback.owner.player.applyState(3, false);
                    return;
                }
                return;
            case 5:
                ((ActionRunner) this.target).process();
                return;
            case 6:
                ThreadGuard threadGuard = (ThreadGuard) this.target;
                // The event is sent only when running on the guard's own thread. On any other
                // thread this is a no-op.
                if (Thread.currentThread() == threadGuard.thread) {
                    threadGuard.sendEvent(-1, new EventAction(11));
                }
                return;
            case 7:
                ((OptionsMenuHost) this.target).invalidateOptionsMenu();
                return;
            case 8:
                PendingRunnable pendingRunnable = (PendingRunnable) this.target;
                Runnable pending = pendingRunnable.runnable;
                if (pending != null) {
                    // The field is cleared only after the runnable returns. If it throws, it stays
                    // set and a later run calls it again.
                    pending.run();
                    pendingRunnable.runnable = null;
                    return;
                }
                return;
            case 9:
                Dispatcher.dispatch((Dispatcher) this.target);
                return;
            case 10:
                EventDispatcher eventDispatcher = (EventDispatcher) this.target;
                eventDispatcher.notifyListeners(eventDispatcher.currentEventTime(), 1028, new ListenerEvent(10));
                eventDispatcher.flusher.flush();
                return;
            case 11:
                PeriodicReporter periodicReporter = (PeriodicReporter) this.target;
                // The flush waits until at least 300000 ms (5 minutes) have accumulated, then the
                // counter restarts from zero.
                if (periodicReporter.idleMs >= 300000L) {
                    periodicReporter.sink.flush();
                    periodicReporter.idleMs = 0L;
                    return;
                }
                return;
            case 12:
                ((Toggle) this.target).setEnabled(false);
                return;
            case 13:
                ((TaskRunner) this.target).execute();
                return;
            case 14:
                ((ControllerHolder) this.target).helper.drainPending();
                return;
            case 15:
                PlayerWrapper playerWrapper = (PlayerWrapper) this.target;
                // Reports at most while not yet loaded, and only in playback state 3, which the
                // message calls STATE_READY.
                if (playerWrapper.loaded) {
                    return;
                }
                PlaybackEngine playbackEngine = playerWrapper.player;
                if (playbackEngine.getPlaybackState() != 3) {
                    return;
                }
                try {
                    // The thread check is repeated before each engine field is read.
                    playbackEngine.ensurePlaybackThread();
                    TrackFormat format = playbackEngine.videoFormat;
                    playbackEngine.ensurePlaybackThread();
                    DecoderStats decoderStats = playbackEngine.videoDecoderCounters;
                    int renderedFrames = decoderStats != null ? decoderStats.renderedOutputBufferCount : 0;
                    MediaEntry mediaItem = playbackEngine.getCurrentMediaItem();
                    // "?" is used when the item, its configuration or its URI is missing.
                    String streamUrl = String.valueOf((mediaItem == null || mediaItem.localConfiguration == null || mediaItem.localConfiguration.uri == null) ? "?" : mediaItem.localConfiguration.uri);
                    SentryEvent sentryEvent = new SentryEvent();
                    Message message = new Message();
                    message.setFormatted("LiveTV black video: STATE_READY " + playerWrapper.seekIncrementMs + "ms, 0 frames");
                    sentryEvent.setMessage(message);
                    sentryEvent.setLevel(SentryLevel.WARNING);
                    // A null format or field reports "unknown", or 0 for numbers, so the event is
                    // always sent complete.
                    sentryEvent.setTag("video_mime", (format == null || format.sampleMimeType == null) ? "unknown" : format.sampleMimeType);
                    sentryEvent.setTag("video_codec", (format == null || format.codecs == null) ? "unknown" : format.codecs);
                    sentryEvent.setTag("rendered_frames", String.valueOf(renderedFrames));
                    sentryEvent.setExtra("video_width", format != null ? format.width : 0);
                    sentryEvent.setExtra("video_height", format != null ? format.height : 0);
                    sentryEvent.setExtra("video_frame_rate", format != null ? format.frameRate : 0.0f);
                    sentryEvent.setExtra("video_bitrate", format != null ? format.bitrate : 0);
                    sentryEvent.setExtra("stream_url", streamUrl);
                    sentryEvent.setExtra("device_model", Build.MODEL);
                    sentryEvent.setExtra("device_manufacturer", Build.MANUFACTURER);
                    sentryEvent.setExtra("android_release", Build.VERSION.RELEASE);
                    Sentry.captureEvent(sentryEvent);
                    return;
                } catch (Throwable ignored) {
                    return;
                }
            case 16:
                final PlaybackEngine engine = (PlaybackEngine) this.target;
                AudioSessionId audioSessionId = engine.audioSessionIdState;
                Context engineContext = engine.context;
                String constantValue = StringConstants.value;
                int sessionId = PlatformUtil.getAudioManager(engineContext).generateAudioSessionId();
                // A result of -1 is stored as session id 0.
                if (sessionId == -1) {
                    sessionId = 0;
                }
                audioSessionId.getClass();
                Looper looper = Looper.myLooper();
                Object currentSessionId;
                // The current id is read from the copy that belongs to the calling thread.
                // checkState fails when this runs on neither the application looper nor the
                // playback looper.
                if (looper == ((LooperHandler) audioSessionId.applicationHandler).handler.getLooper()) {
                    currentSessionId = audioSessionId.appSessionId;
                } else {
                    CompatImpl.checkState(looper == ((LooperHandler) audioSessionId.playbackHandler).handler.getLooper());
                    currentSessionId = audioSessionId.pendingSessionId;
                }
                // An update is sent only when the id actually changed.
                if (((Integer) currentSessionId).intValue() != sessionId) {
                    final Integer sessionIdValue = Integer.valueOf(sessionId);
                    audioSessionId.pendingSessionId = sessionIdValue;
                    SessionIdUpdate sessionIdUpdate = new SessionIdUpdate(audioSessionId, sessionIdValue, 0);
                    LooperHandler appHandler = (LooperHandler) audioSessionId.applicationHandler;
                    // Only post while the application thread is still running.
                    if (appHandler.handler.getLooper().getThread().isAlive()) {
                        appHandler.post(sessionIdUpdate);
                    }
                    // Both renderer targets, 1 and 2, receive the new id under message type 10.
                    engine.sendRendererMessage(1, 10, sessionId);
                    engine.sendRendererMessage(2, 10, sessionId);
                    return;
                }
                return;
            case 17:
                EventDispatcher ownerDispatcher = ((PlaybackOwner) this.target).dispatcher;
                ownerDispatcher.notifyListeners(ownerDispatcher.currentEventTime(), 1034, new ListenerNotification(22));
                return;
            case 18:
                HandlerMessage handlerMessage = (HandlerMessage) this.target;
                try {
                    // Acquiring and releasing the monitor waits until any thread holding it lets
                    // go before delivery.
                    synchronized (handlerMessage) {
                    }
                    try {
                        handlerMessage.handler.handleMessage(handlerMessage.arg1, handlerMessage.arg2);
                        return;
                    } finally {
                        // The message is released even when the handler throws.
                        handlerMessage.release(true);
                    }
                } catch (PlayerMessageException ex) {
                    // The checked exception is logged, then rethrown unchecked.
                    AppLog.error("Unexpected error delivering message on external thread.", ex);
                    throw new RuntimeException(ex);
                }
            case 19:
                final FontLoader fontLoader = (FontLoader) this.target;
                synchronized (fontLoader.lock) {
                    // A cleared callback means nobody is waiting, so the fetch is skipped.
                    if (fontLoader.callback == null) {
                        return;
                    }
                }
                try {
                    final FontFetchResult fontFetchResult = fontLoader.fetchFonts();
                    int resultCode = fontFetchResult.resultCode;
                    if (resultCode == 2) {
                        synchronized (fontLoader.lock) {
                        }
                    }
                    // Any non-zero result goes to the failure path below, which reports it through
                    // onFailed.
                    if (resultCode != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }
                    EmojiCompatResult emojiCompatResult;
                    try {
                        int traceTag = TraceHelper.tag;
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        FontHelper fontHelper = fontLoader.config;
                        Context fontContext = fontLoader.context;
                        fontHelper.getClass();
                        FontFetchResult[] fonts = new FontFetchResult[]{fontFetchResult};
                        CompatImpl typefaceImpl = TypefaceSupport.impl;
                        PlatformUtil.beginSection("TypefaceCompat.createFromFontInfo");
                        Typeface typeface;
                        try {
                            typeface = TypefaceSupport.impl.createFromFontInfo(fontContext, fonts, 0);
                        } finally {
                            Trace.endSection();
                        }
                        MappedByteBuffer mappedBuffer = FileMapper.mmap(fontLoader.context, fontFetchResult.uri);
                        if (mappedBuffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            emojiCompatResult = new EmojiCompatResult(typeface, MetadataParser.parse(mappedBuffer));
                        } catch (Throwable metadataError) {
                            int metadataTraceTag = TraceHelper.tag;
                            Trace.endSection();
                            throw metadataError;
                        }
                        Trace.endSection();
                    } catch (Throwable buildError) {
                        int buildTraceTag = TraceHelper.tag;
                        Trace.endSection();
                        throw buildError;
                    }
                    Trace.endSection();
                    synchronized (fontLoader.lock) {
                        LoadCallback loadCallback = fontLoader.callback;
                        if (loadCallback != null) {
                            // Callbacks run under the lock, so the callback cannot be cleared
                            // while it is being delivered. An exception thrown by onLoaded also
                            // reaches the failure path.
                            loadCallback.onLoaded(emojiCompatResult);
                        }
                    }
                    fontLoader.finishLoad();
                    return;
                } catch (Throwable loadError) {
                    synchronized (fontLoader.lock) {
                        LoadCallback failCallback = fontLoader.callback;
                        if (failCallback != null) {
                            failCallback.onFailed(loadError);
                        }
                    }
                    // finishLoad runs after success and after failure alike.
                    fontLoader.finishLoad();
                    return;
                }
            case 20:
                ((Releasable) this.target).release();
                return;
            case 21:
                NetworkRegionTask networkRegionTask = (NetworkRegionTask) this.target;
                MetricsHolder metricsHolder = (MetricsHolder) networkRegionTask.holderRef.get();
                // The holder is weakly referenced. Once it is collected, the sample is skipped.
                if (metricsHolder != null) {
                    final int sampledType = networkRegionTask.sampler.sample();
                    BitrateEstimator bitrateEstimator = metricsHolder.estimator;
                    synchronized (bitrateEstimator) {
                        // Work is done only before any network type is known or while pending, and
                        // only when the type changed or no region is set yet.
                        if (bitrateEstimator.networkType == 0 || bitrateEstimator.pending) {
                            if (bitrateEstimator.networkType != sampledType || bitrateEstimator.region == null) {
                                bitrateEstimator.networkType = sampledType;
                                // Types 1, 0 and 8 are stored but leave the accumulators
                                // untouched.
                                if (sampledType != 1) {
                                    if (sampledType != 0) {
                                        if (sampledType != 8) {
                                            if (bitrateEstimator.region == null) {
                                                Context estimatorContext = bitrateEstimator.context;
                                                String regionConstant = StringConstants.value;
                                                String country;
                                                TelephonyManager telephonyManager;
                                                String networkCountryIso;
                                                // The network country ISO is preferred. If there is
                                                // no context, no service or an empty value, the
                                                // default locale's country is used.
                                                if (estimatorContext != null && (telephonyManager = (TelephonyManager) estimatorContext.getSystemService("phone")) != null
                                                        && !TextUtils.isEmpty(networkCountryIso = telephonyManager.getNetworkCountryIso())) {
                                                    country = LoadCallback.normalizeCountry(networkCountryIso);
                                                } else {
                                                    country = LoadCallback.normalizeCountry(Locale.getDefault().getCountry());
                                                }
                                                bitrateEstimator.region = country;
                                            }
                                            bitrateEstimator.mode = bitrateEstimator.resolveMode(sampledType);
                                            bitrateEstimator.clock.getClass();
                                            long now = SystemClock.elapsedRealtime();
                                            // The first sample records an elapsed time of 0. Later
                                            // samples record milliseconds since the previous one,
                                            // narrowed to int.
                                            bitrateEstimator.record(bitrateEstimator.samples > 0 ? (int) (now - bitrateEstimator.lastSampleTime) : 0, bitrateEstimator.bytesCollected, bitrateEstimator.mode);
                                            bitrateEstimator.lastSampleTime = now;
                                            // All accumulators and the sliding window restart, so
                                            // the next estimate uses only data from after this
                                            // change.
                                            bitrateEstimator.bytesCollected = 0L;
                                            bitrateEstimator.durationSum = 0L;
                                            bitrateEstimator.bitrateSum = 0L;
                                            SlidingWindow slidingWindow = bitrateEstimator.window;
                                            slidingWindow.values.clear();
                                            slidingWindow.head = -1;
                                            slidingWindow.count = 0;
                                            slidingWindow.sum = 0;
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    return;
                }
                return;
            case 22:
                ((ReferenceCounter) this.target).referenceCount--;
                return;
            case 23:
                ((Notifier) this.target).dispatchPending();
                return;
            case 24:
                ((ActionTask) this.target).invoke();
                return;
            case 25:
                ((PlayerView) this.target).invalidate();
                return;
            case 26:
                ProcessLifecycleOwner processLifecycleOwner = (ProcessLifecycleOwner) this.target;
                androidx.lifecycle.a registry = processLifecycleOwner.f;
                ProcessLifecycleOwner lifecycleInstance = ProcessLifecycleOwner.i;
                // ON_PAUSE is dispatched when b is zero. ON_STOP follows only if a is also zero
                // and the pause flag c is set.
                if (processLifecycleOwner.b == 0) {
                    processLifecycleOwner.c = true;
                    registry.d(LifecycleEvent.ON_PAUSE);
                }
                if (processLifecycleOwner.a == 0 && processLifecycleOwner.c) {
                    registry.d(LifecycleEvent.ON_STOP);
                    processLifecycleOwner.d = true;
                    return;
                }
                return;
            case 27:
                SurfaceState surfaceState = (SurfaceState) this.target;
                Surface surface = surfaceState.surface;
                // Renderers are detached from the surface before it is released, so none keeps
                // drawing into a released surface.
                if (surface != null) {
                    // The copy-on-write list lets listeners change while this loop runs.
                    for (PlayerImplBase listener : (CopyOnWriteArrayList<PlayerImplBase>) surfaceState.listeners) {
                        listener.renderer.setOutputSurface(null);
                    }
                }
                SurfaceTexture surfaceTexture = surfaceState.surfaceTexture;
                if (surfaceTexture != null) {
                    surfaceTexture.release();
                }
                if (surface != null) {
                    surface.release();
                }
                // Both fields are cleared, so a repeated run releases nothing twice.
                surfaceState.surfaceTexture = null;
                surfaceState.surface = null;
                return;
            case 28:
                VsyncRequest vsyncRequest = (VsyncRequest) this.target;
                // The request is posted as its own vsync callback.
                vsyncRequest.choreographer.postVsyncCallback(vsyncRequest);
                return;
            default:
                com.alravo.core.p2p.b.a((com.alravo.core.p2p.b) this.target);
                return;
        }
    }
}
