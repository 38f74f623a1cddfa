/*
 * Creates a new file-backed RendererAudioOutput on each call and registers it with the aggregator
 * before returning it. The extractor argument is not used.
 */
package com.example.application.media.sound.output

import android.content.Context
import android.media.MediaExtractor
import com.example.application.media.video.VideoRendererAudioOutputAggregator

class RendererAudioOutputFactory(
    private val audioOutputAggregator: VideoRendererAudioOutputAggregator,
    private val context: Context,
) : AudioOutputFactory {
    override fun createOutput(format: MediaExtractor?): AudioOutput {
        return RendererAudioOutput(context).also {
            audioOutputAggregator.addOutput(it)
        }
    }
}
