package com.example.application.media

import android.media.MediaFormat

/**
 * A track of a MediaExtractor: its index and format.
 */
data class MediaExtractorTrack(val trackIndex: Int, val format: MediaFormat)
