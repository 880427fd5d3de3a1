package unnamed;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.SystemClock;
import android.view.Choreographer;
import android.view.Surface;

/**
 * Decides per output frame which action code (0 to 5) the renderer gets. Also tracks the
 * first-frame mode, the join deadline and vsync-aligned release times.
 */
public final class VideoFrameScheduler {
    public boolean enabled;
    public boolean frameDropped;
    public final boolean frameReleaseEnabled;
    public boolean hasSurface;
    public long joinDeadline;
    public final long joinTimeoutMs;
    public boolean joined;
    public long lastInputTime;
    public int mode;
    public float playbackSpeed;
    public TimeSource clock;
    public long startTime;
    public final VideoRenderer renderer;
    public long firstFrameTime;
    public final FrameReleaseHelper vsyncSampler;

    public VideoFrameScheduler(Context context, VideoRenderer videoRenderer, long joinTimeoutMs) {
        this.renderer = videoRenderer;
        this.joinTimeoutMs = joinTimeoutMs;
        FrameReleaseHelper releaseHelper = new FrameReleaseHelper(context);
        this.vsyncSampler = releaseHelper;
        this.mode = 0;
        // -9223372036854775807L (Long.MIN_VALUE + 1) marks firstFrameTime, lastInputTime and
        // joinDeadline as unset throughout.
        this.firstFrameTime = -9223372036854775807L;
        this.lastInputTime = -9223372036854775807L;
        this.joinDeadline = -9223372036854775807L;
        this.playbackSpeed = 1.0f;
        this.clock = TimeSource.DEFAULT;
        this.frameReleaseEnabled = true;
    }

