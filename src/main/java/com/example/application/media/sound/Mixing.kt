package com.example.application.media.sound

import com.example.application.media.sound.output.AudioOutput
import java.nio.ByteBuffer
import java.nio.ByteOrder

private const val WAV_HEADER_SIZE = 44

/**
 * The 16-bit samples of a WAV file written by wrapWithWavBytes, as one channel layout and rate:
 * channels are averaged or copied, and samples picked at the nearest time.
 */
fun AudioMixer.Companion.readWavSamples(bytes: ByteArray, from: AudioOutput.AudioFormat, to: AudioOutput.AudioFormat): ShortArray {
    val input = ByteBuffer.wrap(bytes, WAV_HEADER_SIZE, bytes.size - WAV_HEADER_SIZE)
        .order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
    val inFrames = input.remaining() / from.channels
    val outFrames = (inFrames.toLong() * to.sampleRate / from.sampleRate).toInt()
    val samples = ShortArray(outFrames * to.channels)
    for (frame in 0 until outFrames) {
        val source = (frame.toLong() * from.sampleRate / to.sampleRate).toInt() * from.channels
        for (channel in 0 until to.channels) {
            val value = if (to.channels == from.channels) input.get(source + channel).toInt()
            else (0 until from.channels).sumOf { input.get(source + it).toInt() } / from.channels
            samples[frame * to.channels + channel] = value.toShort()
        }
    }
    return samples
}

/**
 * Adds the tracks sample by sample, clipped to 16 bits, as little-endian PCM.
 */
fun AudioMixer.Companion.mix(tracks: List<ShortArray>): ByteArray {
    val length = tracks.maxOfOrNull { it.size } ?: 0
    val buffer = ByteBuffer.allocate(length * 2).order(ByteOrder.LITTLE_ENDIAN)
    for (i in 0 until length) {
        val sum = tracks.sumOf { if (i < it.size) it[i].toInt() else 0 }
        buffer.putShort(sum.coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt()).toShort())
    }
    return buffer.array()
}
