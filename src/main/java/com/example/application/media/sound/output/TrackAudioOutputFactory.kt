/*
 * Builds a new TrackAudioOutput on each call, passing the extractor so its audio track sets up
 * playback.
 */
package com.example.application.media.sound.output

import android.content.Context
import android.media.MediaExtractor

class TrackAudioOutputFactory(private val context: Context) : AudioOutputFactory {
    override fun createOutput(format: MediaExtractor?): AudioOutput {
        return TrackAudioOutput(context, format)
    }
}
