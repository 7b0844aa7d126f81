/*
 * Turns touches on a graphic's view into a new translation, scale and rotation, and reports
 * gesture start, stop and tap to an OnGestureControl. ACTION_DOWN records the finger and
 * translation baselines. ACTION_POINTER_DOWN switches to two-finger mode with its own baselines.
 * ACTION_MOVE recomputes the view's properties from those baselines, and ACTION_UP decides whether
 * the touch was a tap.
 */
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

    /**
     * Stays null until setOnGestureControl is called; until then every callback is skipped.
     */
    private var gestureControl: OnGestureControl? = null
    /**
     * Screen (raw) coordinates of the first finger. They don't shift as the view moves under the
     * finger, so drag offsets stay stable.
     */
    private var downX = 0f
    private var downY = 0f
    /**
     * A drag sets the translation to these values plus the finger's raw offset.
     */
    private var startTx = 0f
    private var startTy = 0f
    /**
     * Baselines taken when the second finger lands. Each move recomputes scale and rotation from
     * them, so nothing accumulates.
     */
    private var startDistance = 0f
    private var startAngle = 0f
    private var startScale = 1f
    private var startRotation = 0f
    /**
     * Once the slop is passed this stays true for the gesture, so later small moves still
     * translate.
     */
    private var moved = false
    /**
     * Stays true until the next ACTION_DOWN. After one of two fingers lifts, the remaining finger
     * neither drags nor makes a tap.
     */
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
            // Only the second finger sets baselines; a third changes nothing, and moves keep using
            // pointers 0 and 1.
            MotionEvent.ACTION_POINTER_DOWN -> if (event.pointerCount == 2) {
                multiTouch = true
                startDistance = distance(view, event)
                startAngle = angle(view, event)
                startScale = view.scaleX
                startRotation = view.rotation
            }
            MotionEvent.ACTION_MOVE -> if (multiTouch) {
                if (event.pointerCount >= 2) {
                    // Example: start scale 1 with fingers 100px apart, now 150px apart, gives 1.5.
                    // A zero start distance would divide by zero, so scaling is skipped then.
                    if (isScalable && startDistance > 0f) {
                        val scale = startScale * distance(view, event) / startDistance
                        view.scaleX = scale
                        view.scaleY = scale
                    }
                    // Adds the change in the finger line's angle, e.g. 30° to 75° turns the view
                    // by 45°.
                    view.rotation = startRotation + angle(view, event) - startAngle
                }
            } else {
                val dx = event.rawX - downX
                val dy = event.rawY - downY
                if (!moved) {
                    // Passing the system touch slop on either axis starts the drag. The first drag
                    // step applies the whole offset, slop included.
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
                // onStop always comes first. A tap also needs no drag and no second finger.
                if (!moved && !multiTouch) {
                    gestureControl?.onClick()
                }
            }
            // A cancelled gesture ends without a tap.
            MotionEvent.ACTION_CANCEL -> gestureControl?.onStop()
        }
        // Consuming every event, ACTION_DOWN included, keeps the rest of the gesture coming to
        // this listener.
        return true
    }

    /** The two fingers in the parent's coordinates, where the graphic's own scale and rotation don't count. */
    private fun fingers(view: View, event: MotionEvent): FloatArray {
        // Without this mapping, on a view already scaled 2x the fingers would measure half as far
        // apart, and the pinch would work against its own result.
        val points = floatArrayOf(event.getX(0), event.getY(0), event.getX(1), event.getY(1))
        view.matrix.mapPoints(points)
        return points
    }

    private fun distance(view: View, event: MotionEvent) =
        fingers(view, event).let { hypot(it[2] - it[0], it[3] - it[1]) }

    /**
     * atan2 of the finger line, in degrees from -180 to 180; fingers at (0,0) and (0,10) give 90.
     */
    private fun angle(view: View, event: MotionEvent) = fingers(view, event).let {
        Math.toDegrees(atan2((it[3] - it[1]).toDouble(), (it[2] - it[0]).toDouble())).toFloat()
    }
}
