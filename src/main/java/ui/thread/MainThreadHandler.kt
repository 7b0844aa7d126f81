/*
 * Provides a main-thread coroutine dispatcher backed by an asynchronous Handler. createHandler
 * uses createAsync through reflection from API 28, and a three-argument constructor on older
 * versions.
 */
package ui.thread

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

object MainThreadHandler {

    @JvmField
    val dispatcher: HandlerDispatcher? = runCatching {
        createHandler(Looper.getMainLooper(), true).asCoroutineDispatcher()
    }.getOrNull()

    @Volatile
    private var choreographer: Choreographer? = null

    /**
     * Creates a Handler for [looper]; when [async] is set, an asynchronous one is
     * obtained through reflection, falling back to a plain Handler.
     */
    @JvmStatic
    fun createHandler(looper: Looper, async: Boolean): Handler {
        if (!async) {
            return Handler(looper)
        }
        if (Build.VERSION.SDK_INT >= 28) {
            return Handler::class.java
                .getDeclaredMethod("createAsync", Looper::class.java)
                .invoke(null, looper) as Handler
        }
        val constructor = try {
            Handler::class.java.getDeclaredConstructor(
                Looper::class.java,
                Handler.Callback::class.java,
                Boolean::class.javaPrimitiveType
            )
        } catch (ignored: NoSuchMethodException) {
            // Only a missing constructor falls back to a plain Handler.
            return Handler(looper)
        }
        return constructor.newInstance(looper, null, true)
    }
}
