/*
 * Lists the stroke shapes a ShapeBuilder can hold.
 */
package shape

enum class ShapeType {
    BRUSH,
}
