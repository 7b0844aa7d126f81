/*
 * Runs tasks on one shared cached thread pool, which creates threads as needed.
 */
package task

import java.util.concurrent.Executors

object BackgroundExecutor {
    private val executor = Executors.newCachedThreadPool()

    @JvmStatic
    fun execute(runnable: Runnable) {
        executor.execute(runnable)
    }
}