    public final int getReleaseAction(long presentationTimeUs, long positionUs, long elapsedRealtimeUs, long outputStreamStartPositionUs, boolean isDecodeOnlyFrame, boolean isLastFrame, FrameReleaseInfo frameReleaseInfo) {
        // releaseTimeNs stays at the unset marker on every path that skips the vsync computation.
        frameReleaseInfo.earlyUs = -9223372036854775807L;
        frameReleaseInfo.releaseTimeNs = -9223372036854775807L;
        if (this.enabled && this.firstFrameTime == -9223372036854775807L) {
            this.firstFrameTime = positionUs;
        }
        // Timing statistics advance once per presentation time, so repeated calls for the same
        // frame do not count it twice.
        if (this.lastInputTime != presentationTimeUs) {
            FrameReleaseHelper releaseHelper = this.vsyncSampler;
            long pendingFrameIndex = releaseHelper.pendingFrameIndex;
            // Values left pending by the previous frame become the "last" values only when a new
            // frame arrives.
            if (pendingFrameIndex != -1) {
                releaseHelper.lastFrameIndex = pendingFrameIndex;
                releaseHelper.lastReleaseTimeNs = releaseHelper.pendingReleaseTimeNs;
                releaseHelper.lastPresentationTimeUs = releaseHelper.pendingPresentationTimeUs;
                releaseHelper.lastSnapAdjustmentNs = releaseHelper.snapAdjustmentNs;
            }
            releaseHelper.frameIndex++;
            FrameRateEstimator estimator = releaseHelper.frameRateEstimator;
            long frameTimeNs = presentationTimeUs * 1000;
            FrameTimingMatcher currentMatcher = estimator.currentMatcher;
            currentMatcher.onNextFrame(frameTimeNs);
            if (currentMatcher.isSynced()) {
                estimator.candidateActive = false;
            } else if (estimator.lastFrameTimeNs != -9223372036854775807L) {
                if (estimator.candidateActive) {
                    FrameTimingMatcher candidate = estimator.candidateMatcher;
                    long frameCount = candidate.frameCount;
                    // outlierFlags is a ring of 15 entries. Slot (frameCount - 1) % 15 holds the
                    // latest frame; for example, frameCount 17 gives slot 1. If that frame was an
                    // outlier, the candidate restarts from the previous frame time.
                    if (frameCount != 0 && candidate.outlierFlags[(int) ((frameCount - 1) % 15)]) {
                        estimator.candidateMatcher.reset();
                        estimator.candidateMatcher.onNextFrame(estimator.lastFrameTimeNs);
                    }
                } else {
                    estimator.candidateMatcher.reset();
                    estimator.candidateMatcher.onNextFrame(estimator.lastFrameTimeNs);
                }
                estimator.candidateActive = true;
                estimator.candidateMatcher.onNextFrame(frameTimeNs);
            }
            // A synced candidate becomes current, and the old current matcher is reused as the
            // next candidate.
            if (estimator.candidateActive && estimator.candidateMatcher.isSynced()) {
                FrameTimingMatcher previousMatcher = estimator.currentMatcher;
                estimator.currentMatcher = estimator.candidateMatcher;
                estimator.candidateMatcher = previousMatcher;
                estimator.candidateActive = false;
            }
            estimator.lastFrameTimeNs = frameTimeNs;
            estimator.framesWithoutSync = estimator.currentMatcher.isSynced() ? 0 : estimator.framesWithoutSync + 1;
            releaseHelper.updateSurfaceMediaFrameRate();
            this.lastInputTime = presentationTimeUs;
        }
        // Media-time distance scaled by speed: 40000 µs ahead at speed 2.0 gives 20000 µs. When
        // enabled, the wall time since elapsedRealtimeUs was sampled is subtracted as well.
        long earlyUs = (long) ((double) (presentationTimeUs - positionUs) / this.playbackSpeed);
        if (this.enabled) {
            earlyUs -= MediaUtil.msToUs(SystemClock.elapsedRealtime()) - elapsedRealtimeUs;
        }
        frameReleaseInfo.earlyUs = earlyUs;
        // Decode-only frames get 3 unless they are the last frame.
        if (isDecodeOnlyFrame && !isLastFrame) {
            return 3;
        }
        if (this.hasSurface || !this.frameReleaseEnabled) {
            if (!this.frameReleaseEnabled) {
                this.frameDropped = true;
            }
            boolean forceRelease = false;
            // While a join deadline is pending and not yet joined, the mode check is skipped and
            // forceRelease stays false.
            if (this.joinDeadline == -9223372036854775807L || this.joined) {
                int i = this.mode;
                if (i != 0) {
                    if (i != 1) {
                        if (i != 2) {
                            if (i != 3) {
                                io.sentry.g.a();
                                return 0;
                            }
                            long sinceStartUs = MediaUtil.msToUs(SystemClock.elapsedRealtime()) - this.startTime;
                            long firstFrame = this.firstFrameTime;
                            // Mode 3 forces release only when all of these hold: enabled, a known
                            // first-frame time other than the position, more than 30 ms late, and
                            // more than 100 ms since startTime.
                            forceRelease = this.enabled && firstFrame != -9223372036854775807L && firstFrame != positionUs && earlyUs < -30000 && sinceStartUs > 100000;
                        } else {
                            // Mode 2 forces release once the position reaches the stream start.
                            forceRelease = positionUs >= outputStreamStartPositionUs;
                        }
                    } else {
                        forceRelease = true;
                    }
                } else {
                    forceRelease = this.enabled;
                }
            }
            if (forceRelease) {
                return 0;
            }
            if (this.enabled && positionUs != this.firstFrameTime) {
                long nanoTime = System.nanoTime();
                FrameReleaseHelper releaseHelper2 = this.vsyncSampler;
                // µs to ns from now: earlyUs 16000 gives a release 16000000 ns after nanoTime.
                long releaseTimeNs = (frameReleaseInfo.earlyUs * 1000) + nanoTime;
                if (releaseHelper2.lastFrameIndex != -1) {
                    float elapsedNs;
                    if (releaseHelper2.frameRateEstimator.currentMatcher.isSynced()) {
                        FrameRateEstimator estimator2 = releaseHelper2.frameRateEstimator;
                        long frameDurationNs;
                        if (estimator2.currentMatcher.isSynced()) {
                            FrameTimingMatcher matcher = estimator2.currentMatcher;
                            long matchingFrameCount = matcher.matchingFrameCount;
                            // Average matching frame duration; zero matching frames yields 0
                            // instead of dividing by zero.
                            frameDurationNs = matchingFrameCount == 0 ? 0 : matcher.matchingFrameDurationSumNs / matchingFrameCount;
                        } else {
                            frameDurationNs = -9223372036854775807L;
                        }
                        elapsedNs = (releaseHelper2.frameIndex - releaseHelper2.lastFrameIndex) * frameDurationNs;
                    } else {
                        elapsedNs = (presentationTimeUs - releaseHelper2.lastPresentationTimeUs) * 1000;
                    }
                    long candidateReleaseTimeNs = releaseHelper2.lastReleaseTimeNs + (long) (elapsedNs / releaseHelper2.playbackSpeed);
                    // The extrapolated time is kept only within 20 ms of the raw one; otherwise
                    // the snap adjustment is reset.
                    if (Math.abs(releaseTimeNs - candidateReleaseTimeNs) <= 20000000) {
                        releaseTimeNs = candidateReleaseTimeNs;
                    } else {
                        releaseHelper2.resetAdjustment();
                    }
                }
                releaseHelper2.pendingFrameIndex = releaseHelper2.frameIndex;
                releaseHelper2.pendingReleaseTimeNs = releaseTimeNs;
                releaseHelper2.pendingPresentationTimeUs = presentationTimeUs;
                VsyncHelper vsyncHelper = releaseHelper2.vsyncHelper;
                if (vsyncHelper != null) {
                    long vsyncTimeNs = vsyncHelper.sampledVsyncTimeNs;
                    long vsyncDurationNs = releaseHelper2.vsyncHelper.vsyncDurationNs;
                    if (!(vsyncTimeNs == -9223372036854775807L || vsyncDurationNs == -9223372036854775807L)) {
                        // snap the release time to the nearest vsync
                        long nextVsyncNs = ((releaseTimeNs - vsyncTimeNs) / vsyncDurationNs) * vsyncDurationNs + vsyncTimeNs;
                        long previousVsyncNs;
                        if (releaseTimeNs <= nextVsyncNs) {
                            previousVsyncNs = nextVsyncNs - vsyncDurationNs;
                        } else {
                            previousVsyncNs = nextVsyncNs;
                            nextVsyncNs += vsyncDurationNs;
                        }
                        // With vsync at 0, a 16000000 ns period and a release at 40000000, the
                        // neighbours are 32000000 and 48000000, each 8000000 ns away.
                        long toNextNs = nextVsyncNs - releaseTimeNs;
                        long fromPreviousNs = releaseTimeNs - previousVsyncNs;
                        long difference = Math.abs(toNextNs - fromPreviousNs);
                        // Near the midpoint between two vsyncs, a ±quarter-period bias is carried
                        // over from the last frame. This keeps successive frames from flipping
                        // between the two vsyncs.
                        if (difference < vsyncDurationNs / 2) {
                            long quarterVsyncNs = vsyncDurationNs / 4;
                            if (difference < quarterVsyncNs) {
                                long lastSnapAdjustmentNs = releaseHelper2.lastSnapAdjustmentNs;
                                if (lastSnapAdjustmentNs != 0) {
                                    releaseHelper2.snapAdjustmentNs = lastSnapAdjustmentNs;
                                } else {
                                    releaseHelper2.snapAdjustmentNs = toNextNs < fromPreviousNs ? -quarterVsyncNs : quarterVsyncNs;
                                }
                            } else {
                                releaseHelper2.snapAdjustmentNs = 0L;
                            }
                        } else {
                            releaseHelper2.snapAdjustmentNs = releaseHelper2.lastSnapAdjustmentNs;
                        }
                        // Picks a vsync, then releases 80% of a period before it; a 16000000 ns
                        // period gives 12800000 ns earlier.
                        releaseTimeNs = (toNextNs + releaseHelper2.snapAdjustmentNs >= fromPreviousNs ? previousVsyncNs : nextVsyncNs) - ((vsyncDurationNs * 80) / 100);
                    }
                }
                frameReleaseInfo.releaseTimeNs = releaseTimeNs;
                // earlyUs is recomputed from the snapped release time, so the checks below see the
                // adjusted value.
                long adjustedEarlyUs = frameReleaseInfo.earlyUs = (releaseTimeNs - nanoTime) / 1000;
                // Drops during an unfinished join report 3 instead of 2.
                boolean treatDroppedAsSkipped = this.joinDeadline != -9223372036854775807L && !this.joined;
                if (this.renderer.shouldIgnoreFrame(adjustedEarlyUs, positionUs, elapsedRealtimeUs, isLastFrame, treatDroppedAsSkipped)) {
                    return 4;
                }
                if (this.renderer.shouldDropFrame(frameReleaseInfo.earlyUs, isLastFrame)) {
                    return treatDroppedAsSkipped ? 3 : 2;
                }
                // Up to 50 ms early returns 1; anything further out falls through to 5.
                if (frameReleaseInfo.earlyUs <= 50000) {
                    return 1;
                }
            }
            return 5;
        }
        // No surface: frames are skipped or marked dropped instead of scheduled for release.
        if (!this.renderer.shouldIgnoreFrame(earlyUs, positionUs, elapsedRealtimeUs, isLastFrame, true)) {
            if (this.enabled && frameReleaseInfo.earlyUs < 30000) {
                return 3;
            }
            this.frameDropped = true;
            return 5;
        }
        return 4;
    }

