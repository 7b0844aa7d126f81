package editor

import editor.template.GraphicType

/** Posted when a graphic on the photo becomes selected. */
class WaterMarkSelectedEvent(val type: GraphicType)
