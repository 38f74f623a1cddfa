package com.example.application.media.sound.output

import android.content.Context
import android.media.MediaExtractor

class TrackAudioOutputFactory : AudioOutputFactory {
    private lateinit var context: Context
    /**
     * Each call builds a new track configured from the extractor's audio track.
     */
    override fun createOutput(format: MediaExtractor?): AudioOutput {
        return TrackAudioOutput(context, format)
    }
}
