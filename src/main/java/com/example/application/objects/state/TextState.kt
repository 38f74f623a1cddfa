/*
 * Holds a TextObject, its nullable Text and calculator state.
 */
package com.example.application.objects.state

import com.example.application.media.text.Text
import com.example.application.objects.TextObject

class TextState(
    val obj: TextObject,
    val text: Text?,
    calculator: CalculatorState
) : ObjectState(obj, calculator)
