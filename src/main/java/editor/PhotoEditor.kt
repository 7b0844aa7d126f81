package editor

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.view.MotionEvent
import android.view.View
import editor.template.EmojiGraphic
import editor.template.GraphicBase
import editor.template.GraphicManager
import editor.template.MultiTouchListener
import editor.template.StickerGraphic
import editor.template.TemplateTextGraphic
import editor.template.TemplateType
import editor.template.TextGraphic
import editor.template.TextStyle
import editor.template.TextStyleBuilder
import editor.template.ViewState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.rennorel.photoediting.lib.PhotoEditorView
import shape.ShapeBuilder
import java.io.FileOutputStream
import java.io.IOException

/**
 * The editor engine over a PhotoEditorView: brush strokes on its drawing layer, and text, template
 * text, emoji and sticker graphics above them, with one undo/redo history for all of them.
 */
@SuppressLint("ClickableViewAccessibility")
class PhotoEditor private constructor(builder: Builder) {
    private val photoEditorView = builder.photoEditorView
    private val pinchTextScalable = builder.pinchTextScalable
    private val viewState = ViewState()
    private val graphicManager = GraphicManager(photoEditorView, viewState)
    private val drawingView = photoEditorView.drawingView

    init {
        drawingView.setStrokeListener { graphicManager.addStroke() }
        // A touch on the photo (outside the graphics and while not drawing) clears the selection.
        photoEditorView.getSource().setOnTouchListener { _, event ->
            graphicManager.onPhotoEditorListener?.onPhotoTouch(event)
            if (event.actionMasked == MotionEvent.ACTION_UP) graphicManager.clearSelection()
            true
        }
    }

    class Builder(val context: Context, val photoEditorView: PhotoEditorView) {
        var pinchTextScalable = true
            private set

        fun setPinchTextScalable(scalable: Boolean) = apply { pinchTextScalable = scalable }

        fun build() = PhotoEditor(this)
    }

    private val selected: GraphicBase? get() = viewState.currentSelectedView?.tag as? GraphicBase

    fun setOnPhotoEditorListener(listener: OnPhotoEditorListener) {
        graphicManager.onPhotoEditorListener = listener
    }

    /** Turns drawing by touch on or off. */
    fun setBrushMode(brushMode: Boolean) {
        drawingView.setDrawingEnabled(brushMode)
    }

    fun setBrushShape(shapeBuilder: ShapeBuilder) {
        drawingView.setShapeBuilder(shapeBuilder)
    }

    /** Ends drawing, and with it the eraser. */
    fun stopBrushMode() {
        drawingView.setDrawingEnabled(false)
    }

    fun enableEraser() {
        drawingView.setEraser(true)
    }

    fun addTextWithStyle(text: String, style: TextStyle) {
        val graphic = TextGraphic(photoEditorView, MultiTouchListener(pinchTextScalable), viewState, graphicManager)
        graphic.setText(text)
        graphic.applyStyle(style)
        graphicManager.addView(graphic)
    }

    fun editText(rootView: View, text: String, styleBuilder: TextStyleBuilder?) {
        val graphic = rootView.tag as? TextGraphic ?: return
        graphic.setText(text)
        styleBuilder?.let { graphic.applyStyle(it) }
    }

    /** Adds a template watermark: the template's icon and the text in the given colour. */
    fun addText(text: String, colorCode: Int, type: TemplateType) {
        val graphic = TemplateTextGraphic(
            photoEditorView, MultiTouchListener(pinchTextScalable), viewState, null, graphicManager, type
        )
        graphic.updateText(text, TextStyleBuilder().withTextColor(colorCode))
        graphicManager.addView(graphic)
    }

    /** Sets the text of the selected template watermark. */
    fun updateText(text: String, type: TemplateType) {
        (selected as? TemplateTextGraphic)?.setText(text)
    }

    /** Styles the selected text or template text with the values given (null ones are left). */
    fun updateTextStyle(typeface: Typeface?, color: Int?, background: Int?, opacity: Float?) {
        val styler = TextStyleBuilder()
        typeface?.let { styler.withTextFont(it) }
        color?.let { styler.withTextColor(it) }
        background?.let { styler.withBackgroundColor(it) }
        opacity?.let { styler.withOpacity(it) }
        when (val graphic = selected) {
            is TextGraphic -> graphic.applyStyle(styler)
            is TemplateTextGraphic -> graphic.applyStyle(styler)
            else -> {}
        }
    }

    /** [text colour, background] of the selected text or template text; empty when none is selected. */
    fun getTextColors(): List<Int?> = when (val graphic = selected) {
        is TextGraphic -> graphic.getColors()
        is TemplateTextGraphic -> graphic.getColors()
        else -> emptyList()
    }

    fun getTextOpacity(): Float = when (val graphic = selected) {
        is TextGraphic -> graphic.textView.alpha
        is TemplateTextGraphic -> graphic.getAlpha()
        else -> 1f
    }

    fun addEmoji(text: String) {
        graphicManager.addView(EmojiGraphic(photoEditorView, MultiTouchListener(true), viewState, graphicManager, text))
    }

    fun addSticker(bitmap: Bitmap) {
        graphicManager.addView(StickerGraphic(photoEditorView, MultiTouchListener(true), viewState, graphicManager, bitmap))
    }

    /** Shows the bitmap in the selected sticker. */
    fun replaceSticker(bitmap: Bitmap) {
        (selected as? StickerGraphic)?.imageView?.setImageBitmap(bitmap)
    }

    fun getStickerOpacity(): Float = (selected as? StickerGraphic)?.imageView?.alpha ?: 1f

    fun setStickerOpacity(opacity: Float) {
        (selected as? StickerGraphic)?.imageView?.alpha = opacity
    }

    fun undo(): Boolean = graphicManager.undoView()

    fun redo(): Boolean = graphicManager.redoView()

    /** True when no stroke or graphic is on the photo. */
    fun hasNoChanges(): Boolean = viewState.addedViews.isEmpty()

    /**
     * Draws the photo, its strokes and graphics (without the selection frame) into a PNG at path.
     * With isClearViewsEnabled the strokes and graphics are cleared afterwards, since the saved
     * picture holds them. Any failure gives SaveResult.Failure.
     */
    suspend fun save(path: String, saveSettings: SaveSettings): SaveResult = try {
        val frameShown = viewState.currentSelectedView
        frameShown?.let { GraphicBase.showFrame(it, false) }
        val bitmap = Bitmap.createBitmap(photoEditorView.width, photoEditorView.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        if (!saveSettings.isTransparencyEnabled) canvas.drawColor(Color.WHITE)
        photoEditorView.draw(canvas)
        frameShown?.let { GraphicBase.showFrame(it, true) }
        withContext(Dispatchers.IO) {
            FileOutputStream(path).use {
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)) throw IOException("PNG not written")
            }
        }
        if (saveSettings.isClearViewsEnabled) graphicManager.clearAll()
        SaveResult.Success
    } catch (e: Exception) {
        SaveResult.Failure(e)
    }
}
