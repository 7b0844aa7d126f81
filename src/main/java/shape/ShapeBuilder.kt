/*
 * Holds brush stroke settings (shape, size, opacity, colour) as a fluent builder. Each setter
 * returns the same instance, and the properties are read-only from outside.
 */
package shape

import android.graphics.Color

/** Size, opacity (0-255) and colour of brush strokes. */
class ShapeBuilder {
    var shapeType = ShapeType.BRUSH
        private set
    var size = 25f
        private set
    var opacity = 255
        private set
    var color = Color.WHITE
        private set

    fun setShape(type: ShapeType) = apply { shapeType = type }

    fun withSize(size: Float) = apply { this.size = size }

    fun withOpacity(opacity: Int) = apply { this.opacity = opacity }

    fun withColor(color: Int) = apply { this.color = color }
}
