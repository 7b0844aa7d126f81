/*
 * Collects style values by key through chainable with* calls and writes whichever were set onto a
 * TextView. A repeated key keeps the last value.
 */
package editor.template

import android.graphics.Typeface
import android.widget.TextView

/** Style values for a text graphic, applied to its TextView by applyStyle. */
open class TextStyleBuilder {

    enum class StyleKey {
        COLOR,
        BACKGROUND,
        FONT_FAMILY,
        OPACITY,
    }

    /**
     * In a HashMap, applyStyle's order is unspecified. Each key sets a different property, so the
     * order doesn't change the result.
     */
    val styleValues: MutableMap<StyleKey, Any> = HashMap()

    fun withTextColor(color: Int) = apply { styleValues[StyleKey.COLOR] = color }

    fun withBackgroundColor(color: Int) = apply { styleValues[StyleKey.BACKGROUND] = color }

    fun withTextFont(typeface: Typeface) = apply { styleValues[StyleKey.FONT_FAMILY] = typeface }

    fun withOpacity(opacity: Float) = apply { styleValues[StyleKey.OPACITY] = opacity }

    /**
     * Properties with no key set keep what the TextView already had. Each cast relies on the
     * matching with* method having stored that type.
     */
    fun applyStyle(textView: TextView) {
        for ((key, value) in styleValues) {
            when (key) {
                StyleKey.COLOR -> textView.setTextColor(value as Int)
                StyleKey.BACKGROUND -> textView.setBackgroundColor(value as Int)
                StyleKey.FONT_FAMILY -> textView.typeface = value as Typeface
                StyleKey.OPACITY -> textView.alpha = value as Float
            }
        }
    }
}
