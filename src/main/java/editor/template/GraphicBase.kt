package editor.template

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import net.rennorel.photoediting.R
import net.rennorel.photoediting.lib.PhotoEditorView

/**
 * A graphic on the photo: its layout is inflated into rootView (whose tag is the graphic), the
 * subclass binds its views, and the layout's remove control takes it off the photo.
 */
abstract class GraphicBase(
    context: Context,
    layoutId: Int,
    val graphicType: GraphicType,
    private val graphicManager: GraphicManager,
) {
    val rootView: View = LayoutInflater.from(context).inflate(layoutId, null)

    init {
        rootView.tag = this
        bindViews(rootView)
        rootView.findViewById<View>(R.id.graphic_remove).setOnClickListener { graphicManager.removeView(this) }
    }

    abstract fun bindViews(rootView: View)

    /** Reports the graphic's text for editing; graphics without text have none. */
    open fun saveTextState(view: View) {}

    /** A tap selects the graphic; a tap on the selected one asks to edit it. */
    fun buildGestureController(photoEditorView: PhotoEditorView, viewState: ViewState): MultiTouchListener.OnGestureControl =
        object : MultiTouchListener.OnGestureControl {
            override fun onClick() {
                if (viewState.currentSelectedView === rootView) {
                    saveTextState(rootView)
                } else {
                    graphicManager.selectView(rootView)
                }
            }

            override fun onStart() {
                graphicManager.onPhotoEditorListener?.onStartViewChange(graphicType)
            }

            override fun onStop() {
                graphicManager.onPhotoEditorListener?.onStopViewChange(graphicType)
            }
        }

    companion object {
        /** Shows or hides the selection frame and the remove control of a graphic's root view. */
        fun showFrame(rootView: View, shown: Boolean) {
            rootView.findViewById<View>(R.id.graphic_frame)
                ?.setBackgroundResource(if (shown) R.drawable.graphic_frame_border else 0)
            rootView.findViewById<View>(R.id.graphic_remove)?.visibility = if (shown) View.VISIBLE else View.GONE
        }
    }
}
