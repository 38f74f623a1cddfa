package com.example.application.objects

import android.graphics.Matrix
import com.example.application.ObjectOptions
import com.example.application.position.ContainerSize
import com.example.application.position.Point

/**
 * Geometry shared by every placed element: size, corners, rotation, the matrices that place it in
 * its container, and the listeners that let a child follow its parent. Objects delegate it to their
 * PositionCalculator.
 */
interface Object {
    fun getContainer(): ContainerSize
    fun getWidth(): Int
    fun getHeight(): Int
    fun getBoundWidth(): Int
    fun getBoundHeight(): Int
    fun getRotation(): Float
    fun getPivotX(): Float
    fun getPivotY(): Float
    fun getScale(): Float
    fun getZoom(): Float

    /**
     * The animation matrix, applied after the position matrix.
     */
    fun getMatrix(): Matrix
    fun getPositionMatrix(): Matrix

    fun getTopLeft(): Point
    fun getTopRight(): Point
    fun getBottomLeft(): Point
    fun getBottomRight(): Point

    fun applyOptions(options: ObjectOptions)
    fun postScale(scaleX: Float, scaleY: Float)
    fun postRotate(angle: Float)
    fun translate(x: Float, y: Float)
    fun setDirty(dirty: Boolean)
    fun updatePosition()
    fun updateZoom(zoom: Float)
    fun setAnimationRotation(rotation: Float)

    /**
     * These register callbacks that fire when geometry changes. LottieObject hands each one to its
     * PositionCalculator.
     */
    fun addScaleListener(listener: (Float, Float) -> Unit)
    fun addRotationListener(listener: (Float) -> Unit)
    fun addTranslateListener(listener: (Float, Float) -> Unit)
    fun addExtraRotationListener(listener: (Float) -> Unit)
    fun addOptionsListener(listener: (ObjectOptions) -> Unit)
    fun addResetListener(listener: () -> Unit)
}
