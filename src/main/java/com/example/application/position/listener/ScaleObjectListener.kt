/*
 * Resizes a MediaObjectGroup by dragging. A down records the touch point and the group's width and
 * height. Each move adds the zoom-corrected drag distance to that starting size and scales by its
 * ratio to the group's current size.
 */
package com.example.application.position.listener

import android.view.MotionEvent
import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_MOVE
import com.example.application.objects.MediaObjectGroup
import kotlin.math.max

class ScaleObjectListener(
    obj: MediaObjectGroup,
): TouchEventListener {

    private val target: MediaObjectGroup = obj

    /**
     * Hold the group's width and height as captured on down.
     */
    private var startLeft = 0
    private var startTop = 0

    private var touchStartX = 0f
    private var touchStartY = 0f

    private var enabled = true

    fun isEnabled(): Boolean = enabled

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled()) return false

        // Unmasked action: pointer events, up and cancel fall to else and return false.
        when (event.action) {
            ACTION_DOWN -> {
                touchStartX = event.x
                touchStartY = event.y

                startLeft = target.getObjectWidth()
                startTop = target.getObjectHeight()
            }

            ACTION_MOVE -> {
                val dx = (event.x - touchStartX) / target.getZoom()
                val dy = (event.y - touchStartY) / target.getZoom()

                val newLeft = (startLeft + dx)
                val newTop = (startTop + dy)

                // The ratio is taken against the current size, not the starting one. E.g. start
                // 100 and a 20 px drag at zoom 1 give 1.2 while the width is 100, and 1.0 once the
                // width reads 120.
                val scaleX = newLeft / target.getObjectWidth()
                val scaleY = newTop / target.getObjectHeight()

                // A factor below 0.1 on either axis skips scaling, but the event still counts as
                // handled.
                if (scaleX < 0.1 || scaleY < 0.1) {
                    return true
                }

                // Targets that keep their aspect get one factor on both axes, the larger of the two, e.g. 1.2 and
                // 0.9 give 1.2.
                if (target.isMovable()) {
                    val s = max(scaleX, scaleY)
                    target.postScale(s, s)
                } else {
                    target.postScale(scaleX, scaleY)
                }
            }

            else -> return false
        }

        return true
    }

    override fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

}
