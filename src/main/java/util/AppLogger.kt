/*
 * Writes debug logs under the fixed app tag or under a tag the caller gives.
 */
package util

import android.util.Log

object AppLogger {
    private const val TAG = "PhotoEditing"

    fun log(msg: String) {
        Log.d(TAG, msg)
    }

    fun logTagged(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
