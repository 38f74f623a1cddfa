/*
 * Groups types for mixed audio: MergeResult pairs mixed bytes with an extras map, the other nested
 * classes have no members, and emptyOutput holds output data with no buffer.
 */
package com.example.application.media.video

import android.media.MediaCodec
import com.example.application.media.sound.output.AudioOutput

class VideoRendererAudioInput {
    data class MergeResult(
        val mixedBytes: ByteArray,
        val extras: Map<*, *>
    )

    class Extra

    class ChunksWithOutput

    class DataWithOutput

    class OutputWrapper

    companion object {
        private val emptyOutput = AudioOutput.OutputData(
            null,
            MediaCodec.BufferInfo(),
            AudioOutput.AudioFormat(
                0,
                0,
                0,
                0
            )
        )
    }
}
