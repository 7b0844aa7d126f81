package util

import android.graphics.Bitmap
import event.TemplateBitmapReadyEvent
import org.greenrobot.eventbus.EventBus

/**
 * Holds the thumbnail of the photo being edited, which the template list shows behind each entry.
 */
object ThumbnailLoader {
    @Volatile
    var bitmap: Bitmap? = null
        private set

    fun put(bitmap: Bitmap) {
        this.bitmap = bitmap
        EventBus.getDefault().post(TemplateBitmapReadyEvent())
    }
}
