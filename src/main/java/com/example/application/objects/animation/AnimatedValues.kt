/*
 * Holds the current value of each animatable property; null marks a property with no value, while
 * opacity is non-null and defaults to 1.
 */
package com.example.application.objects.animation

data class AnimatedValues(
        var tx: Float? = null,
        var ty: Float? = null,
        var scale: Float? = null,
        var rotation: Float? = null,
        var opacity: Float = 1f,
        var cropX: Float? = null,
        var cropY: Float? = null,
        var slideContentY: Float? = null,
        var slideContentX: Float? = null,
        var slideInY: Float? = null,
        var slideInX: Float? = null
)
