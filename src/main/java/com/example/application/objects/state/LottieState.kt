/*
 * Holds a MediaObject's LottieMovie.State, looping flag and calculator state, with the same layout
 * as GifState.
 */
package com.example.application.objects.state

import com.example.application.media.lottie.LottieMovie
import com.example.application.objects.MediaObject

class LottieState(
    val obj: MediaObject,
    val createState: LottieMovie.State,
    calculator: CalculatorState,
    val isLooping: Boolean
) : ObjectState(obj, calculator)
