/*
 * Returns the same output on every call, ignoring the extractor, so all callers share one
 * instance.
 */
package com.example.application.media.sound.output

import android.media.MediaExtractor

class SimpleAudioOutputFactory(private val output: AudioOutput) : AudioOutputFactory {

    override fun createOutput(format: MediaExtractor?): AudioOutput {
        return output
    }
}
