package unnamed;

import androidx.media3.common.util.Consumer;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSourceEventListener;
import androidx.media3.exoplayer.source.MediaSourceEventListener.EventDispatcher;

/**
 * Sends one load event to each MediaSourceEventListener passed to accept. The window index and period
 * id are read from the dispatcher at that moment.
 */
public final class ListenerCallback implements Consumer {
    public final EventDispatcher dispatcher;
    public final LoadEventInfo loadEventInfo;
    public final MediaLoadData mediaLoadData;
    public final int retryCount;

    public ListenerCallback(EventDispatcher eventDispatcher, LoadEventInfo loadInfo, MediaLoadData loadData, int retryCount) {
        this.dispatcher = eventDispatcher;
        this.loadEventInfo = loadInfo;
        this.mediaLoadData = loadData;
        this.retryCount = retryCount;
    }

    @Override
    public final void accept(Object listener) {
        ((MediaSourceEventListener) listener).onLoadStarted(this.dispatcher.windowIndex, this.dispatcher.mediaPeriodId, this.loadEventInfo, this.mediaLoadData, this.retryCount);
    }
}
