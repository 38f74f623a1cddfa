/*
 * Names the easing curves; Animation.createInterpolator maps each constant to its AnimationEase
 * class.
 */
package com.example.application.objects.animation

enum class AnimationEaseType {
    Linear,
    ExponentialEaseOut,
    ExponentialEaseIn,
    CircularEaseOut,
    CircularEaseIn,
    QuinticEaseIn,
    QuinticEaseOut,
    QuadraticEaseInOut,
    QuadraticEaseOut,
    QuadraticEaseIn,
    BounceEaseOut,
}
