/*
 * Carries a sticker bitmap, which the type allows to be null.
 */
package events

import android.graphics.Bitmap

class StickerClickedEvent(val sticker: Bitmap?)
