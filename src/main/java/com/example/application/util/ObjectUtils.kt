package com.example.application.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import com.example.application.objects.LiveMediaObject
import com.example.application.objects.MediaObject
import com.example.application.objects.MediaObjectGroup
import com.example.application.position.Point
import kotlin.math.atan2
import kotlin.math.roundToInt

/**
 * The child with this id, looked up among the direct children first and then in nested groups.
 */
fun MediaObjectGroup.findById(id: String): MediaObject? =
    getObjects().find { it.getId() == id }
        ?: getObjects().firstNotNullOfOrNull { (it as? MediaObjectGroup)?.findById(id) }

/**
 * Every object with a time line in this group and its nested groups.
 */
fun MediaObjectGroup.liveMediaObjects(): List<LiveMediaObject> = getObjects().flatMap {
    when (it) {
        is LiveMediaObject -> listOf(it)
        is MediaObjectGroup -> it.liveMediaObjects()
        else -> emptyList()
    }
}

fun MediaObjectGroup.selectedObject(): MediaObject? = getObjects().find { it.isSelected() }

/**
 * Stops every child and rewinds it to the start.
 */
fun MediaObjectGroup.resetPlayback() = getObjects().forEach { it.reset() }

fun MediaObjectGroup.addControllers(controllers: List<MediaObject>) = controllers.forEach { addObject(it) }

/**
 * Whether the point, in view pixels, lies inside the object's rotated box.
 */
fun isPointInObject(obj: MediaObject, point: Point): Boolean {
    val corners = listOf(obj.getTopLeft(), obj.getTopRight(), obj.getBottomRight(), obj.getBottomLeft())
        .map { it.scalePoint(obj.getZoom()) }
    var sign = 0
    for (i in corners.indices) {
        val a = corners[i]
        val b = corners[(i + 1) % corners.size]
        val cross = (b.x - a.x).toLong() * (point.y - a.y) - (b.y - a.y).toLong() * (point.x - a.x)
        if (cross == 0L) continue
        val side = if (cross > 0) 1 else -1
        if (sign != 0 && side != sign) return false
        sign = side
    }
    return sign != 0
}

/**
 * Signed angle in radians from the vector (x2, y2)->(x1, y1) to the vector (x4, y4)->(x3, y3),
 * positive when it turns clockwise on screen.
 */
fun angleBetweenVectors(
    x1: Float, y1: Float, x2: Float, y2: Float,
    x3: Float, y3: Float, x4: Float, y4: Float
): Float {
    val angle = atan2(y3 - y4, x3 - x4) - atan2(y1 - y2, x1 - x2)
    return Math.IEEEremainder(angle.toDouble(), 2 * Math.PI).toFloat()
}

fun Point.scalePoint(factor: Float): Point = Point((x * factor).roundToInt(), (y * factor).roundToInt())

fun Drawable.toBitmap(size: Int): Bitmap {
    val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    setBounds(0, 0, size, size)
    draw(Canvas(bitmap))
    return bitmap
}
