package util

import android.view.View
import android.view.animation.AlphaAnimation

/** Shows and hides the editor's menus and panels with a short fade; the visibility changes at once. */
object ViewAnimator {
    fun show(view: View) {
        view.visibility = View.VISIBLE
        view.startAnimation(AlphaAnimation(0f, 1f).apply { duration = 200 })
    }

    fun hide(view: View) {
        view.visibility = View.GONE
        view.startAnimation(AlphaAnimation(1f, 0f).apply { duration = 200 })
    }
}
