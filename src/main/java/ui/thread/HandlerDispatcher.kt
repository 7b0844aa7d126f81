package ui.thread

import android.os.Handler
import kotlinx.coroutines.CoroutineDispatcher
import kotlin.coroutines.CoroutineContext

abstract class HandlerDispatcher : CoroutineDispatcher()

/** Runs coroutines on the thread of [handler]. */
class HandlerContext(private val handler: Handler) : HandlerDispatcher() {
    override fun dispatch(context: CoroutineContext, block: Runnable) {
        handler.post(block)
    }
}
