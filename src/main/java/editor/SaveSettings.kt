package editor

/**
 * isTransparencyEnabled: the area outside the photo stays transparent (else white).
 * isClearViewsEnabled: after a successful save the strokes and graphics are cleared.
 */
class SaveSettings private constructor(val isTransparencyEnabled: Boolean, val isClearViewsEnabled: Boolean) {

    class Builder {
        private var transparent = true
        private var clearViews = true

        fun setTransparent(transparent: Boolean) = apply { this.transparent = transparent }

        fun setClearViews(clearViews: Boolean) = apply { this.clearViews = clearViews }

        fun build() = SaveSettings(transparent, clearViews)
    }
}
