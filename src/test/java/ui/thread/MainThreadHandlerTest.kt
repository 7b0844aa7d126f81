/*
 * Tests MainThreadHandler. Its dispatcher must run a coroutine launched from another thread on the
 * main looper's thread. createHandler must bind the given looper and set Handler's asynchronous
 * flag only when asked. The flag is read by reflection from Handler's private mAsynchronous field.
 */
package ui.thread

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The main-thread dispatcher and the handlers it is built on. */
@RunWith(RobolectricTestRunner::class)
class MainThreadHandlerTest {

    private fun isAsync(handler: Handler) =
        Handler::class.java.getDeclaredField("mAsynchronous").apply { isAccessible = true }.getBoolean(handler)

    @Test
    fun dispatcherRunsCoroutinesOnMainThread() {
        val ran = mutableListOf<Thread>()
        // The launch happens on a worker thread, so the block must be handed across to the main
        // looper rather than run on the worker.
        val worker = Thread { CoroutineScope(MainThreadHandler.dispatcher!!).launch { ran.add(Thread.currentThread()) } }
        worker.start()
        worker.join()
        // Robolectric's main looper is paused, so the queued block runs only when this idle call
        // drains it.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(Looper.getMainLooper().thread), ran)
    }

    @Test
    fun createHandlerIsAsyncOnlyWhenAsked() {
        val thread = HandlerThread("other").apply { start() }
        val async = MainThreadHandler.createHandler(thread.looper, true)
        val plain = MainThreadHandler.createHandler(thread.looper, false)
        assertSame(thread.looper, async.looper)
        assertSame(thread.looper, plain.looper)
        assertTrue(isAsync(async))
        assertFalse(isAsync(plain))
        thread.quit()
    }
}
