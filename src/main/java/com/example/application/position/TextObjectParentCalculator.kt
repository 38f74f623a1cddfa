package com.example.application.position

import com.example.application.ObjectOptions
import kotlin.math.roundToInt

open class TextObjectParentCalculator(
    width: Int,
    height: Int,
    rootSize: ContainerSize,
) : ObjectPositionCalculator(width, height, rootSize) {

    /**
     * One uniform factor scales both axes, and the steps run in a fixed order: scale, rotate,
     * translate.
     */
    override fun applyOptions(options: ObjectOptions) {
        scaleBy(options.scale, options.scale)
        rotateBy(options.rotation)
        translateBy(options.x, options.y)
    }

    override fun scaleBy(scaleX: Float, scaleY: Float) {
        // Sizes are rounded to whole pixels, e.g. width 101 at scale 0.5 gives 50.5, stored as 51.
        width = (width * scaleX).roundToInt()
        height = (height * scaleY).roundToInt()
        // Marked dirty before any listener is notified.
        dirty = true

        for (listener in scaleListeners) {
            listener(scaleX, scaleY)
        }
    }
}
