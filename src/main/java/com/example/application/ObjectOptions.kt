package com.example.application

/**
 * Where an object is placed: an offset in story pixels, a uniform scale and a rotation in degrees.
 */
data class ObjectOptions(val dx: Int, val dy: Int, val scaleFactor: Float, val angle: Float)
