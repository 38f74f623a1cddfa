/*
 * Drags a media object by the finger's movement between consecutive move events, scaled down by
 * the object's zoom. The last touch position is kept between events and is cleared when the finger
 * lifts or the gesture is cancelled.
 */
package com.example.application.position.listener

import android.view.MotionEvent
import com.example.application.objects.MediaObject

class MoveObjectListener(
    obj: MediaObject,
): TouchEventListener {

    private var target: MediaObject = obj

    /**
     * NaN means there is no previous point, so the next move only records its position.
     */
    private var lastX: Float = Float.NaN
    private var lastY: Float = Float.NaN

    private var enabled = true

    fun isEnabled(): Boolean = enabled

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled()) return false

        when (event.actionMasked) {
            // A second finger going down is not handled here.
            MotionEvent.ACTION_POINTER_DOWN -> {
                return false
            }

            MotionEvent.ACTION_MOVE -> {
                if (!lastX.isInfinite() && !lastX.isNaN() && !lastY.isInfinite() && !lastY.isNaN()) {
                    // Screen distance is divided by zoom, e.g. a 20 px move at zoom 2 translates
                    // the object by 10.
                    val dx = (event.x - lastX) / target.getZoom()
                    val dy = (event.y - lastY) / target.getZoom()

                    target.translate(dx, dy)
                }

                lastX = event.x
                lastY = event.y
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Resetting on lift or cancel keeps the next gesture from jumping by the gap
                // between gestures.
                lastX = Float.NaN
                lastY = Float.NaN
            }
        }

        // Compares the unmasked action, so only first-finger down and move report handled, while
        // up and cancel return false.
        return event.action == MotionEvent.ACTION_MOVE || event.action == MotionEvent.ACTION_DOWN
    }

    override fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }
}
