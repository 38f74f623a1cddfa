package com.example.application.media.sound.output

import android.media.MediaExtractor

class SimpleAudioOutputFactory : AudioOutputFactory {

    private lateinit var output: AudioOutput

    /**
     * Returns the same output on every call, ignoring the extractor.
     */
    override fun createOutput(format: MediaExtractor?): AudioOutput {
        return output
    }
}
