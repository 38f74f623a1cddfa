package com.example.application.position.listener

import android.view.MotionEvent

/**
 * Hands every event to all of its enabled listeners, so each gesture detector sees the whole
 * gesture. The event counts as consumed when any of them consumed it.
 */
class TouchEventMultiListener(private val listeners: List<TouchEventListener>) : TouchEventListener {

    private var enabled = true

    fun isEnabled(): Boolean = enabled

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled()) return false
        var consumed = false
        for (listener in listeners) {
            consumed = listener.onTouchEvent(event) || consumed
        }
        return consumed
    }

    override fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }
}
