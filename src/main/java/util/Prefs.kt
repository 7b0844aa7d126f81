/*
 * Reads and writes boolean flags in a single private preferences file. Writes go through apply,
 * which updates memory at once and saves to disk asynchronously.
 */
package util

import android.content.Context

object Prefs {
    private const val NAME = "photo_editing"

    fun getBoolean(context: Context, key: String, defValue: Boolean): Boolean =
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean(key, defValue)

    fun putBoolean(context: Context, key: String, value: Boolean) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply()
    }
}
