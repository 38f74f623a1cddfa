/*
 * Holds an ImageObject with a non-null Bitmap and calculator state.
 */
package com.example.application.objects.state

import android.graphics.Bitmap
import com.example.application.objects.ImageObject

class ImageState(
    val obj: ImageObject,
    val image: Bitmap,
    calculator: CalculatorState,
) : ObjectState(obj, calculator)
