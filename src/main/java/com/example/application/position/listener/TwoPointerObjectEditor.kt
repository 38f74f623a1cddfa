/*
 * Turns touch gestures into edits of one MediaObject: one finger drags it, and two fingers scale
 * it by the change in their distance and rotate it by the change in the angle between them. Each
 * event is compared with the last one stored in lastX/lastY or lastSpan/lastAngle. NaN in those
 * fields means there is no baseline, so the first move after a finger goes down or up only records
 * positions. setEditedObject must be called first; until then every event returns false.
 */
package com.example.application.position.listener

import android.view.MotionEvent
import com.example.application.objects.MediaObject
import kotlin.math.atan2
import kotlin.math.hypot

/**
 * Edits the content of a frame: one finger moves it, two fingers scale and rotate it.
 */
class TwoPointerObjectEditor : TouchEventListener {

    private var target: MediaObject? = null
    private var enabled = true
    private var lastX = Float.NaN
    private var lastY = Float.NaN
    private var lastSpan = Float.NaN
    private var lastAngle = Float.NaN

    fun setEditedObject(obj: MediaObject) {
        target = obj
    }

    fun isEnabled(): Boolean = enabled

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val target = target ?: return false
        if (!isEnabled()) return false
        val zoom = target.getZoom()
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                lastSpan = span(event)
                lastAngle = angle(event)
            }
            MotionEvent.ACTION_MOVE -> {
                // Two-finger edits need the baseline set by ACTION_POINTER_DOWN, and span and
                // angle read only the first two pointers.
                if (event.pointerCount >= 2 && !lastSpan.isNaN()) {
                    val span = span(event)
                    val angle = angle(event)
                    // A zero baseline span would divide by zero, so scaling skips it. For example,
                    // a span of 300 after 200 scales by 1.5.
                    if (lastSpan > 0f) target.postScale(span / lastSpan, span / lastSpan)
                    // Screen angles grow clockwise, rotations counterclockwise.
                    target.postRotate(-Math.toDegrees((angle - lastAngle).toDouble()).toFloat())
                    lastSpan = span
                    lastAngle = angle
                } else if (event.pointerCount == 1 && !lastX.isNaN()) {
                    // Dividing by zoom turns screen pixels into object units: a 20 px drag at zoom
                    // 2 moves the object by 10.
                    target.translate((event.x - lastX) / zoom, (event.y - lastY) / zoom)
                }
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_POINTER_UP -> {
                lastSpan = Float.NaN
                lastX = Float.NaN
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                lastX = Float.NaN
                lastSpan = Float.NaN
            }
            else -> return false
        }
        return true
    }

    private fun span(event: MotionEvent) = hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0))

    private fun angle(event: MotionEvent) = atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0))

    override fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }
}
