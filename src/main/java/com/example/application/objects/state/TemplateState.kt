/*
 * Holds a TemplateObject with a Bitmap, an integer index and calculator state.
 */
package com.example.application.objects.state

import android.graphics.Bitmap
import com.example.application.objects.TemplateObject

class TemplateState(
    val obj: TemplateObject,
    val image: Bitmap,
    val index: Int,
    calculator: CalculatorState
) : ObjectState(obj, calculator)
