package editor.template

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.hypot

/**
 * Moves a graphic with one finger, scales (when isScalable) and rotates it with two; a touch that
 * neither moves past the touch slop nor uses a second finger is a tap.
 */
class MultiTouchListener(private val isScalable: Boolean) : View.OnTouchListener {

    interface OnGestureControl {
        fun onClick()
        fun onStart()
        fun onStop()
    }

    private var gestureControl: OnGestureControl? = null
    private var downX = 0f
    private var downY = 0f
    private var startTx = 0f
    private var startTy = 0f
    private var startDistance = 0f
    private var startAngle = 0f
    private var startScale = 1f
    private var startRotation = 0f
    private var moved = false
    private var multiTouch = false

    fun setOnGestureControl(control: OnGestureControl?) {
        gestureControl = control
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.rawX
                downY = event.rawY
                startTx = view.translationX
                startTy = view.translationY
                moved = false
                multiTouch = false
                gestureControl?.onStart()
            }
            MotionEvent.ACTION_POINTER_DOWN -> if (event.pointerCount == 2) {
                multiTouch = true
                startDistance = distance(event)
                startAngle = angle(event)
                startScale = view.scaleX
                startRotation = view.rotation
            }
            MotionEvent.ACTION_MOVE -> if (multiTouch) {
                if (event.pointerCount >= 2) {
                    if (isScalable && startDistance > 0f) {
                        val scale = startScale * distance(event) / startDistance
                        view.scaleX = scale
                        view.scaleY = scale
                    }
                    view.rotation = startRotation + angle(event) - startAngle
                }
            } else {
                val dx = event.rawX - downX
                val dy = event.rawY - downY
                if (!moved) {
                    val slop = ViewConfiguration.get(view.context).scaledTouchSlop
                    moved = abs(dx) > slop || abs(dy) > slop
                }
                if (moved) {
                    view.translationX = startTx + dx
                    view.translationY = startTy + dy
                }
            }
            MotionEvent.ACTION_UP -> {
                gestureControl?.onStop()
                if (!moved && !multiTouch) {
                    gestureControl?.onClick()
                }
            }
            MotionEvent.ACTION_CANCEL -> gestureControl?.onStop()
        }
        return true
    }

    private fun distance(event: MotionEvent) =
        hypot(event.getRawX(1) - event.getRawX(0), event.getRawY(1) - event.getRawY(0))

    private fun angle(event: MotionEvent) = Math.toDegrees(
        atan2((event.getRawY(1) - event.getRawY(0)).toDouble(), (event.getRawX(1) - event.getRawX(0)).toDouble())
    ).toFloat()
}
