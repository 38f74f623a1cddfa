/*
 * Calls every registered callback, in the order added, when the gesture detector reports a double
 * tap. Events reach the detector only while enabled.
 */
package com.example.application.position.listener

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.GestureDetector
import android.view.MotionEvent

class DoubleTouchGestureListener(context: Context) : GestureDetector.SimpleOnGestureListener(), TouchEventListener {

    private val listeners = mutableListOf<() -> Unit>()

    /**
     * This object is the detector's own listener, and detector messages run on the main looper.
     */
    private var gestureDetector: GestureDetector = GestureDetector(context, this, Handler(Looper.getMainLooper()))
    private var enabled = true

    fun addListener(callback: () -> Unit) {
        listeners.add(callback)
    }

    fun isEnabled(): Boolean = enabled

    /**
     * Reports the double tap as handled even when no callback is registered.
     */
    override fun onDoubleTap(e: MotionEvent): Boolean {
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
