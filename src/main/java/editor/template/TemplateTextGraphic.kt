/*
 * A graphic for the photo editor view that pairs an icon chosen by template type with editable
 * text. Construction attaches touch handling through the shared multi-touch listener, and
 * bindViews finds the image and text views and sets the default typeface. updateText and
 * applyStyle apply a style builder to the text and record its color and background, which
 * getColors reports. saveTextState sends the current text and color to the editor listener.
 */
package editor.template

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import net.rennorel.photoediting.R
import net.rennorel.photoediting.lib.PhotoEditorView

@SuppressLint("ClickableViewAccessibility")
internal class TemplateTextGraphic(
    private val mPhotoEditorView: PhotoEditorView,
    private val mMultiTouchListener: MultiTouchListener,
    private val mViewState: ViewState,
    private val mDefaultTextTypeface: Typeface?,
    private val mGraphicManager: GraphicManager,
    private val mTemplateType: TemplateType,
) : GraphicBase(mPhotoEditorView.context, R.layout.t, GraphicType.TEMPLATE_IMAGE_TEXT, mGraphicManager) {

    private var imageView: ImageView? = null
    private var textView: TextView? = null
    /**
     * These hold the last color and background taken from a style builder, and stay null until a
     * builder supplies them.
     */
    private var color: Int? = null
    private var background: Int? = null

    init {
        // Touch handling is attached once, at construction.
        setUpTouch()
    }

    // Keeps the previous values when the styler has no entry for a key
    private fun updateColors(styler: TextStyleBuilder?) {
        // A null styler changes neither field, and each stored value is cast to Int.
        if (styler?.styleValues?.get(TextStyleBuilder.StyleKey.COLOR) != null) {
            this.color = styler.styleValues[TextStyleBuilder.StyleKey.COLOR] as Int
        }
        if (styler?.styleValues?.get(TextStyleBuilder.StyleKey.BACKGROUND) != null) {
            this.background = styler.styleValues[TextStyleBuilder.StyleKey.BACKGROUND] as Int
        }
    }

    private fun setUpTouch() {
        val onGestureListener = buildGestureController(mPhotoEditorView, mViewState)
        // The shared listener gets this graphic's gesture controller before it is attached to the
        // root view.
        mMultiTouchListener.setOnGestureControl(onGestureListener)
        rootView.setOnTouchListener(mMultiTouchListener)
    }

    override fun bindViews(rootView: View) {
        imageView = rootView.findViewById(R.id.v)
        textView = rootView.findViewById(R.id.w)
        // A null default typeface gives the TextView the platform default.
        textView?.typeface = mDefaultTextTypeface
    }

    override fun saveTextState(view: View) {
        // When no text view is bound, text becomes the string "null" and color falls back to 0.
        val text = textView?.text.toString()
        val color = textView?.currentTextColor ?: 0
        // Nothing is sent when no editor listener is set, and the template type is passed along
        // with the graphic type.
        mGraphicManager.onPhotoEditorListener?.onEditTextChange(view, text, color, GraphicType.TEMPLATE_IMAGE_TEXT, mTemplateType)
    }

    fun updateText(text: String?, styler: TextStyleBuilder?) {
        textView?.let { tv ->
            tv.text = text
            // Style is applied after the text is set, and colors are recorded only when a text
            // view is bound.
            styler?.applyStyle(tv)
            updateColors(styler)
        }

        imageView?.apply {
            // The icon depends only on the template type, not on the text or the styler.
            when (mTemplateType) {
                TemplateType.TEMPLATE_WECHAT -> setImageResource(R.drawable.f1)
                TemplateType.TEMPLATE_WEIBO -> setImageResource(R.drawable.g1)
                TemplateType.TEMPLATE_DY -> setImageResource(R.drawable.a1)
                TemplateType.TEMPLATE_XHS -> setImageResource(R.drawable.h1)
                TemplateType.TEMPLATE_COPYRIGHT -> setImageResource(R.drawable.Z0)
                TemplateType.TEMPLATE_LOCATION -> setImageResource(R.drawable.d1)
                TemplateType.TEMPLATE_EMAIL -> setImageResource(R.drawable.b1)
                TemplateType.TEMPLATE_LINK -> setImageResource(R.drawable.c1)
                TemplateType.TEMPLATE_PHONE -> setImageResource(R.drawable.e1)
                TemplateType.TEMPLATE_AT -> setImageResource(R.drawable.X0)
                TemplateType.TEMPLATE_CAMERA -> setImageResource(R.drawable.Y0)
            }
        }
    }

    fun getColors(): List<Int?> {
        // The order is fixed, color then background, and either may be null.
        return listOf(color, background)
    }

    fun getAlpha(): Float {
        // Full opacity is reported when no text view is bound.
        return textView?.alpha ?: 1.0f
    }

    fun setText(newText: String) {
        // Only the text changes: style, stored colors and icon stay as they were.
        this.textView?.text = newText
    }

    fun applyStyle(styler: TextStyleBuilder?) {
        // Works like updateText but keeps the text and icon, and does nothing when no text view is
        // bound.
        textView?.let { tv ->
            styler?.applyStyle(tv)
            updateColors(styler)
        }
    }

}
