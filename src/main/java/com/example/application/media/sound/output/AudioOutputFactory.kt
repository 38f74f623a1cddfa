/*
 * Builds an AudioOutput, given an extractor that may be null.
 */
package com.example.application.media.sound.output

import android.media.MediaExtractor

interface AudioOutputFactory {
    fun createOutput(format: MediaExtractor?): AudioOutput
}
