/*
 * Turns drags into rotation of an Object. The down point stays fixed, and each move measures the
 * angle from it to the current point around the zoom-scaled pivot. Only the change since the
 * previous move is applied, so the rotation builds up in steps.
 */
package com.example.application.position.listener

import android.view.MotionEvent
import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_MOVE
import com.example.application.objects.Object
import com.example.application.util.angleBetweenVectors

/**
 * Rotates the target by the change in angle between the down point and the current point, both
 * measured around the target's pivot scaled by its zoom.
 */
class RotateObjectListener(
    obj: Object
): TouchEventListener {

    companion object {
        private val TAG = RotateObjectListener::class.java.simpleName
    }

    private val target: Object = obj

    private var startX = 0f
    private var startY = 0f
    /**
     * NaN until the first move after a down, so that move only records its angle.
     */
    private var lastAngle = Float.NaN
    private var enabled = true

    fun isEnabled(): Boolean = enabled

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled()) return false

        // Unmasked action: pointer events, up and cancel fall to else and return false.
        when (event.action) {
            ACTION_DOWN -> {
                startX = event.x
                startY = event.y

                lastAngle = Float.NaN
            }

            ACTION_MOVE -> {
                // The pivot is scaled by zoom, e.g. pivot (50, 40) at zoom 2 becomes (100, 80).
                val skewX = target.getPivotX() * target.getZoom()
                val skewY = target.getPivotY() * target.getZoom()

                val radians = angleBetweenVectors(
                    startX,
                    startY,
                    skewX,
                    skewY,
                    event.x,
                    event.y,
                    skewX,
                    skewY
                )

                if (!lastAngle.isInfinite() && !lastAngle.isNaN()) {
                    val delta = radians - lastAngle
                    // The radian delta becomes degrees with the sign reversed, e.g. a delta of 0.1
                    // gives about -5.73 degrees.
                    target.postRotate(-Math.toDegrees(delta.toDouble()).toFloat())
                }

                lastAngle = radians
            }

            else -> return false
        }

        return true
    }

    override fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }
}
