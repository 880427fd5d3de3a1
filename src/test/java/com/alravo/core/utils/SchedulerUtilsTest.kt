/*
 * Checks the shared worker pool, FunctionTimerTask and RoundRobinCycler under Robolectric. Each
 * check waits on a latch with a five-second limit, so a task that never runs fails the test
 * instead of hanging it.
 */
package com.alravo.core.utils

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Collections
import java.util.Timer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SchedulerUtilsTest {
    @Test
    fun theSharedPoolRunsTasksAndATimerTaskRunsItsFunction() {
        // provider returns the same pool on every call, and its threads carry the p2p-pool- name
        // prefix.
        val pool = FixedThreadPool.provider.getValue() as FixedThreadPool
        assertSame(pool, FixedThreadPool.provider.getValue())
        val threads = Collections.synchronizedSet(HashSet<String>())
        val done = CountDownLatch(10)
        repeat(10) { pool.execute { threads += Thread.currentThread().name; done.countDown() } }
        assertTrue(done.await(5, TimeUnit.SECONDS))
        assertTrue(threads.all { it.startsWith("p2p-pool-") })

        val fired = CountDownLatch(1)
        // A daemon timer, so it cannot keep the JVM alive if cancel is never reached.
        val timer = Timer(true)
        timer.schedule(FunctionTimerTask(object : Function0<Any> {
            override fun invoke(): Any { fired.countDown(); return Unit }
        }), 10)
        assertTrue(fired.await(5, TimeUnit.SECONDS))
        timer.cancel()

        // factory also hands out a single instance.
        assertSame(EmitterHolder.factory.getValue(), EmitterHolder.factory.getValue())
    }

    @Test
    fun trackerHostsAreCycled() {
        val hosts = RoundRobinCycler(listOf("a", "b", "c"))
        assertEquals("a", hosts.current())
        // advance returns true while it moves on to a later host and false when it wraps to the
        // first; with three hosts the third call wraps.
        assertTrue(hosts.advance())
        assertTrue(hosts.advance())
        assertEquals("c", hosts.current())
        assertFalse(hosts.advance())
        assertEquals("a", hosts.current())
    }
}
