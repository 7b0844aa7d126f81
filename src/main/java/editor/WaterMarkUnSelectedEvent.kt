package editor

/** Posted when the selection of graphics is cleared. */
class WaterMarkUnSelectedEvent
