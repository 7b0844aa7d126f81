package editor

import editor.template.TemplateType

/** Template text entered for a new template watermark (isNewAdd) or for the selected one. */
class ImageTextSelectedEvent(val text: String, val type: TemplateType, val isNewAdd: Boolean)
