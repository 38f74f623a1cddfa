/*
 * Groups the audio outputs of one video render so they can be finished together and queried as a
 * set for their files and formats, their earliest timestamp and whether any stream is still
 * running.
 */
package com.example.application.media.video

import com.example.application.media.sound.output.AudioOutput
import com.example.application.media.sound.output.RendererAudioOutput
import java.io.File
import java.io.IOException
import java.util.LinkedList

class VideoRendererAudioOutputAggregator {

    private val outputs = LinkedList<RendererAudioOutput>()

    fun addOutput(output: RendererAudioOutput) =
        outputs.add(output)

    /**
     * Outputs are finished in insertion order, and an IOException from one ends the loop before
     * the rest.
     */
    @Throws(IOException::class)
    fun closeAll() {
        for (it in outputs) {
            it.finish()
        }
    }

    /**
     * Outputs whose format is still null are skipped.
     */
    fun collectFilesAndFormats() =
        outputs.mapNotNull { it.file.let { file -> it.format?.let { format -> FileAndFormat(file, format) } } }

    /**
     * Null timestamps are ignored, so 500, null and 200 give 200; with none set the result is 0.
     */
    fun getMinimumTimestamp(): Long =
        outputs.mapNotNull(RendererAudioOutput::presentationTimeUs)
            .minOrNull() ?: 0

    /**
     * True while at least one output has not reached end of stream; an empty list gives false.
     */
    fun isAnyPending() =
        outputs.map(RendererAudioOutput::isEndOfStream)
            .all { f -> f }
            .run { !this }

    class FileAndFormat(val file: File, val format: AudioOutput.AudioFormat)
}
