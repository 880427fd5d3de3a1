package unnamed;

import androidx.media3.common.util.Consumer;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSourceEventListener;
import androidx.media3.exoplayer.source.MediaSourceEventListener.EventDispatcher;

/**
 * Sends one load event to each SourceEventListener passed to accept. The window index and period
 * id are read from the dispatcher at that moment.
 */
public final class ListenerCallback implements Consumer {
    public final EventDispatcher pair;
    public final LoadEventInfo source;
    public final MediaLoadData target;
    public final int flags;

    public ListenerCallback(EventDispatcher eventDispatcher, LoadEventInfo loadInfo, MediaLoadData loadData, int i) {
        this.pair = eventDispatcher;
        this.source = loadInfo;
        this.target = loadData;
        this.flags = i;
    }

    @Override
    public final void accept(Object obj) {
        ((MediaSourceEventListener) obj).onLoadStarted(this.pair.windowIndex, this.pair.mediaPeriodId, this.source, this.target, this.flags);
    }
}
