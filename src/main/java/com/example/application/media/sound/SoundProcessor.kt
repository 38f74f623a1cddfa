package com.example.application.media.sound

import com.example.application.media.sound.output.AudioOutput
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * PCM helpers for the export's audio.
 */
object SoundProcessor {

    private const val WAV_HEADER_SIZE = 44

    /**
     * A 16-bit PCM WAV file: the 44-byte RIFF header for the format, then the samples.
     */
    fun wrapWithWavBytes(pcm: ByteArray, format: AudioOutput.AudioFormat): ByteArray {
        val blockAlign = format.channels * format.bitDepth / 8
        return ByteBuffer.allocate(WAV_HEADER_SIZE + pcm.size).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + pcm.size).put("WAVE".toByteArray())
            .put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(format.channels.toShort())
            .putInt(format.sampleRate).putInt(format.sampleRate * blockAlign).putShort(blockAlign.toShort())
            .putShort(format.bitDepth.toShort())
            .put("data".toByteArray()).putInt(pcm.size).put(pcm)
            .array()
    }
}
