/*
 * Reads what the app needs from Android media formats: the first audio or video track of an
 * extractor by MIME prefix, the duration, the frame rate, the size as displayed after rotation,
 * and the audio sample rate, channel count and bitrate. It also builds the H.264 encoder format.
 * Of these keys, only frame rate, rotation and bitrate are checked with containsKey before they
 * are read.
 */
package com.example.application.util

import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import com.example.application.media.MediaExtractorTrack

private fun MediaExtractor.findTrack(mimePrefix: String): MediaExtractorTrack? {
    for (i in 0 until trackCount) {
        val format = getTrackFormat(i)
        // The == true check makes a track with no MIME string count as no match.
        if (format.getString(MediaFormat.KEY_MIME)?.startsWith(mimePrefix) == true) {
            return MediaExtractorTrack(i, format)
        }
    }
    return null
}

/**
 * The first audio track, or null.
 */
fun MediaExtractor.findAudioTrack(): MediaExtractorTrack? = findTrack("audio/")

/**
 * The first video track, or null.
 */
fun MediaExtractor.findVideoTrack(): MediaExtractorTrack? = findTrack("video/")

fun getDurationUs(format: MediaFormat): Long = format.getLong(MediaFormat.KEY_DURATION)

fun getFrameRate(format: MediaFormat): Int? =
    if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) format.getInteger(MediaFormat.KEY_FRAME_RATE) else null

/**
 * Any rotation that is not a multiple of 180, such as 90 or 270, swaps width and height; 180 keeps
 * them.
 */
private fun isRotated(format: MediaFormat) =
    format.containsKey(MediaFormat.KEY_ROTATION) && format.getInteger(MediaFormat.KEY_ROTATION) % 180 != 0

/**
 * The width as shown, that is the height for a video rotated by 90 or 270 degrees.
 */
fun getDisplayWidth(format: MediaFormat): Int =
    format.getInteger(if (isRotated(format)) MediaFormat.KEY_HEIGHT else MediaFormat.KEY_WIDTH)

fun getDisplayHeight(format: MediaFormat): Int =
    format.getInteger(if (isRotated(format)) MediaFormat.KEY_WIDTH else MediaFormat.KEY_HEIGHT)

val MediaFormat.getSampleRate: Int
    get() = getInteger(MediaFormat.KEY_SAMPLE_RATE)

val MediaFormat.getChannelCount: Int
    get() = getInteger(MediaFormat.KEY_CHANNEL_COUNT)

/**
 * With no stored bitrate, 44100 Hz stereo gives 44100*2*16 = 1,411,200, which the default caps at
 * 320,000.
 */
val MediaFormat.getBitrate: Int
    get() = if (containsKey(MediaFormat.KEY_BIT_RATE)) getInteger(MediaFormat.KEY_BIT_RATE) else defaultAudioBitrate()

/**
 * 16 bits per sample, capped at 320 kbit/s.
 */
fun MediaFormat.defaultAudioBitrate(): Int =
    minOf(getSampleRate * getChannelCount * 16, 320_000)

/**
 * An H.264 format fed from a Surface, with a key frame every second.
 */
fun createVideoFormat(width: Int, height: Int, fps: Int, bitrate: Int?): MediaFormat =
    MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height).apply {
        setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
        setInteger(MediaFormat.KEY_FRAME_RATE, fps)
        setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
        // The default bitrate is one eighth of the pixels per second: 1280x720 at 30 fps gives
        // 3,456,000.
        setInteger(MediaFormat.KEY_BIT_RATE, bitrate ?: (width * height * fps / 8))
    }
