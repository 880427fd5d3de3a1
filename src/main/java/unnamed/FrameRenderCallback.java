package unnamed;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Surface;

/**
 * Receives codec frame-rendered callbacks on its own handler and applies them to the renderer.
 */
public final class FrameRenderCallback implements Handler.Callback {
    public final Handler handler;
    public final VideoRenderer renderer;

    public FrameRenderCallback(VideoRenderer videoRenderer, CodecAdapter codecAdapter) {
        this.renderer = videoRenderer;
        Handler p = MediaUtil.createHandler(this);
        this.handler = p;
        codecAdapter.setOnFrameRenderedListener(this, p);
    }

    public final void handleRenderedFrame(long presentationTimeUs) {
        VideoRenderer videoRenderer = this.renderer;
        VideoEventDispatcher eventDispatcher = videoRenderer.eventDispatcher;
        // Ignores callbacks once the renderer has swapped in another callback or has no codec.
        if (this == videoRenderer.frameRenderCallback && videoRenderer.codec != null) {
            // Long.MAX_VALUE only flags end of stream; no frame is counted.
            if (presentationTimeUs == Long.MAX_VALUE) {
                videoRenderer.pendingOutputEndOfStream = true;
                return;
            }
            try {
                videoRenderer.updateOutputFormatForTime(presentationTimeUs);
                FrameSize frameSize = videoRenderer.decodedVideoSize;
                if (!frameSize.equals(FrameSize.UNKNOWN) && !frameSize.equals(videoRenderer.reportedVideoSize)) {
                    videoRenderer.reportedVideoSize = frameSize;
                    eventDispatcher.videoSizeChanged(frameSize);
                }
                videoRenderer.decoderCounters.renderedOutputBufferCount++;
                VideoFrameScheduler videoFrameScheduler = videoRenderer.frameScheduler;
                // z is true only on the first frame after mode leaves 3. The first-frame event is
                // then posted once, and only when a surface is set.
                boolean z = videoFrameScheduler.mode != 3;
                videoFrameScheduler.mode = 3;
                videoFrameScheduler.startTime = MediaUtil.msToUs(SystemClock.elapsedRealtime());
                if (z) {
                    Surface surface = videoRenderer.displaySurface;
                    if (surface != null) {
                        Handler handler = eventDispatcher.handler;
                        if (handler != null) {
                            handler.post(new DispatcherEvent(eventDispatcher, surface, SystemClock.elapsedRealtime(), 0));
                        }
                        videoRenderer.renderedFirstFrame = true;
                    }
                }
                videoRenderer.onProcessedOutputBuffer(presentationTimeUs);
            } catch (RendererException e) {
                // Stored on the renderer instead of propagating out of the handler callback.
                videoRenderer.pendingPlaybackException = e;
            }
        }
    }

    @Override // android.os.Handler.Callback
    public final boolean handleMessage(Message message) {
        // Only what 0 is handled; returning false leaves other messages to the handler.
        if (message.what != 0) {
            return false;
        }
        // Masking stops sign extension: arg2 of -1 contributes 0xFFFFFFFF, not -1.
        int i = message.arg1;
        int i2 = message.arg2;
        String str = MediaUtil.DEVICE_INFO;
        // arg1 carries the high and arg2 the low 32 bits of the presentation time
        handleRenderedFrame((i2 & 4294967295L) | ((i & 4294967295L) << 32));
        return true;
    }
}
