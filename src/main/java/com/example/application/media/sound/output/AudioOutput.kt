/*
 * Describes a sink for decoded audio chunks, with an adjustable volume and a format that can be
 * changed later. Each chunk carries its buffer, its MediaCodec metadata and the format it was
 * decoded in.
 */
package com.example.application.media.sound.output

import android.media.MediaCodec
import java.nio.ByteBuffer

interface AudioOutput {
    /**
     * Writes a chunk of audio data to the output.
     */
    fun writeOutput(data: OutputData): Boolean

    var volume: Float

    fun setFormat(format: AudioFormat)

    fun release()

    data class OutputData(val buffer: ByteBuffer?, val info: MediaCodec.BufferInfo, val format: AudioFormat)

    data class AudioFormat(val sampleRate: Int, val channels: Int, val bitrate: Int, val duration: Long) {

        // Declared in the class body rather than the constructor, so equals, copy and hashCode
        // ignore it.
        val bitDepth = 16

        companion object {
            /**
             * All-zero marker format; RendererAudioOutput finishes its file when it receives a
             * chunk with this format.
             */
            val empty = AudioFormat(0, 0, 0, 0)
        }
    }
}