    /**
     * Ready at once in mode 3, or after a drop while no surface is set; either case clears the
     * deadline. Otherwise it is ready only until the join deadline passes, and the deadline is
     * cleared then.
     */
    public final boolean isReady(boolean z) {
        if (z && (this.mode == 3 || (this.frameDropped && (!this.hasSurface || !this.frameReleaseEnabled)))) {
            this.joinDeadline = -9223372036854775807L;
            return true;
        }
        if (this.joinDeadline == -9223372036854775807L) {
            return false;
        }
        if (SystemClock.elapsedRealtime() < this.joinDeadline) {
            return true;
        }
        this.joinDeadline = -9223372036854775807L;
        return false;
    }

    public final void enable() {
        this.enabled = true;
        this.startTime = MediaUtil.msToUs(SystemClock.elapsedRealtime());
        FrameReleaseHelper releaseHelper = this.vsyncSampler;
        releaseHelper.started = true;
        releaseHelper.resetAdjustment();
        DisplayManager displayManager = (DisplayManager) releaseHelper.context.getSystemService("display");
        VsyncHelper vsyncHelper = null;
        sampling:
        if (displayManager != null) {
            Choreographer choreographer;
            try {
                choreographer = Choreographer.getInstance();
            } catch (RuntimeException e) {
                // vsyncHelper stays null, so release times are not snapped to vsync.
                LogHelper.warn("Vsync sampling disabled due to platform error", e);
                break sampling;
            }
            // API 33 and later get VsyncHelperApi33.
            vsyncHelper = Build.VERSION.SDK_INT >= 33 ? new VsyncHelperApi33(choreographer, displayManager) : new VsyncHelperLegacy(choreographer, displayManager);
        }
        releaseHelper.vsyncHelper = vsyncHelper;
        if (vsyncHelper != null) {
            vsyncHelper.register();
        }
        releaseHelper.updateSurfacePlaybackFrameRate(false);
    }

