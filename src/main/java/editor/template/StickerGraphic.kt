/*
 * Shows a bitmap in the shared image layout. Touches on it go to the given MultiTouchListener,
 * whose taps select it.
 */
package editor.template

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import net.rennorel.photoediting.R
import net.rennorel.photoediting.lib.PhotoEditorView

/** A sticker picture on the photo. */
internal class StickerGraphic(
    photoEditorView: PhotoEditorView,
    multiTouchListener: MultiTouchListener,
    viewState: ViewState,
    graphicManager: GraphicManager,
    bitmap: Bitmap,
) : GraphicBase(photoEditorView.context, R.layout.graphic_image, GraphicType.IMAGE, graphicManager) {

    /**
     * bindViews assigns this from GraphicBase's init, before this class's init runs. The editor
     * swaps the bitmap and sets opacity through it.
     */
    lateinit var imageView: ImageView

    init {
        imageView.setImageBitmap(bitmap)
        multiTouchListener.setOnGestureControl(buildGestureController(photoEditorView, viewState))
        rootView.setOnTouchListener(multiTouchListener)
    }

    override fun bindViews(rootView: View) {
        imageView = rootView.findViewById(R.id.graphic_content)
    }
}
