/*
 * Holds one object's geometry as an accumulated Matrix plus rotation, scale and corner state.
 * Mutators such as rotateBy, scaleBy, translateBy and applyOptions post transforms onto matrix,
 * set isDirty and notify the matching listeners. Nothing is recomputed until updateIfDirty runs
 * calculateLayout. That method maps the width-by-height box through matrix and then baseMatrix,
 * and stores the corners, pivot and bound size. Subclasses override calculateLayout or listen to a
 * parent's events to follow it.
 */
package com.example.application.position

import android.graphics.Matrix
import android.graphics.RectF
import com.example.application.ObjectOptions
import com.example.application.objects.state.CalculatorState
import com.example.application.objects.state.ObjectCalculatorState

open class ObjectPositionCalculator(
    width: Int = 0, height: Int = 0,
    final override val rootSize: ContainerSize,
) : PositionCalculator {

    final override var width: Int = width

    final override var height: Int = height

    /**
     * Refreshed only in calculateLayout, as baseRotation plus extraRotation.
     */
    private var currentRotation: Float = 0F
    override val rotation: Float
        get() = currentRotation
    private var extraRotation: Float = 0F

    /**
     * rotateBy posts -angle to the matrix, so this value and the matrix rotation have opposite
     * signs.
     */
    var baseRotation: Float = 0F
    override var pivotX: Float = 0F
    override var pivotY: Float = 0F
    override var zoom: Float = 1F

    private var currentScale: Float = 1F
    override val scale: Float
        get() = currentScale

    override var boundWidth: Int = 0

    override var boundHeight: Int = 0

    /**
     * Holds the accumulated transforms; calculateLayout applies baseMatrix after it.
     */
    override val matrix = Matrix()
    override val baseMatrix = Matrix()

    /**
     * Corner objects are updated in place, so references held elsewhere see the new values.
     */
    override val topLeft = MutablePoint(0, 0)
    override val topRight = MutablePoint(0, 0)
    override val bottomLeft = MutablePoint(0, 0)
    override val bottomRight = MutablePoint(0, 0)

    override var isDirty = true

    protected val scaleListeners = mutableSetOf<(Float, Float) -> Unit>()
    private val rotationListeners = mutableSetOf<(Float) -> Unit>()
    private val translateListeners = mutableSetOf<(Float, Float) -> Unit>()
    private val extraRotationListeners = mutableSetOf<(Float) -> Unit>()
    private val optionsListeners = mutableSetOf<(ObjectOptions) -> Unit>()
    private val resetListeners = mutableSetOf<() -> Unit>()

    private fun boundsRect() = RectF(
        0f,
        0f,
        width.toFloat(),
        height.toFloat()
    )

    override fun addExtraRotationListener(updated: (Float) -> Unit) {
        extraRotationListeners.add(updated)
    }

    /**
     * Scaling is about the current top-left and rotation about the current pivot, both as of the
     * last layout.
     */
    override fun applyOptions(options: ObjectOptions) {
        baseRotation += options.angle
        matrix.postScale(
            options.scaleFactor,
            options.scaleFactor,
            topLeft.x.toFloat(),
            topLeft.y.toFloat())
        matrix.postRotate(-options.angle, pivotX, pivotY)
        matrix.postTranslate(options.dx.toFloat(), options.dy.toFloat())
        isDirty = true
        optionsListeners.forEach { it(options) }
    }

    override fun createState(root: ContainerSize): CalculatorState =
            ObjectCalculatorState(this, root)

    override fun updateIfDirty() {
        if (isDirty) {
            calculateLayout()
            isDirty = false
            // Listeners receive 0 after each recompute, which lets followers mark themselves dirty
            // without changing rotation.
            rotationListeners.forEach { it(0f) }
        }
    }

    /**
     * Listeners fire before any layout update, so they see the corners from before this rotation.
     */
    override fun rotateBy(angle: Float) {
        baseRotation += angle
        matrix.postRotate(-angle, pivotX, pivotY)
        isDirty = true
        rotationListeners.forEach { it(angle) }
    }

    override fun zoomTo(zoomTo: Float) {
        zoom = zoomTo
    }

    protected open fun calculateLayout() {
        currentRotation = baseRotation + extraRotation
        // Uniform scale taken from the matrix's x axis, which ignores rotation.
        currentScale = matrix.getScale()

        val transformation = Matrix().apply {
            postConcat(matrix)
            postConcat(baseMatrix)
        }.mapRectCorners(boundsRect())

        applyCorners(transformation)
    }

    override fun setExtraRotation(angle: Float) {
        extraRotation = angle
        isDirty = true
        extraRotationListeners.forEach { it(angle) }
    }

    /**
     * Unlike setExtraRotation, this neither marks the object dirty nor notifies listeners.
     */
    fun setExtraRotationSilently(angle: Float) {
        extraRotation = angle
    }

    /**
     * Expects at least four points, in the order top-left, top-right, bottom-left, bottom-right.
     */
    protected fun applyCorners(corners: List<Point>) {
        topLeft.setX(corners[0].x)
        topLeft.setY(corners[0].y)

        topRight.setX(corners[1].x)
        topRight.setY(corners[1].y)

        bottomLeft.setX(corners[2].x)
        bottomLeft.setY(corners[2].y)

        bottomRight.setX(corners[3].x)
        bottomRight.setY(corners[3].y)

        // The pivot is the midpoint of the top-left to bottom-right diagonal; for example, (0,0)
        // and (100,50) give (50, 25).
        pivotX = (topLeft.x + bottomRight.x) / 2f
        pivotY = (topLeft.y + bottomRight.y) / 2f

        // Bound sizes are edge lengths, so they stay correct under rotation; the distances are
        // truncated.
        boundWidth = topLeft.distanceBetween(topRight)
        boundHeight = topLeft.distanceBetween(bottomLeft)
    }

    override fun addRotationListener(updated: (Float) -> Unit) {
        rotationListeners.add(updated)
    }

    override fun addOptionsListener(updated: (ObjectOptions) -> Unit) {
        optionsListeners.add(updated)
    }

    override fun addResetListener(updated: () -> Unit) {
        resetListeners.add(updated)
    }

    override fun scaleBy(scaleX: Float, scaleY: Float) {
        // Undoes the object's rotation around the top-left, scales along the object's own axes,
        // then restores the rotation. The rotation used is the value from the last layout.
        matrix.postRotate(rotation, topLeft.x.toFloat(), topLeft.y.toFloat())
        matrix.postScale(
            scaleX,
            scaleY,
            topLeft.x.toFloat(),
            topLeft.y.toFloat())
        matrix.postRotate(-rotation, topLeft.x.toFloat(), topLeft.y.toFloat())
        isDirty = true
        scaleListeners.forEach { it(scaleX, scaleY) }
    }

    override fun translateBy(transX: Float, transY: Float) {
        matrix.postTranslate(transX, transY)
        isDirty = true
        translateListeners.forEach { it(transX, transY) }
    }

    override fun addScaleListener(updated: (Float, Float) -> Unit) {
        scaleListeners.add(updated)
    }

    override fun addTranslateListener(updated: (Float, Float) -> Unit) {
        translateListeners.add(updated)
    }
}
