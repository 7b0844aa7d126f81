/*
 * Starts the given intent from the given activity.
 */
package util

import android.app.Activity
import android.content.Intent

object ActivityLauncher {
    fun launch(activity: Activity, intent: Intent) {
        activity.startActivity(intent)
    }
}
