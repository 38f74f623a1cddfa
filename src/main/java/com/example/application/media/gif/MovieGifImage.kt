/*
 * Plays a decoded Movie by keeping play time in a PlayTimeController and showing the frame for
 * that time whenever draw is called. play and pause start and stop the controller. When the
 * controller invokes onFinished, playback restarts only if setVisible(true) was the last
 * visibility applied, so a hidden image stops after one pass.
 */
package com.example.application.media.gif

import android.graphics.Canvas
import android.graphics.Movie
import com.example.application.time.Clock
import com.example.application.time.PlayTimeController

internal class MovieGifImage(
    private val movie: Movie,
    clock: Clock
) : GifImage() {

    override val width: Int
    override val height: Int

    // Movie duration is in milliseconds, exposed in microseconds
    override val duration: Long = movie.duration() * 1000L

    private val timeController = PlayTimeController(
        clock,
        movie.duration() * 1000L,
        ::onFinished
    )


    private var visible: Boolean = false
    private var playing: Boolean = false

    /**
     * Resets the controller before deciding, so both the stopped and the restarted cases begin
     * again from time zero.
     */
    private fun onFinished() {
        timeController.reset()
        setPlaying(false)
        if (isVisible) {
            setPlaying(true)
        }
    }

    private fun setPlaying(isPlaying: Boolean) {
        playing = isPlaying
        if (playing) {
            timeController.start()
        } else {
            timeController.pause()
        }
    }

    override fun draw(canvas: Canvas) {
        // Movie.setTime takes milliseconds, while the controller was given the duration scaled by
        // 1000, so play time is divided back down.
        movie.setTime((timeController.playTime / 1000).toInt())
        movie.draw(canvas, 0f, 0f)
    }

    override fun play() {
        setPlaying(true)
    }

    override fun pause() {
        setPlaying(false)
    }

    override fun setVisible(value: Boolean) {
        visible = value
    }

    val isVisible: Boolean
        get() = visible

    init {
        val width = movie.width()
        // A Movie that reports zero or a negative size gets DEFAULT_SIZE, so a width of 0 becomes
        // 300.
        this.width = if (width > 0) movie.width() else DEFAULT_SIZE

        val height = movie.height()
        this.height = if (height > 0) movie.height() else DEFAULT_SIZE
    }

    companion object {
        private const val DEFAULT_SIZE = 300
    }
}
