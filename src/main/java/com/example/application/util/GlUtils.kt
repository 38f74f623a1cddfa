package com.example.application.util

import android.content.Context
import android.graphics.SurfaceTexture
import android.opengl.GLES11Ext
import android.opengl.GLES20.*
import kotlin.math.cos
import kotlin.math.sin

/**
 * The last transform built for one drawer: bound size, angle, pivot and the matrix itself.
 */
class MatrixData(
    var width: Int,
    var height: Int,
    var angle: Float,
    var matrix: FloatArray,
    var x: Float,
    var y: Float
)

/**
 * Column-major 4x4 matrix that maps the quad -1..1 (y -1 = top of the picture) onto a
 * boundWidth x boundHeight rectangle centred on (pivotX, pivotY), in a viewport of width x height
 * pixels with y pointing down. A positive angle turns it counterclockwise on screen, as rotateBy
 * does. A flip other than 0 mirrors the picture vertically, for video textures.
 */
fun calculateTransformMatrix(
    width: Int,
    height: Int,
    boundWidth: Int,
    boundHeight: Int,
    angle: Float,
    scalaFactor: Float,
    pivotX: Float,
    pivotY: Float,
    data: MatrixData,
    flip: Int = 0
): FloatArray {
    val radians = Math.toRadians(angle.toDouble())
    val cos = cos(radians).toFloat()
    val sin = sin(radians).toFloat()
    val halfWidth = boundWidth * scalaFactor / 2f
    val halfHeight = boundHeight * scalaFactor / (if (flip != 0) -2f else 2f)
    // pixel = pivot + R * (u * halfWidth, v * halfHeight), then x' = 2x/width - 1, y' = 1 - 2y/height
    val ax = 2f / width
    val ay = -2f / height
    val matrix = floatArrayOf(
        ax * halfWidth * cos, ay * -halfWidth * sin, 0f, 0f,
        ax * halfHeight * sin, ay * halfHeight * cos, 0f, 0f,
        0f, 0f, 1f, 0f,
        ax * pivotX - 1f, ay * pivotY + 1f, 0f, 1f
    )
    data.width = boundWidth
    data.height = boundHeight
    data.angle = angle
    data.matrix = matrix
    data.x = pivotX
    data.y = pivotY
    return matrix
}

fun extractRed(color: Int): Float = (color shr 16 and 0xFF) / 255f

fun extractGreen(color: Int): Float = (color shr 8 and 0xFF) / 255f

fun extractBlue(color: Int): Float = (color and 0xFF) / 255f

fun extractAlpha(color: Int): Float = (color ushr 24) / 255f

/**
 * Compiles the two raw shader resources and links them into a program.
 */
fun loadProgram(context: Context, vertexShader: Int, fragmentShader: Int): Int {
    val program = glCreateProgram()
    glAttachShader(program, loadShader(context, GL_VERTEX_SHADER, vertexShader))
    glAttachShader(program, loadShader(context, GL_FRAGMENT_SHADER, fragmentShader))
    glLinkProgram(program)
    return program
}

private fun loadShader(context: Context, type: Int, resource: Int): Int {
    val source = context.resources.openRawResource(resource).bufferedReader().use { it.readText() }
    val shader = glCreateShader(type)
    glShaderSource(shader, source)
    glCompileShader(shader)
    return shader
}

/**
 * A SurfaceTexture on a new external texture, for video frames.
 */
fun createSurfaceTexture(): SurfaceTexture {
    val textures = IntArray(1)
    glGenTextures(1, textures, 0)
    glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0])
    glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_MIN_FILTER, GL_LINEAR)
    glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_MAG_FILTER, GL_LINEAR)
    glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE)
    glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE)
    return SurfaceTexture(textures[0])
}
