/*
 * Captures an AudioObject's id with its nullable path and data, volume and calculator state.
 */
package com.example.application.objects.state

import com.example.application.objects.AudioObject

class AudioState(
    obj: AudioObject,
    val path: String?,
    val data: ByteArray?,
    val volume: Float,
    calculator: CalculatorState
) : ObjectState(obj, calculator) {
}
