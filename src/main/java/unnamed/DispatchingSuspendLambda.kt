package unnamed

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView
import com.obnolor.web.MainActivity
import com.obnolor.web.ObnoLorApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.locks.ReentrantLock
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume

suspend fun <T> runWithDatabase(model: CoroutineContext, connection: Database, block: ConnectionBlock<T>): T {
    return withContext(model) {
        block.run(connection)
    }
}

suspend fun collectSet(names: Array<String>, tracker: ObserverTracker) {
    val tables: Set<String> = setOf(*names)

    // Resume every pending waiter taken under the tracker's lock.
    val waiters = synchronized(tracker.syncLock) {
        CoroutineHelpers.waiters
    }
    for (waiter in waiters) {
        waiter?.resume(Unit)
    }

    val registry = tracker.registry
    val lock: ReentrantLock = registry.lock
    lock.lock()

    // Observers are copied to a list under the registry lock, so the loop below runs without
    // holding it.
    val observers = try {
        registry.observers.values.toList()
    } finally {
        lock.unlock()
    }

    for (entry in observers) {
        entry.observer
    }
}

suspend fun awaitProducer(holder: ResultHolder, producer: Producer) {
    holder.value = producer.produce()
}

suspend fun CoroutineScope.runCancellable(deferred: DeferredResult, block: suspend CoroutineScope.() -> Any?) {
    val result = runCatching { block(this) }
    val error = result.exceptionOrNull()
    if (error == null) {
        // Both outcomes complete the deferred: a value as-is, a throwable wrapped in
        // CompletedFailure.
        deferred.completeState(result.getOrNull())
    } else {
        deferred.completeState(CompletedFailure(error, false))
    }
}

suspend fun dispatch(holder: ObservableHolder, action: Subscriber) {
    // Returns before taking either lock when check() reports true, so nothing is synced or
    // dispatched.
    if (action.check()) {
        return
    }

    val observer: ObserverTable = holder.observerTable
    val tables: ReentrantLock = observer.lock
    tables.lock()
    try {
        observer.syncing = true
        val stateLock: ReentrantLock = observer.stateLock
        stateLock.lock()

        // One operation per table; null when no table changed its observed state.
        val dirty: Array<ChangeType?>? = try {
            // needsSync is read and cleared under stateLock, so one pass handles a pending change
            // only once.
            if (observer.needsSync) {
                observer.needsSync = false
                val length = observer.counts.size
                val ops = arrayOfNulls<ChangeType>(length)
                var changed = false
                for (index in 0 until length) {
                    // A table counts as observed while its count is above zero. For example,
                    // counts [2, 0] against states [false, false] give ops [ADD, NO_OP].
                    val newState = observer.counts[index] > 0L
                    val states = observer.states
                    if (newState != states[index]) {
                        states[index] = newState
                        ops[index] = if (newState) ChangeType.ADD else ChangeType.REMOVE
                        changed = true
                    } else {
                        ops[index] = ChangeType.NO_OP
                    }
                }
                // Null when no state flipped, so an all-NO_OP pass dispatches nothing.
                if (changed) ops else null
            } else {
                null
            }
        } finally {
            stateLock.unlock()
        }

        try {
            if (dirty != null && dirty.isNotEmpty()) {
                action.dispatch(ExecutionMode.IMMEDIATE, NotifyBlock(dirty, holder, action, null))
            }
        } finally {
            // syncing is reset in finally, so a throwing dispatch does not leave it set. The outer
            // lock is held for the whole pass.
            observer.syncing = false
        }
    } finally {
        tables.unlock()
    }
}
