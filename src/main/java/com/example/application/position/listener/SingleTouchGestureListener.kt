/*
 * Feeds touch events to a gesture detector on the main looper while enabled. When the detector
 * reports a single tap up, it invokes every callback in its list.
 */
package com.example.application.position.listener

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.GestureDetector
import android.view.MotionEvent

class SingleTouchGestureListener(context: Context): GestureDetector.SimpleOnGestureListener(), TouchEventListener {

    private val listeners = mutableListOf<() -> Unit>()
    private var gestureDetector = GestureDetector(context, this, Handler(Looper.getMainLooper()))
    private var enabled = true

    fun isEnabled(): Boolean = enabled

    /**
     * Claiming the down lets the detector keep tracking the gesture to see the tap.
     */
    override fun onDown(e: MotionEvent): Boolean = true

    /**
     * Fires as the finger lifts from a tap, without waiting to rule out a double tap.
     */
    override fun onSingleTapUp(e: MotionEvent): Boolean {
        listeners.forEach { it.invoke() }
        return true
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled()) return false

        return gestureDetector.onTouchEvent(event)
    }

    override fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }
}
