package editor

import android.view.MotionEvent
import android.view.View
import editor.template.GraphicType
import editor.template.TemplateType

/** What the editor reports to its screen. */
interface OnPhotoEditorListener {
    /**
     * A text graphic asks to be edited. Plain text gives maxLength 0 (no limit); template text gives
     * its text colour there, as TemplateTextGraphic calls it.
     */
    fun onEditTextChange(rootView: View, text: String, maxLength: Int, viewType: GraphicType, templateType: TemplateType?)

    fun onAddView(viewType: GraphicType, numberOfAddedViews: Int)

    fun onRemoveView(viewType: GraphicType, numberOfAddedViews: Int)

    fun onStartViewChange(viewType: GraphicType)

    fun onStopViewChange(viewType: GraphicType)

    fun onPhotoTouch(event: MotionEvent)
}
