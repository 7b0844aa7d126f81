package editor.template

import android.view.View
import android.widget.RelativeLayout
import drawing.DrawingView
import editor.OnPhotoEditorListener
import editor.WaterMarkSelectedEvent
import editor.WaterMarkUnSelectedEvent
import net.rennorel.photoediting.lib.PhotoEditorView
import org.greenrobot.eventbus.EventBus

/** Adds graphics to and removes them from the PhotoEditorView, and undoes and redoes the history. */
class GraphicManager(private val photoEditorView: PhotoEditorView, private val viewState: ViewState) {
    var onPhotoEditorListener: OnPhotoEditorListener? = null

    private val drawingView: DrawingView get() = photoEditorView.drawingView

    /** Puts the graphic in the middle of the photo and selects it. */
    fun addView(graphic: GraphicBase) {
        val params = RelativeLayout.LayoutParams(-2, -2)
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
        photoEditorView.addView(graphic.rootView, params)
        record(graphic.rootView)
        selectView(graphic.rootView)
        onPhotoEditorListener?.onAddView(graphic.graphicType, viewState.addedViews.size)
    }

    /** Records a finished brush stroke in the history. */
    fun addStroke() {
        record(drawingView)
        onPhotoEditorListener?.onAddView(GraphicType.BRUSH_DRAWING, viewState.addedViews.size)
    }

    private fun record(view: View) {
        viewState.addedViews.add(view)
        viewState.redoViews.clear()
        drawingView.clearRedo()
    }

    fun removeView(graphic: GraphicBase) {
        photoEditorView.removeView(graphic.rootView)
        viewState.addedViews.remove(graphic.rootView)
        if (viewState.currentSelectedView === graphic.rootView) viewState.currentSelectedView = null
        onPhotoEditorListener?.onRemoveView(graphic.graphicType, viewState.addedViews.size)
    }

    /** Shows the frame of the graphic's root view only, and posts WaterMarkSelectedEvent. */
    fun selectView(view: View) {
        for (added in viewState.addedViews) if (added !is DrawingView) GraphicBase.showFrame(added, false)
        GraphicBase.showFrame(view, true)
        viewState.currentSelectedView = view
        EventBus.getDefault().post(WaterMarkSelectedEvent(typeOf(view)))
    }

    /** Clears the selection and posts WaterMarkUnSelectedEvent if something was selected. */
    fun clearSelection() {
        val selected = viewState.currentSelectedView ?: return
        GraphicBase.showFrame(selected, false)
        viewState.currentSelectedView = null
        EventBus.getDefault().post(WaterMarkUnSelectedEvent())
    }

    fun undoView(): Boolean {
        val view = viewState.addedViews.removeLastOrNull() ?: return false
        if (view is DrawingView) {
            view.undo()
        } else {
            if (view === viewState.currentSelectedView) clearSelection()
            photoEditorView.removeView(view)
        }
        viewState.redoViews.add(view)
        onPhotoEditorListener?.onRemoveView(typeOf(view), viewState.addedViews.size)
        return true
    }

    fun redoView(): Boolean {
        val view = viewState.redoViews.removeLastOrNull() ?: return false
        if (view is DrawingView) view.redo() else photoEditorView.addView(view)
        viewState.addedViews.add(view)
        onPhotoEditorListener?.onAddView(typeOf(view), viewState.addedViews.size)
        return true
    }

    /** Takes every stroke and graphic off the photo and forgets the history. */
    fun clearAll() {
        clearSelection()
        for (view in viewState.addedViews) if (view !is DrawingView) photoEditorView.removeView(view)
        viewState.addedViews.clear()
        viewState.redoViews.clear()
        drawingView.clearAll()
    }

    private fun typeOf(view: View) = (view.tag as? GraphicBase)?.graphicType ?: GraphicType.BRUSH_DRAWING
}
