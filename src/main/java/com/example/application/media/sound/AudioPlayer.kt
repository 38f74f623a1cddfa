/*
 * Plays audio through an AudioReader built from an extractor, an executor and an output, while a
 * PlayTimeController tracks play time over the given duration. setPlaying starts or stops both
 * together. When the controller reaches the end, its callback rewinds the reader and plays again
 * if looping. After release the reader is null, so later reader calls are skipped.
 */
package com.example.application.media.sound

import android.media.MediaExtractor
import com.example.application.media.sound.output.AudioOutput
import com.example.application.time.Clock
import com.example.application.time.PlayTimeController
import java.util.concurrent.ExecutorService

class AudioPlayer(
    extractor: MediaExtractor?,
    executorService: ExecutorService,
    audioOutput: AudioOutput?,
    duration: Long,
    clock: Clock,
) {
    private var reader: AudioReader? = AudioReader(extractor, executorService, audioOutput)
    private var playing = false
    private var looping = false
    /**
     * Reads 0f once the reader has been released.
     */
    val volume get() = reader?.getVolume() ?: 0f
    private var playTimeController: PlayTimeController? =
        PlayTimeController(clock, duration, this::onSoundFinished)

    // Called when the play time reaches the end; starts over when looping.
    private fun onSoundFinished() {
        // The order is pause and reset the clock, rewind the reader, then mark stopped before an
        // optional restart.
        playTimeController?.pause()
        playTimeController?.reset()
        reader?.rewindToStart()
        setPlaying(false)
        if (looping) {
            setPlaying(true)
        }
    }

    fun pause() {
        reader?.restart()
        playTimeController?.reset()
        setPlaying(false)
    }

    fun syncPosition() {
        // Seeks the reader to the controller's play time, or 0 without a controller.
        reader?.readSoundAt(playTimeController?.playTime ?: 0)
    }

    fun release() {
        reader?.stop()
        reader?.release()
        // After this, every reader call is a safe-call no-op.
        reader = null
    }

    fun stop() {
        reader?.rewindToStart()
        playTimeController?.reset()
        setPlaying(false)
    }

    fun setLooping(looping: Boolean) {
        this.looping = looping
    }

    fun setVolume(value: Float) {
        reader?.setVolume(value)
    }

    fun setPlaying(value: Boolean) {
        this.playing = value
        if (value) {
            playTimeController?.start()
            reader?.start()
        } else {
            reader?.stop()
            playTimeController?.pause()
        }
    }
}
