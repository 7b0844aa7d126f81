package startup

import android.app.Activity
import net.rennorel.photoediting.R

/**
 * The launcher activity starts under the launch theme; install swaps in the app's theme before
 * the activity's views are made.
 */
class LaunchScreen {
    companion object {
        fun install(activity: Activity) {
            activity.setTheme(R.style.AppTheme)
        }
    }
}
