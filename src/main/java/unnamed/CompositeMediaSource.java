package unnamed;

import android.os.Handler;

import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class CompositeMediaSource extends MediaSourceBase
{
    /**
     * Keyed by the child id passed to prepareChildSource; each holder keeps the source, its caller
     * and its forwarding listener.
     */
    public final HashMap childSources;
    public Handler handler;
    public BitrateEstimator transferListener;

    public CompositeMediaSource()
    {
        childSources = new HashMap();
    }

    public final void enableInternal()
    {
        // Enabling and disabling are propagated to every registered child.
        for(ChildSourceHolder childsourceholder : (Collection<ChildSourceHolder>)childSources.values())
        {
            MediaSourceBase mediasourcebase = childsourceholder.source;
            ChildEventListener caller = childsourceholder.caller;
            mediasourcebase.enable(caller);
        }

    }

    public final void disableInternal()
    {
        for(ChildSourceHolder childsourceholder : (Collection<ChildSourceHolder>)childSources.values())
        {
            MediaSourceBase mediasourcebase = childsourceholder.source;
            ChildEventListener caller = childsourceholder.caller;
            mediasourcebase.disable(caller);
        }

    }

    public void maybeThrowSourceInfoRefreshError()
    {
        for(ChildSourceHolder childsourceholder : (Collection<ChildSourceHolder>)childSources.values())
            childsourceholder.source.maybeThrowSourceInfoRefreshError();
    }

    public void releaseSourceInternal()
    {
        // Each child is released before its forwarding listener is detached from both dispatchers.
        for(ChildSourceHolder childsourceholder : (Collection<ChildSourceHolder>)childSources.values())
        {
            MediaSourceBase mediasourcebase = childsourceholder.source;
            ForwardingEventListener eventlistener = childsourceholder.eventListener;
            mediasourcebase.releaseSource(childsourceholder.caller);
            mediasourcebase.removeEventListener(eventlistener);
            mediasourcebase.removeSecondaryEventListener(eventlistener);
        }

        // Clearing the map lets the same ids be prepared again after release.
        childSources.clear();
    }

    public abstract PeriodId getChildPeriodId(Object obj, PeriodId periodid);

    public abstract void onChildSourceInfoRefreshed(Object obj, MediaSourceBase mediasourcebase, Timeline timeline);

    /**
     * Identity mapping by default; subclasses override it to translate child time or window index.
     */
    public long adjustChildTime(Object obj, long l)
    {
        return l;
    }

    public int adjustChildWindowIndex(int i, Object obj)
    {
        return i;
    }

    public final void prepareChildSource(Object obj, MediaSourceBase mediasourcebase)
    {
        // Each id may be prepared only once; a duplicate fails the argument check.
        Assertions.checkArgument(!childSources.containsKey(obj));
        ChildEventListener childeventlistener = new ChildEventListener(this, obj);
        ForwardingEventListener forwardingeventlistener = new ForwardingEventListener(this, obj);
        childSources.put(obj, new ChildSourceHolder(mediasourcebase, childeventlistener, forwardingeventlistener));
        EventDispatcher eventdispatcher = mediasourcebase.eventDispatcher;
        CopyOnWriteArrayList copyonwritearraylist = eventdispatcher.listeners;
        HandlerListenerEntry handlerlistenerentry = new HandlerListenerEntry();
        // Primary events are posted through the handler held at this moment; the secondary entry
        // gets no handler.
        handlerlistenerentry.handler = handler;
        handlerlistenerentry.listener = forwardingeventlistener;
        copyonwritearraylist.add(handlerlistenerentry);
        eventdispatcher = mediasourcebase.secondaryEventDispatcher;
        copyonwritearraylist = eventdispatcher.listeners;
        ListenerEntry listenerentry = new ListenerEntry();
        listenerentry.listener = forwardingeventlistener;
        copyonwritearraylist.add(listenerentry);
        // Listeners are registered before prepareSource, so events raised during preparation are
        // already forwarded.
        mediasourcebase.prepareSource(childeventlistener, transferListener, playerId);
        if(enabledCallers.isEmpty())
            mediasourcebase.enable(childeventlistener);
    }

}
