/*
 * Plays PCM chunks through a streaming AudioTrack. The constructor reads the sample rate and
 * channel count from the extractor's audio track, and setFormat can later rebuild the track with
 * new values. Volume is stored in a field and reapplied to each new track.
 */
package com.example.application.media.sound.output

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.AudioTrack
import android.media.MediaExtractor
import android.media.MediaFormat
import com.example.application.util.findAudioTrack

class TrackAudioOutput(context: Context, format: MediaExtractor?) : AudioOutput {

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private var track: AudioTrack? = null

    override var volume = 1f
        set(value) {
            field = value
            track?.setVolume(value)
        }

    init {
        val mediaFormat = format?.findAudioTrack()?.format
        // -1 is used when no audio format was found; since only 1 maps to mono, it would select
        // stereo.
        val channels = mediaFormat?.getInteger(MediaFormat.KEY_CHANNEL_COUNT) ?: -1
        // Without a sample rate no track is built, and writes return false until setFormat is
        // called.
        mediaFormat?.getInteger(MediaFormat.KEY_SAMPLE_RATE)?.let {
            configureTrack(it, channels)
        }
    }

    private fun configureTrack(
        sampleRate: Int,
        channels: Int
    ) {

        // The previous track is flushed and released before it is replaced.
        track?.flush()
        track?.release()
        track = AudioTrack(
            AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE).build(),
            android.media.AudioFormat.Builder()
                .setChannelMask(if (channels == 1) android.media.AudioFormat.CHANNEL_OUT_MONO else android.media.AudioFormat.CHANNEL_OUT_STEREO)
                .setSampleRate(sampleRate)
                .setEncoding(android.media.AudioFormat.ENCODING_DEFAULT)
                .build(),
            1024,
            AudioTrack.MODE_STREAM,
            audioManager.generateAudioSessionId()
        ).also { it.setVolume(volume); it.play() }
    }

    override fun writeOutput(data: AudioOutput.OutputData): Boolean {
        val track = track
        val written = if (track != null) {
            val buf = data.buffer ?: return false
            // WRITE_BLOCKING waits until all bytes are queued; a negative result is an error code.
            track.write(buf, buf.remaining(), AudioTrack.WRITE_BLOCKING)
        } else -1

        // Zero bytes written still counts as success.
        return written >= 0
    }

    override fun setFormat(format: AudioOutput.AudioFormat) {
        configureTrack(format.sampleRate, format.channels)
    }

    override fun release() {
        try {
            // flush or stop may throw, for example on a track that is not initialized; finally
            // still releases it and clears the field so later writes fail.
            track?.flush()
            track?.stop()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            track?.release()
            track = null
        }
    }
}
