/*
 * Holds a VideoObject's nullable path and data, volume, looping flag and calculator state:
 * AudioState's fields plus looping.
 */
package com.example.application.objects.state

import com.example.application.objects.VideoObject

class VideoState(
    val obj: VideoObject,
    val path: String?,
    val data: ByteArray?,
    val volume: Float,
    calculator: CalculatorState,
    val isLooping: Boolean
) : ObjectState(obj, calculator)
