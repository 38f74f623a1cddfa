/*
 * Holds a MediaObject's GifImage.State, looping flag and calculator state alongside the inherited
 * object id.
 */
package com.example.application.objects.state

import com.example.application.media.gif.GifImage
import com.example.application.objects.MediaObject

class GifState(
    val obj: MediaObject,
    val createState: GifImage.State,
    calculator: CalculatorState,
    val isLooping: Boolean
) : ObjectState(obj, calculator)
