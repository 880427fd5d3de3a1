/*
 * Keeps segments in a size-bounded cache keyed by segment id. Whenever the base cache reports a
 * removed entry, it subtracts that segment's buffer length from the owning SegmentCache's memory
 * counter and notifies the owner's observer, if one is set.
 */
package com.alravo.core.segment;

import com.alravo.core.logger.LogConfig;
import com.alravo.core.logger.Logger;
import com.alravo.core.utils.BoundedCache;

public final class MemorySegmentCache extends BoundedCache {
    public final SegmentCache owner;

    public MemorySegmentCache(int size, SegmentCache owner) {
        super(size);
        this.owner = owner;
    }

    @Override
    public final void onEntryRemoved(Object removedKey, Object removedValue) {
        // Keys must be Strings and values SegmentBase, or these casts throw ClassCastException.
        String key = (String) removedKey;
        SegmentBase seg = (SegmentBase) removedValue;
        if (LogConfig.isDebugEnabled()) {
            Logger.debug("memoryCache removed segId ".concat(key));
        }

        this.owner.memorySize.addAndGet(-seg.getBufLength());

        SegmentManager.Observer observer = this.owner.observer;
        if (observer != null) {
            observer.onMemorySegmentRemoved(seg.getSN(), seg.getSegId() , seg.getLevel());
        }
    }
}
