package com.example.application.objects.state

import android.graphics.Bitmap
import com.example.application.objects.FrameObject
import com.example.application.objects.MediaType
import com.example.application.objects.animation.Animation

/**
 * Frame snapshot; animations is nullable and separate from the children list inherited from
 * ObjectState.
 */
class FrameState(
    val obj: FrameObject,
    val backgroundColor: Int,
    val borderColor: Int,
    val bitmap: Bitmap?,
    val locked: Boolean,
    val type: MediaType,
    val animations: List<Animation>?,
    calculator: CalculatorState
) : ObjectState(obj, calculator)
