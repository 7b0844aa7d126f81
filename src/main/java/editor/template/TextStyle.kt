package editor.template

/** The style a new text graphic is added with. */
class TextStyle : TextStyleBuilder() {
    fun setColor(color: Int) {
        withTextColor(color)
    }
}
