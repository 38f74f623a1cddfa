/*
 * Toggles a selection flag on each confirmed single tap. Each toggle swaps the image object's
 * bitmap between the selected and unselected one and tells every select listener the new state.
 * Touch events reach the gesture detector only while enabled, and the detector calls back into
 * onDown and onSingleTapConfirmed.
 */
package com.example.application.position.listener

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.GestureDetector
import android.view.MotionEvent
import com.example.application.objects.ImageObject
import java.util.LinkedList

class ChangeImageOnSelectObjectListener(
    context: Context,
    private var imageObject: ImageObject?,
    private val bitmapOnSelect: Bitmap,
    private val bitmapOnUnselect: Bitmap,
    private var selected: Boolean = false,
) : GestureDetector.SimpleOnGestureListener(), TouchEventListener {

    init {
        // Both bitmaps must match in width and height, or construction fails.
        if (bitmapOnSelect.width != bitmapOnUnselect.width || bitmapOnSelect.height != bitmapOnUnselect.height) {
            throw IllegalStateException(
                "Bitmaps with different size, namely ${bitmapOnSelect.width}x${bitmapOnSelect.height} " +
                        "and ${bitmapOnUnselect.width}x${bitmapOnUnselect.height}, " +
                        "can lead to inappropriate visual state"
            )
        }
    }

    fun interface OnSelectListener {
        fun onSelectChanged(selected: Boolean)
    }

    private val selectListeners = LinkedList<OnSelectListener>()

    private var enabled: Boolean = true
    /**
     * This object is the detector's own listener, and detector messages run on the main looper.
     */
    private var gestureDetector: GestureDetector? = GestureDetector(context, this, Handler(Looper.getMainLooper()))

    fun addSelectListener(listener: OnSelectListener) = selectListeners.add(listener)

    fun isEnabled(): Boolean = enabled

    fun setImageObject(imageObject: ImageObject?) {
        this.imageObject = imageObject
    }

    /**
     * Recycles both bitmaps when this object is garbage collected, so neither may be drawn
     * elsewhere after that point.
     */
    protected fun finalize() {
        if (!bitmapOnSelect.isRecycled) {
            bitmapOnSelect.recycle()
        }

        if (!bitmapOnUnselect.isRecycled) {
            bitmapOnUnselect.recycle()
        }
    }

    /**
     * Claiming the down lets the detector keep tracking the gesture so it can report a confirmed
     * tap.
     */
    override fun onDown(e: MotionEvent): Boolean = true

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        // Starts from the constructor's value; e.g. false becomes true on the first tap and shows
        // bitmapOnSelect.
        selected = !selected
        // With no image object set, the flag still flips and listeners still run.
        imageObject?.setBitmap(if (selected) bitmapOnSelect else bitmapOnUnselect)
        selectListeners.forEach {
            it.onSelectChanged(selected)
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
