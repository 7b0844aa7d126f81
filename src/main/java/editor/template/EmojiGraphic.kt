/*
 * Shows an emoji string as 56sp text in the shared text layout. The given MultiTouchListener
 * moves, scales and rotates it, and a tap on it selects it.
 */
package editor.template

import android.view.View
import android.widget.TextView
import net.rennorel.photoediting.R
import net.rennorel.photoediting.lib.PhotoEditorView

/** An emoji on the photo, shown as large text. */
internal class EmojiGraphic(
    photoEditorView: PhotoEditorView,
    multiTouchListener: MultiTouchListener,
    viewState: ViewState,
    graphicManager: GraphicManager,
    emoji: String,
) : GraphicBase(photoEditorView.context, R.layout.graphic_text, GraphicType.EMOJI, graphicManager) {

    /**
     * bindViews sets this during GraphicBase's init, which runs before this class's init block
     * reads it.
     */
    lateinit var textView: TextView

    init {
        textView.text = emoji
        multiTouchListener.setOnGestureControl(buildGestureController(photoEditorView, viewState))
        rootView.setOnTouchListener(multiTouchListener)
    }

    override fun bindViews(rootView: View) {
        textView = rootView.findViewById(R.id.graphic_content)
        textView.textSize = 56f
    }
}