    public final void setJoining(boolean z) {
        this.joined = z;
        long timeoutMs = this.joinTimeoutMs;
        // A timeout of 0 or less leaves no deadline. 500 ms at elapsedRealtime 10000 gives a
        // deadline of 10000 + 500 = 10500.
        this.joinDeadline = timeoutMs > 0 ? SystemClock.elapsedRealtime() + timeoutMs : -9223372036854775807L;
    }

    public final void setPlaybackMode(int i) {
        // Input 0 sets mode 1, input 1 sets mode 0, and input 2 caps mode at 2. Other values
        // return without touching mode or the snap adjustment.
        if (i == 0) {
            this.mode = 1;
        } else if (i != 1) {
            if (i != 2) {
                io.sentry.g.a();
                return;
            }
            this.mode = Math.min(this.mode, 2);
        } else {
            this.mode = 0;
        }
        this.vsyncSampler.resetAdjustment();
    }

    public final void setFrameRate(float f) {
        FrameReleaseHelper releaseHelper = this.vsyncSampler;
        releaseHelper.formatFrameRate = f;
        FrameRateEstimator estimator = releaseHelper.frameRateEstimator;
        FrameTimingMatcher currentMatcher = estimator.currentMatcher;
        // A new format frame rate discards both matchers' history.
        currentMatcher.reset();
        FrameTimingMatcher candidateMatcher = estimator.candidateMatcher;
        candidateMatcher.reset();
        estimator.candidateActive = false;
        estimator.lastFrameTimeNs = -9223372036854775807L;
        estimator.framesWithoutSync = 0;
        releaseHelper.updateSurfaceMediaFrameRate();
    }

    public final void setSurface(Surface surface) {
        this.hasSurface = surface != null;
        this.frameDropped = false;
        FrameReleaseHelper releaseHelper = this.vsyncSampler;
        // Surface frame-rate hints change only when the surface itself changes; frameDropped is
        // cleared on every call.
        if (releaseHelper.surface != surface) {
            releaseHelper.clearSurfaceFrameRate();
            releaseHelper.surface = surface;
            releaseHelper.updateSurfacePlaybackFrameRate(true);
        }
        this.mode = Math.min(this.mode, 1);
    }

    public final void setPlaybackSpeed(float f) {
        // Speed must be positive, since earlyUs divides by it. An unchanged speed returns without
        // touching the surface hints.
        CommonUtils.checkArgument(f > 0.0f);
        if (f == this.playbackSpeed) {
            return;
        }
        this.playbackSpeed = f;
        FrameReleaseHelper releaseHelper = this.vsyncSampler;
        releaseHelper.playbackSpeed = f;
        releaseHelper.updateSurfacePlaybackFrameRate(false);
    }
}
