package editor.template

/** What a graphic on the photo is; BRUSH_DRAWING stands for a brush stroke. */
enum class GraphicType {
    BRUSH_DRAWING,
    TEXT,
    TEMPLATE_IMAGE_TEXT,
    IMAGE,
    EMOJI,
}
