/*
 * Deletes a media object from its group when it is tapped. Events pass from onTouchEvent to the
 * gesture detector, which calls onSingleTapConfirmed. That callback removes, destroys and reports
 * the object, then clears the target and the detector.
 */
package com.example.application.position.listener

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.GestureDetector
import android.view.MotionEvent
import com.example.application.objects.MediaObject
import com.example.application.objects.MediaObjectGroup

/**
 * On a confirmed single tap, removes the target from the parent group, destroys it and notifies delete
 * listeners; this happens at most once.
 */
class DeleteObjectListener(
    obj: MediaObject,
    private val parent: MediaObjectGroup,
    context: Context,
): GestureDetector.SimpleOnGestureListener(), TouchEventListener {

    private val deleteListeners: MutableList<() -> Unit> = mutableListOf()

    /**
     * Null once the object has been deleted.
     */
    private var target: MediaObject? = obj
    private var gestureDetector: GestureDetector? = GestureDetector(context, this, Handler(Looper.getMainLooper()))
    private var enabled = true

    fun addDeleteListener(listener: () -> Unit) {
        deleteListeners.add(listener)
    }

    fun isEnabled(): Boolean = enabled

    /**
     * Claiming the down lets the detector go on to confirm a single tap.
     */
    override fun onDown(e: MotionEvent): Boolean = true

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        if (target == null) return false

        // The object leaves the group before it is destroyed, and listeners run only after both
        // steps.
        parent.removeObject(target!!)
        target?.destroy()
        target = null
        // With no detector, onTouchEvent returns false for every later event.
        gestureDetector = null

        for (listener in deleteListeners) {
            listener.invoke()
        }

        return true
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled()) return false

        return gestureDetector?.onTouchEvent(event) ?: false
    }

    override fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }
}
