/*
 * Contract for touch handlers: handle an event, report whether it was consumed, and toggle
 * handling.
 */
package com.example.application.position.listener

import android.view.MotionEvent

interface TouchEventListener {

    fun onTouchEvent(event: MotionEvent): Boolean

    fun setEnabled(enabled: Boolean)
}
