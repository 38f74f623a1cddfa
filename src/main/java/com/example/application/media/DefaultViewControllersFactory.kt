/*
 * Builds the corner buttons of a frame. Each controller is an ImageObject with a drawable drawn at
 * the view's controller size, placed by a ControllerObjectPositionCalculator from the frame and a
 * gravity, and driven by a listener bound to that frame. createControllers decides which buttons
 * go in which corners. bitmap and controller are protected so that a subclass can add buttons that
 * get the same size and edit mode.
 */
package com.example.application.media

import android.content.Context
import android.graphics.Bitmap
import androidx.core.content.ContextCompat
import com.example.application.GlStoryView
import com.example.application.R
import com.example.application.objects.FrameObject
import com.example.application.objects.ImageObject
import com.example.application.objects.MediaObject
import com.example.application.objects.id.IdFactory
import com.example.application.position.ControllerObjectPositionCalculator
import com.example.application.position.GRAVITY_BOTTOM
import com.example.application.position.GRAVITY_LEFT
import com.example.application.position.GRAVITY_RIGHT
import com.example.application.position.GRAVITY_TOP
import com.example.application.position.ViewSize
import com.example.application.position.listener.DeleteObjectListener
import com.example.application.position.listener.RotateObjectListener
import com.example.application.position.listener.ScaleObjectListener
import com.example.application.position.listener.TouchEventListener
import com.example.application.util.toBitmap

/**
 * Rotate (top right), scale (bottom right) and, for a deletable frame, delete (top left)
 * controllers. They are drawn in view pixels, at the view's controller size.
 */
open class DefaultViewControllersFactory(
    private val view: GlStoryView,
    private val root: FrameObject,
    protected val context: Context,
    protected val idFactory: IdFactory,
) : ViewControllersFactory {

    /**
     * This never returns null. The list holds rotate and scale, and delete is added third only for
     * a deletable frame, so callers get two or three objects.
     */
    override fun createControllers(frame: FrameObject): List<MediaObject>? {
        val controllers = mutableListOf<MediaObject>(
            controller(frame, bitmap(R.drawable.controller_rotate), idFactory.getRotateControllerId(),
                GRAVITY_TOP or GRAVITY_RIGHT, RotateObjectListener(frame)),
            controller(frame, bitmap(R.drawable.controller_scale), idFactory.getScaleControllerId(),
                GRAVITY_BOTTOM or GRAVITY_RIGHT, ScaleObjectListener(frame)),
        )
        if (frame.deletable) {
            // Only the delete listener gets the root frame and the context as well as the frame it
            // acts on.
            controllers += controller(frame, bitmap(R.drawable.controller_delete), idFactory.getCloseControllerId(),
                GRAVITY_TOP or GRAVITY_LEFT, DeleteObjectListener(frame, root, context))
        }
        return controllers
    }

    /**
     * The !! throws if the resource does not resolve to a drawable. The size is the same
     * viewControllersSize that controller() gives the calculator, so the image and its box match.
     */
    protected fun bitmap(drawable: Int): Bitmap =
        ContextCompat.getDrawable(context, drawable)!!.toBitmap(view.viewControllersSize)

    protected fun controller(frame: FrameObject, bitmap: Bitmap, id: String, gravity: Int, listener: TouchEventListener): ImageObject {
        val size = view.viewControllersSize
        // Width and height are both the controller size, so every controller is square in view
        // pixels.
        val calculator = ControllerObjectPositionCalculator(frame, size, size, gravity, 0)
        // A controller answers touches only while its frame may be edited.
        return ImageObject(bitmap, ViewSize(view), 1f, context, calculator, id, listener)
            .apply { setEditMode(frame.getEditMode()) }
    }
}
