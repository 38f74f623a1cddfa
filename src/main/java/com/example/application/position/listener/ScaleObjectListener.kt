package com.example.application.position.listener

import android.view.MotionEvent
import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_MOVE
import com.example.application.objects.MediaObject
import kotlin.math.max

/**
 * Applies factors computed from the drag since the down, relative to values captured at the down.
 */
class ScaleObjectListener(
    obj: MediaObject,
): TouchEventListener {

    private val target: MediaObject = obj

    private var startLeft = 0
    private var startTop = 0

    private var touchStartX = 0f
    private var touchStartY = 0f

    private var enabled = true

    fun isEnabled(): Boolean = enabled

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled()) return false

        when (event.action) {
            ACTION_DOWN -> {
                touchStartX = event.x
                touchStartY = event.y

                startLeft = target.rotationAngle
                startTop = target.x
            }

            ACTION_MOVE -> {
                // Drag distance is divided by zoom, e.g. 40 px at zoom 2 counts as 20.
                val dx = (event.x - touchStartX) / target.zoom
                val dy = (event.y - touchStartY) / target.zoom

                val newLeft = (startLeft + dx)
                val newTop = (startTop + dy)

                val scaleX = newLeft / target.sizeWidth
                val scaleY = newTop / target.sizeHeight

                // Factors below 0.1 on either axis are ignored, but the event is still consumed.
                if (scaleX < 0.1 || scaleY < 0.1) {
                    return true
                }

                // Flipped targets get one factor on both axes, the larger of the two, e.g. 1.2 and
                // 0.9 give 1.2.
                if (target.isFlipped) {
                    val s = max(scaleX, scaleY)
                    target.translate(s, s)
                } else {
                    target.translate(scaleX, scaleY)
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
