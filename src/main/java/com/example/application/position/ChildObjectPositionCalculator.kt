/*
 * Keeps a child object's matrix in step with a parent MediaObject through listeners registered on
 * the parent at construction. Parent rotation, translation, options and extra-rotation events are
 * replayed onto this object's own matrix and mark it dirty, so the next updateIfDirty recomputes
 * its corners. Reset events, and scale events when the parent uses a fitting transformation,
 * rebuild the matrix through updateMatrix instead. updateMatrix asks computeOptions for a scale
 * and offset that fit this object's size over the parent's scaled size.
 */
package com.example.application.position

import android.graphics.Matrix
import android.util.Size
import com.example.application.ObjectOptions
import com.example.application.ObjectTransformation
import com.example.application.objects.Object
import com.example.application.objects.MediaObject
import com.example.application.objects.state.CalculatorState
import com.example.application.objects.state.ChildObjectCalculatorState
import kotlin.math.roundToInt

/**
 * A null width or height becomes 0, and the root size is taken from the parent's container.
 */
open class ChildObjectPositionCalculator(
    val parentObject: MediaObject,
    width: Int? = null,
    height: Int? = null,
) : ObjectPositionCalculator(
    width = width ?: 0,
    height = height ?: 0,
    rootSize = parentObject.getContainer(),
) {

    init {
        // With no transformation, the parent's scale is copied around the parent's top-left.
        // Otherwise the fit is recomputed from scratch, which discards earlier replayed steps.
        parentObject.addScaleListener { scaleX, scaleY ->
            if (parentObject.getTransformation() == ObjectTransformation.NONE) {
                matrix.postScale(
                    scaleX,
                    scaleY,
                    parentObject.getTopLeft().x.toFloat(),
                    parentObject.getTopLeft().y.toFloat()
                )
            } else {
                updateMatrix()
            }
            isDirty = true
        }
        // The parent's own updateIfDirty sends 0 to rotation listeners. Here that changes nothing
        // but still marks this object dirty.
        parentObject.addRotationListener { absRotation ->
            this.baseRotation += absRotation
            matrix.postRotate(-absRotation, parentObject.getPivotX(), parentObject.getPivotY())
            isDirty = true
        }
        parentObject.addTranslateListener { transX, transY ->
            matrix.postTranslate(transX, transY)
            isDirty = true
        }
        // The silent setter keeps this object's extra-rotation listeners from firing, so dirtiness
        // is set here instead.
        parentObject.addExtraRotationListener { rotation ->
            setExtraRotationSilently(rotation)
            isDirty = true
        }
        // Mirrors applyOptions, but scales around the parent's top-left and rotates around the
        // parent's pivot, so the child moves with the parent.
        parentObject.addOptionsListener { options ->
            this.baseRotation += options.angle
            matrix.postScale(
                options.scaleFactor,
                options.scaleFactor,
                parentObject.getTopLeft().x.toFloat(),
                parentObject.getTopLeft().y.toFloat())
            matrix.postRotate(-options.angle, parentObject.getPivotX(), parentObject.getPivotY())
            matrix.postTranslate(options.dx.toFloat(), options.dy.toFloat())
            isDirty = true
        }
        parentObject.addResetListener {
            updateMatrix()
            isDirty = true
        }
    }

    override fun createState(root: ContainerSize): CalculatorState = ChildObjectCalculatorState(this, root)

    private fun computeOptions(option: ObjectTransformation, parentSize: Size, childSize: Size): ObjectOptions {
        return when(option) {
            // No refit is done, and both offsets are zero.
            ObjectTransformation.NONE -> ObjectOptions(0, 0, 1f, 0f)
            // Example: parentSize 100x50 has ratio 2 and childSize 300x300 has ratio 1. The test 2
            // < 1 fails, so scale is 300/50 = 6, dx is (300 - 600)/2 = -150 and dy is 0. The
            // scaled 600x300 box then covers the child, centered horizontally.
            ObjectTransformation.CENTER_CROP -> {
                val parentWidth = parentSize.width.toFloat()
                val parentHeight = parentSize.height.toFloat()

                val childWidth = childSize.width.toFloat()
                val childHeight = childSize.height.toFloat()

                val parentRatio = parentWidth / parentHeight
                val childRatio = childWidth / childHeight

                val scale = if (parentRatio < childRatio) {
                    childWidth / parentWidth
                } else {
                    childHeight / parentHeight
                }
                val dx = if (parentRatio < childRatio) {
                    0
                } else {
                    ((childWidth - parentWidth * scale)/2).roundToInt()
                }
                val dy = if (parentRatio < childRatio) {
                    ((childHeight - parentHeight * scale)/2).roundToInt()
                } else {
                    0
                }
                ObjectOptions(dx, dy, scale, parentObject.getRotation())
            }
            // Example with the same sizes: scale is 300/100 = 3, dx is 0 and dy is (300 - 150)/2 =
            // 75. The scaled 300x150 box lies inside the child, centered vertically.
            ObjectTransformation.CENTER_FIT -> {
                val parentWidth = parentSize.width.toFloat()
                val parentHeight = parentSize.height.toFloat()
                val parentRatio = parentWidth/parentHeight

                val childWidth = childSize.width.toFloat()
                val childHeight = childSize.height.toFloat()
                val childRatio = childWidth/childHeight

                val scale = if (parentRatio < childRatio) {
                    childHeight/parentHeight
                } else {
                    childWidth/parentWidth
                }

                val dx = if (parentRatio < childRatio) {
                    ((childWidth - childHeight * parentRatio)/2).roundToInt()
                } else 0
                val dy = if (parentRatio < childRatio) {
                    0
                } else {
                    ((childHeight - childWidth / parentRatio)/2).roundToInt()
                }
                ObjectOptions(dx, dy, scale, parentObject.getRotation())
            }
        }
    }


    /**
     * Only the scale entries of this matrix are read, by updateMatrix.
     */
    private fun buildMatrix(
        forObject: Object
    ) = Matrix().apply {
        postConcat(forObject.getPositionMatrix())
        postRotate(forObject.getRotation(), forObject.getTopLeft().x.toFloat(), forObject.getTopLeft().y.toFloat())
    }

    // Refits this object into the parent's scaled bounds using the parent's transformation mode
    private fun updateMatrix() {
        // Here parentSize is this object's own size, and childSize is the parent's size multiplied
        // by its matrix scale.
        val parentMatrix = buildMatrix(parentObject)
        val options = computeOptions(
            parentObject.getTransformation(),
            parentSize = Size(this.width, this.height),
            childSize = Size(
                (parentObject.getWidth()*parentMatrix.getScaleX()).roundToInt(),
                (parentObject.getHeight()*parentMatrix.getScaleY()).roundToInt()
            )
        )

        // Scales from the origin and rotates opposite to the parent around the scaled box's
        // center. It then shifts by the fit offset and by the parent's translation.
        val boundMatrix = Matrix().apply {
            postScale(options.scaleFactor, options.scaleFactor, 0f, 0f)
            postRotate(-parentObject.getRotation(), width*options.scaleFactor/2f, height*options.scaleFactor/2f)
            postTranslate(options.dx.toFloat(), options.dy.toFloat())
            postTranslate(parentObject.getTranslateXValue(), parentObject.getTranslateYValue())
        }

        // Rotation is reset to the parent's value rather than accumulated, because the matrix is
        // replaced wholesale.
        this.baseRotation = parentObject.getRotation()
        this.matrix.set(boundMatrix)
    }
}
