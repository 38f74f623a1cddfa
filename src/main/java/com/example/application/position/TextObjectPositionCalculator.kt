/*
 * Keeps a text object's position calculator in step with a parent Object. The constructor copies
 * the parent's width, height and container, and init registers four listeners on the parent. Each
 * scale, rotation, translation or extra rotation of the parent is then mirrored here and marks the
 * state dirty.
 */
package com.example.application.position

import com.example.application.objects.Object
import com.example.application.objects.state.CalculatorState
import com.example.application.objects.state.TextObjectCalculatorState
import kotlin.math.roundToInt

open class TextObjectPositionCalculator(
    private val parent: Object,
): ObjectPositionCalculator(parent.getWidth(), parent.getHeight(), parent.getContainer()) {

    /**
     * Optional hook that receives the parent's scale factors; null means no hook.
     */
    private var resizeCallback: ((Float, Float) -> Unit)? = null

    init {
        parent.addScaleListener { scaleX, scaleY ->
            width = (width * scaleX).roundToInt()
            height = (height * scaleY).roundToInt()

            // Runs after width and height are rescaled, so the callback already sees the new size.
            resizeCallback?.invoke(scaleX, scaleY)

            isDirty = true
        }

        parent.addRotationListener { angle ->
            baseRotation += angle
            // The matrix turns around the parent's current pivot with the sign of the angle
            // reversed, while baseRotation adds it unchanged.
            matrix.postRotate(-angle, parent.getPivotX(), parent.getPivotY())

            isDirty = true
        }

        parent.addTranslateListener { deltaX, deltaY ->
            matrix.postTranslate(deltaX, deltaY)

            isDirty = true
        }

        parent.addExtraRotationListener { angle ->
            setExtraRotationSilently(angle)
            isDirty = true
        }
    }

    override fun createState(root: ContainerSize): CalculatorState {
        return TextObjectCalculatorState(this, root)
    }

    /**
     * Passing null removes the hook.
     */
    fun setResizeCallback(callback: ((Float, Float) -> Unit)?) {
        resizeCallback = callback
    }
}
