/*
 * Position calculator for a text object's parent. Options are applied as scale, then rotation,
 * then translation, and scaling resizes the stored size directly and passes the factors to every
 * registered scale listener.
 */
package com.example.application.position

import com.example.application.ObjectOptions
import kotlin.math.roundToInt

open class TextObjectParentCalculator(
    width: Int,
    height: Int,
    rootSize: ContainerSize,
) : ObjectPositionCalculator(width, height, rootSize) {

    override fun applyOptions(options: ObjectOptions) {
        scaleBy(options.scaleFactor, options.scaleFactor)
        rotateBy(options.angle)
        translateBy(options.dx.toFloat(), options.dy.toFloat())
    }

    override fun scaleBy(scaleX: Float, scaleY: Float) {
        // Rounds to the nearest integer, e.g. 101 × 1.5 = 151.5 gives 152.
        width = (width * scaleX).roundToInt()
        height = (height * scaleY).roundToInt()
        isDirty = true

        for (listener in scaleListeners) {
            listener(scaleX, scaleY)
        }
    }
}
