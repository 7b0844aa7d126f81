/*
 * Holds plain text in the shared text layout, styled through TextStyleBuilder. It remembers the
 * last text colour and background applied so the editor can read them back.
 */
package editor.template

import android.view.View
import android.widget.TextView
import net.rennorel.photoediting.R
import net.rennorel.photoediting.lib.PhotoEditorView

/** Plain text on the photo; a tap on it while selected asks the listener to edit it. */
internal class TextGraphic(
    photoEditorView: PhotoEditorView,
    multiTouchListener: MultiTouchListener,
    viewState: ViewState,
    private val graphicManager: GraphicManager,
) : GraphicBase(photoEditorView.context, R.layout.graphic_text, GraphicType.TEXT, graphicManager) {

    /**
     * Bound by bindViews in GraphicBase's init, before this class's own init.
     */
    lateinit var textView: TextView

    /**
     * Null until a style carrying that value is applied; styles without it keep the previous
     * value.
     */
    private var color: Int? = null
    private var background: Int? = null

    init {
        multiTouchListener.setOnGestureControl(buildGestureController(photoEditorView, viewState))
        rootView.setOnTouchListener(multiTouchListener)
    }

    override fun bindViews(rootView: View) {
        textView = rootView.findViewById(R.id.graphic_content)
    }

    override fun saveTextState(view: View) {
        // Passes maxLength 0 and no template type, the plain-text form of onEditTextChange.
        graphicManager.onPhotoEditorListener?.onEditTextChange(
            view, textView.text.toString(), 0, GraphicType.TEXT, null
        )
    }

    fun setText(text: String) {
        textView.text = text
    }

    /** Applies the style and keeps the text colour and background it sets. */
    fun applyStyle(styler: TextStyleBuilder) {
        styler.applyStyle(textView)
        (styler.styleValues[TextStyleBuilder.StyleKey.COLOR] as Int?)?.let { color = it }
        (styler.styleValues[TextStyleBuilder.StyleKey.BACKGROUND] as Int?)?.let { background = it }
    }

    /**
     * Always two entries, colour first; after only withTextColor(RED), it is [RED, null].
     */
    fun getColors(): List<Int?> = listOf(color, background)
}
