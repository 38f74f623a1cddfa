package com.example.application.objects

import android.graphics.Matrix
import com.example.application.ObjectOptions
import com.example.application.position.ContainerSize
import com.example.application.position.Point

/**
 * Geometry shared by every placed element: size, center, rotation, skew and the matrix that maps
 * it into its container.
 */
interface Object {

    val containerSize: ContainerSize
    val center: Point
    val pivot: Point
    val position: Point
    val topLeft: Point
    val matrix: Matrix
    val inverseMatrix: Matrix
    var rotation: Float
    val layerRotation: Int

    val skewX: Float
    val skewY: Float
    val width: Int
    val height: Int
    val scale: Float
    val radius: Int

    /**
     * LottieObject divides the root size by this value when rendering, so it must not be zero.
     */
    var scaleRatio: Float

    fun recalculate()

    fun setScale(scale: Float)
    fun setOptions(options: ObjectOptions)
    fun setPosition(x: Float, y: Float)
    fun setMirrored(mirrored: Boolean)
    /**
     * These register callbacks that fire when geometry changes. LottieObject hands each one to its
     * PositionCalculator.
     */
    fun setOnUpdated(onUpdated: (Matrix) -> Unit)
    fun setOnPositioned(onPositioned: (Point) -> Unit)
    fun setOnResized(onResized: (Int, Int) -> Unit)
    fun setOnTransformed(onTransformed: (Float, Float) -> Unit)
    fun setOnChanged(onChanged: (Float) -> Unit)
    fun setOnRedraw(onRedraw: () -> Unit)

    fun translate(x: Float, y: Float)
}
