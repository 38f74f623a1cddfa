/*
 * Common contract for object geometry, implemented by ObjectPositionCalculator and its subclasses.
 * Its listener registration lets one calculator follow another.
 */
package com.example.application.position

import android.graphics.Matrix
import com.example.application.ObjectOptions
import com.example.application.objects.state.CalculatorState

/**
 * Keeps an object's size, matrices, corners and pivot. Mutations mark it dirty; updateIfDirty
 * recomputes the layout and tells the listeners.
 */
interface PositionCalculator {

    /**
     * Each implementation returns its own CalculatorState subtype, bound to itself and the given
     * root.
     */
    fun createState(root: ContainerSize): CalculatorState

    val rootSize: ContainerSize
    var width: Int
    var height: Int
    val rotation: Float
    val pivotX: Float
    val pivotY: Float
    val zoom: Float
    val scale: Float
    val boundWidth: Int
    val boundHeight: Int
    val matrix: Matrix
    val baseMatrix: Matrix
    /**
     * Corner values are current only after updateIfDirty has run.
     */
    val topLeft: Point
    val topRight: Point
    val bottomLeft: Point
    val bottomRight: Point
    /**
     * Set by mutators and cleared by updateIfDirty; subclasses also set it from parent listeners.
     */
    var isDirty: Boolean

    fun applyOptions(options: ObjectOptions)
    fun updateIfDirty()
    fun rotateBy(angle: Float)
    fun zoomTo(zoomTo: Float)
    fun setExtraRotation(angle: Float)
    fun scaleBy(scaleX: Float, scaleY: Float)
    fun translateBy(transX: Float, transY: Float)
    fun addScaleListener(updated: (Float, Float) -> Unit)
    fun addRotationListener(updated: (Float) -> Unit)
    fun addTranslateListener(updated: (Float, Float) -> Unit)
    fun addExtraRotationListener(updated: (Float) -> Unit)
    fun addOptionsListener(updated: (ObjectOptions) -> Unit)
    fun addResetListener(updated: () -> Unit)
}
