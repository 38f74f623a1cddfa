/*
 * Easing curves, each a LinearInterpolator subclass whose getInterpolation maps animation progress
 * to an eased fraction; Animation.createInterpolator picks one per AnimationEaseType. Every curve
 * maps input 0 to 0 and input 1 to 1, so animations start and end exactly on their values.
 */
package com.example.application.objects.animation

import android.view.animation.LinearInterpolator
import kotlin.math.pow
import kotlin.math.sqrt

class AnimationEase {

    class Linear : LinearInterpolator() {
        override fun getInterpolation(input: Float): Float {
            return input
        }
    }

    class QuadraticEaseInOut : LinearInterpolator() {
        override fun getInterpolation(input: Float): Float {
            // The two halves meet at 0.5: input 0.25 gives 0.125, input 0.75 gives -1.125 + 3 - 1
            // = 0.875.
            return if (input < 0.5) 2 * input * input
            else -2 * input * input + 4 * input - 1
        }
    }

    class QuadraticEaseOut : LinearInterpolator() {
        override fun getInterpolation(input: Float): Float {
            return -(input * (input - 2))
        }
    }

    class QuadraticEaseIn : LinearInterpolator() {
        override fun getInterpolation(input: Float): Float {
            return input * input
        }
    }

    class BounceEaseOut : LinearInterpolator() {
        override fun getInterpolation(input: Float): Float {
            // Four parabolas split at 4/11, 8/11 and 9/10; the first rises to exactly 1 at 4/11,
            // and each later one starts and ends at 1 but dips between, e.g. the second falls to
            // 0.7 at 6/11, giving the bounces.
            return if (input < 4 / 11.0f) {
                (121 * input * input) / 16.0f
            } else if (input < 8 / 11.0) {
                (363 / 40.0f * input * input) - (99 / 10.0f * input) + 17 / 5.0f
            } else if (input < 9 / 10.0) {
                (4356 / 361.0f * input * input) - (35442 / 1805.0f * input) + 16061 / 1805.0f
            } else {
                (54 / 5.0f * input * input) - (513 / 25.0f * input) + 268 / 25.0f
            }
        }
    }

    class ExponentialEaseIn : LinearInterpolator() {
        override fun getInterpolation(input: Float): Float {
            // The zero check is needed because 2^(10 * -1) is about 0.001, not 0, so input 0 would
            // not start at rest.
            return if (input == 0f) input else 2f.pow(10 * (input - 1))
        }
    }

    class ExponentialEaseOut : LinearInterpolator() {
        override fun getInterpolation(input: Float): Float {
            // At input 1 the formula gives 1 - 2^-10, about 0.999, so 1 is returned directly to
            // land exactly on the end value.
            return if (input == 1f) input else -(2f.pow((-10 * input))) + 1
        }
    }

    class QuinticEaseIn : LinearInterpolator() {
        override fun getInterpolation(input: Float): Float {
            return input * input * input * input * input
        }
    }

    class QuinticEaseOut : LinearInterpolator() {
        override fun getInterpolation(input: Float): Float {
            // Example: input 0.5 gives (-0.5)^5 + 1 = 0.96875.
            return (input - 1) * (input - 1) * (input - 1) * (input - 1) * (input - 1) + 1
        }
    }

    class CircularEaseOut : LinearInterpolator() {
        override fun getInterpolation(input: Float): Float {
            return sqrt((2 - input) * input)
        }
    }

    class CircularEaseIn : LinearInterpolator() {
        override fun getInterpolation(input: Float): Float {
            // Input outside -1..1 makes the square root negative and yields NaN.
            return 1 - sqrt(1 - (input * input))
        }
    }

}
