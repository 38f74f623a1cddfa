package com.example.application.objects.state

import android.graphics.Bitmap
import com.example.application.objects.FrameObject
import com.example.application.objects.MediaType

/**
 * Frame snapshot; items is nullable and separate from the children list inherited from
 * ObjectState.
 */
class FrameState(
    val obj: FrameObject,
    val width: Int,
    val height: Int,
    val bitmap: Bitmap?,
    val isVisible: Boolean,
    val type: MediaType,
    val items: List<ObjectState>?,
    calculator: CalculatorState
) : ObjectState(obj, calculator)
