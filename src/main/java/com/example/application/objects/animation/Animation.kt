/*
 * Describes one timed animation: start and duration in milliseconds, a FloatArray of values,
 * repeat and reverse flags, the property kind and an easing choice that createInterpolator turns
 * into an interpolator.
 */
package com.example.application.objects.animation

import android.view.animation.LinearInterpolator

data class Animation(
        val timeStartMillis: Long,
        val timeDurationMillis: Long,
        val values: FloatArray,
        val repeat: Boolean,
        val reverse: Boolean,
        val type: AnimationType,
        val interpolatorType: AnimationEaseType
) {
    /**
     * Builds a new instance on every call; the when has no else, so adding an AnimationEaseType
     * constant without a branch here stops compilation. Every easing subclasses
     * LinearInterpolator, hence the return type.
     */
    fun createInterpolator(): LinearInterpolator {
        return when (interpolatorType) {
            AnimationEaseType.Linear -> AnimationEase.Linear()
            AnimationEaseType.ExponentialEaseOut -> AnimationEase.ExponentialEaseOut()
            AnimationEaseType.ExponentialEaseIn -> AnimationEase.ExponentialEaseIn()
            AnimationEaseType.CircularEaseOut -> AnimationEase.CircularEaseOut()
            AnimationEaseType.CircularEaseIn -> AnimationEase.CircularEaseIn()
            AnimationEaseType.QuinticEaseIn -> AnimationEase.QuinticEaseIn()
            AnimationEaseType.QuinticEaseOut -> AnimationEase.QuinticEaseOut()
            AnimationEaseType.QuadraticEaseInOut -> AnimationEase.QuadraticEaseInOut()
            AnimationEaseType.QuadraticEaseOut -> AnimationEase.QuadraticEaseOut()
            AnimationEaseType.QuadraticEaseIn -> AnimationEase.QuadraticEaseIn()
            AnimationEaseType.BounceEaseOut -> AnimationEase.BounceEaseOut()
        }
    }
}
