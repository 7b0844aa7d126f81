package editor.template

import android.view.View

/**
 * The editor's state: the selected graphic, and the history of added views in order (a graphic's
 * root view, or the DrawingView once for each stroke) with the undone ones for redo.
 */
class ViewState {
    var currentSelectedView: View? = null
    val addedViews: MutableList<View> = ArrayList()
    val redoViews: MutableList<View> = ArrayList()
}
