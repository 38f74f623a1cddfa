/*
 * Pins a fixed-size object, 88 by 88 by default, to one corner of a parent object chosen by
 * gravity flags. Construction validates and completes the gravity, then fixes the offset that
 * moves the matching corner of this box onto the anchor. Parent rotation, translation and scale
 * events only mark this object dirty. calculateLayout then rotates the parent's zoomed corners
 * around its pivot, picks the anchor corner and maps this object's corners there.
 */
package com.example.application.position

import android.graphics.Matrix
import android.util.Log
import com.example.application.objects.state.CalculatorState
import com.example.application.objects.state.ControllerObjectCalculatorState
import com.example.application.util.scalePoint

class ControllerObjectPositionCalculator(
    private val parentObject: com.example.application.objects.Object,
    width: Int = 88,
    height: Int = 88,
    @Gravity
    gravity: Int,
    private val marginX: Int,
    private val marginY: Int,
) : ObjectPositionCalculator(
    width = width,
    height = height,
    rootSize = parentObject.getContainer(),
) {

    /**
     * Uses one margin for both axes.
     */
    constructor(
        parentObject: com.example.application.objects.Object,
        width: Int,
        height: Int,
        @Gravity
        gravity: Int,
        margin: Int
    ): this(parentObject, width, height, gravity, margin, margin)

    companion object {
        private val TAG = ControllerObjectPositionCalculator::class.java.simpleName
    }

    @Gravity
    private val gravity: Int
    private var offsetX = 0F
    private var offsetY = 0F

    init {
        // The parent's updateIfDirty sends 0 here, so each parent layout pass also marks this
        // object dirty.
        parentObject.addRotationListener { isDirty = true }
        parentObject.addTranslateListener { _, _ ->
            isDirty = true
        }
        parentObject.addScaleListener { _, _ ->
            isDirty = true
        }
        // Opposite flags on one axis are rejected with IllegalArgumentException.
        if (gravity and GRAVITY_TOP > 0 && gravity and GRAVITY_BOTTOM > 0) {
            throw IllegalArgumentException("gravity cannot contain both GRAVITY_TOP and GRAVITY_BOTTOM values")
        }
        if (gravity and GRAVITY_RIGHT > 0 && gravity and GRAVITY_LEFT > 0) {
            throw IllegalArgumentException("gravity cannot contain both GRAVITY_RIGHT and GRAVITY_LEFT values")
        }

        var nGravity = gravity
        // Missing axes get defaults. For example, GRAVITY_RIGHT alone (0x004) becomes 0x006, which
        // is bottom-right.
        if (gravity and GRAVITY_BOTTOM == 0 && gravity and GRAVITY_TOP == 0) {
            Log.w(TAG, "calculatePosition: gravity doesn't contain vertical value. The GRAVITY_BOTTOM will set as default")
            nGravity = gravity or GRAVITY_BOTTOM
        }
        if (gravity and GRAVITY_LEFT == 0 && gravity and GRAVITY_RIGHT == 0) {
            Log.w(TAG, "calculatePosition: gravity doesn't contain horizontal value. The GRAVITY_LEFT will set as default")
            nGravity = nGravity or GRAVITY_LEFT
        }

        val gravity: Int = nGravity
        this.gravity = gravity

        calculateOffset()
    }

    /**
     * Reports the parent's rotation instead of the value computed in the base layout.
     */
    override val rotation: Float
        get() = parentObject.getRotation()

    override fun createState(root: ContainerSize): CalculatorState =
            ControllerObjectCalculatorState(gravity, marginX, marginY, this, root)

    // Shifts this object so that its corner facing the anchor lies on it
    private fun calculateOffset() {
        // Offsets are computed once, from width and height as set at construction. Example:
        // bottom-right with width 88 gives (-88, -88), so the box's bottom-right corner lands on
        // the anchor.
        if (gravity and GRAVITY_TOP > 0 && gravity and GRAVITY_LEFT > 0) {
            offsetX = 0F
            offsetY = 0F
        } else if (gravity and GRAVITY_TOP > 0 && gravity and GRAVITY_RIGHT > 0) {
            offsetX = -width.toFloat()
            offsetY = 0F
        } else if (gravity and GRAVITY_BOTTOM > 0 && gravity and GRAVITY_LEFT > 0) {
            offsetX = 0F
            offsetY = -height.toFloat()
        } else if (gravity and GRAVITY_BOTTOM > 0 && gravity and GRAVITY_RIGHT > 0) {
            offsetX = -width.toFloat()
            offsetY = -height.toFloat()
        }
    }

    override fun calculateLayout() {
        // The base pass refreshes rotation state and scale; its corners are then replaced below.
        super.calculateLayout()
        val rotationMatrix = Matrix()
        rotationMatrix.postRotate(parentObject.getRotation(), parentObject.getPivotX(), parentObject.getPivotY())
        // Corners are scaled by the parent's zoom before rotation, in the order top-left,
        // top-right, bottom-left, bottom-right.
        val (p0, p1, p2, p3) = rotationMatrix.mapPoints(
                parentObject.getTopLeft().scalePoint(parentObject.getZoom()),
                parentObject.getTopRight().scalePoint(parentObject.getZoom()),
                parentObject.getBottomLeft().scalePoint(parentObject.getZoom()),
                parentObject.getBottomRight().scalePoint(parentObject.getZoom()))
        // The parent's corner selected by gravity is used as anchor
        val parentPosition = when {
            gravity and GRAVITY_TOP > 0 && gravity and GRAVITY_LEFT > 0 -> p0
            gravity and GRAVITY_TOP > 0 && gravity and GRAVITY_RIGHT > 0 -> p1
            gravity and GRAVITY_BOTTOM > 0 && gravity and GRAVITY_LEFT > 0 -> p2
            gravity and GRAVITY_BOTTOM > 0 && gravity and GRAVITY_RIGHT > 0 -> p3
            else -> Point(0,0)
        }

        // Post-concatenation applies the offset first, then the anchor shift, then a rotation
        // opposite to the parent's about its pivot.
        val corners = Matrix().apply {
            postTranslate(offsetX, offsetY)
            postTranslate(parentPosition.x.toFloat(), parentPosition.y.toFloat())
            postRotate(-parentObject.getRotation(), parentObject.getPivotX(), parentObject.getPivotY())
        }.mapPoints(
                topLeft,
                topRight,
                bottomLeft,
                bottomRight
        )
        applyCorners(corners)
    }
}
