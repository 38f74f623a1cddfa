/*
 * Matrix and point helpers for the position calculators; returned points are rounded to the
 * nearest integer.
 */
package com.example.application.position

import android.graphics.Matrix
import android.graphics.RectF
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * Euclidean distance truncated toward zero: (0,0) to (3,4) gives 5, and (0,0) to (1,1) gives 1.
 */
fun Point.distanceBetween(another: Point): Int = sqrt(
        (x - another.x).toDouble().pow(2) + (y - another.y).toDouble().pow(2)).toInt()

/**
 * Length of the mapped x unit vector. A matrix scaled by 2 and rotated 90 degrees yields 2, while
 * MSCALE_X alone would be near 0.
 */
fun Matrix.getScale(): Float {
    val values = FloatArray(9)
    getValues(values)
    return sqrt(values[Matrix.MSCALE_X].toDouble().pow(2).toFloat() + values[Matrix.MSKEW_Y].toDouble().pow(2).toFloat())
}

/**
 * Raw diagonal entry; under rotation it also holds the cosine factor.
 */
fun Matrix.getScaleX(): Float {
    val values = FloatArray(9)
    getValues(values)
    return values[Matrix.MSCALE_X]
}

fun Matrix.getScaleY(): Float {
    val values = FloatArray(9)
    getValues(values)
    return values[Matrix.MSCALE_Y]
}

fun Matrix.getTranslateX(): Float {
    val values = FloatArray(9)
    getValues(values)
    return values[Matrix.MTRANS_X]
}

fun Matrix.getTranslateY(): Float {
    val values = FloatArray(9)
    getValues(values)
    return values[Matrix.MTRANS_Y]
}

/**
 * Only the first four points are returned, so at least four must be given.
 */
fun Matrix.mapPoints(vararg points: Point): List<Point> {
    val values = FloatArray(points.size * 2)
    points.forEachIndexed { i, p ->
        values[2 * i] = p.x.toFloat()
        values[2 * i + 1] = p.y.toFloat()
    }
    mapPoints(values)
    return listOf(
            Point(values[0].roundToInt(), values[1].roundToInt()),
            Point(values[2].roundToInt(), values[3].roundToInt()),
            Point(values[4].roundToInt(), values[5].roundToInt()),
            Point(values[6].roundToInt(), values[7].roundToInt())
    )
}

/**
 * Corners come back in the order top-left, top-right, bottom-left, bottom-right, which matches
 * applyCorners.
 */
fun Matrix.mapRectCorners(rect: RectF): List<Point> {
    val tl = rect.left
    val tr = rect.top
    val br = rect.right
    val bl = rect.bottom
    val rectValues = floatArrayOf(
            tl,
            tr,
            br,
            tr,
            tl,
            bl,
            br,
            bl)
    mapPoints(rectValues)
    return listOf(
            Point(rectValues[0].roundToInt(), rectValues[1].roundToInt()),
            Point(rectValues[2].roundToInt(), rectValues[3].roundToInt()),
            Point(rectValues[4].roundToInt(), rectValues[5].roundToInt()),
            Point(rectValues[6].roundToInt(), rectValues[7].roundToInt())
    )
}
