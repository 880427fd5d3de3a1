package unnamed;

import kotlin.jvm.functions.Function2;

public final class LazyScopeHolder implements ConnectionSource {

    public final ConnectionDriver owner;
    public final String key;
    public final Function2 initializer;
    public final CacheProvider lazyValue;

    public LazyScopeHolder(ConnectionDriver owner, String key, Function2 initializer) {
        this.owner = owner;
        this.key = key;
        this.initializer = initializer;
        LazyInit lazyInit = new LazyInit(10, this);
        this.lazyValue = new CacheProvider(lazyInit);
    }

    @Override
    public final Object withCachedValue(boolean readOnly, Function2 block, CoroutineContinuation continuation) {
        CacheEntry cacheEntry;
        ConnectionElement element = (ConnectionElement) continuation.getContext().get(ConnectionElement.KEY);
        if (element != null) {
            cacheEntry = element.entry;
        } else {
            cacheEntry = null;
        }
        if (cacheEntry != null) {
            return block.invoke(cacheEntry, continuation);
        }
        DriverConnection connection = (DriverConnection) lazyValue.getValue();
        Function2 init = initializer;
        CacheEntry newEntry = new CacheEntry(init, connection);
        return RuntimeHelpers.withContext(new ConnectionElement(newEntry), new MultiStepCoroutine(block, newEntry, null, 4), continuation);
    }

    @Override
    public final void close() throws Exception {
        CacheProvider cacheProvider = lazyValue;
        if (cacheProvider.isInitialized()) {
            ((DriverConnection) cacheProvider.getValue()).close();
        }
    }
}
