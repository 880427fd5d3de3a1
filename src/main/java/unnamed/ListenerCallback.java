package unnamed;

/**
 * Sends one load event to each SourceEventListener passed to accept. The window index and period
 * id are read from the dispatcher at that moment.
 */
public final class ListenerCallback implements ValueConsumer {
    public final EventDispatcher pair;
    public final LoadInfo source;
    public final LoadData target;
    public final int flags;

    public ListenerCallback(EventDispatcher eventDispatcher, LoadInfo loadInfo, LoadData loadData, int i) {
        this.pair = eventDispatcher;
        this.source = loadInfo;
        this.target = loadData;
        this.flags = i;
    }

    @Override
    public final void accept(Object obj) {
        ((SourceEventListener) obj).onLoadEvent(this.pair.windowIndex, this.pair.mediaPeriodId, this.source, this.target, this.flags);
    }
}
