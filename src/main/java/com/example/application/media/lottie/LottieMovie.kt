/*
 * Shows a Lottie animation whose current frame is driven by a PlayTimeController rather than the
 * drawable's own timing. Each draw call copies the controller's progress into the LottieDrawable
 * before drawing. play, pause and stop2 all go through setPlaying, which starts or pauses the
 * controller and posts the matching drawable call to the main thread. The companion builds
 * instances synchronously from a JSON file or UTF-8 bytes and records that source in state, so
 * loadState can rebuild an equivalent movie.
 */
package com.example.application.media.lottie

import android.content.res.Resources
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieDrawable
import com.example.application.time.Clock
import com.example.application.time.PlayTimeController
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.util.UUID
import kotlin.math.roundToInt

class LottieMovie(
    val drawable: LottieDrawable,
    private val composition: LottieComposition,
    clock: Clock,
) {
    /**
     * Drawable playback calls are posted here, so they run on the main thread whichever thread
     * calls play or pause.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var playing = false
    private var looping = false
    private val playTimeController =
        PlayTimeController(clock, duration * 1000, this::onFinished)

    // Called when the play time reaches the end; starts over when looping.
    private fun onFinished() {
        // Reset comes first, so a looping restart begins again from the start.
        playTimeController.reset()
        setPlaying(false)
        if (looping) {
            setPlaying(true)
        }
    }

    private fun setPlaying(value: Boolean) {
        playing = value
        if (value) {
            handler.post { drawable.playAnimation() }
            playTimeController.start()
        } else {
            handler.post { drawable.pauseAnimation() }
            playTimeController.pause()
        }
    }

    fun draw(canvas: Canvas) {
        // The frame shown follows the controller, not the drawable's animator.
        this.drawable.setProgress(playTimeController.progress)
        this.drawable.draw(canvas)
    }

    fun pause() {
        setPlaying(false)
    }

    fun play() {
        setPlaying(true)
    }

    fun stop2() {
        playTimeController.reset()
        setPlaying(false)
        handler.post { drawable.stop() }
    }

    fun setLooping(looping: Boolean) {
        this.looping = looping
        // This also sets the drawable's own repeat count: INFINITE when looping, otherwise no
        // repeats.
        drawable.setRepeatCount(if (looping) LottieDrawable.INFINITE else 0)
    }


    companion object {
        @Throws(FileNotFoundException::class)
        fun startFile(file: File, clock: Clock): LottieMovie {
            // The file path doubles as Lottie's cache key, and opening the stream may throw
            // FileNotFoundException.
            val composition = LottieCompositionFactory.fromJsonInputStreamSync(
                FileInputStream(file),
                file.absolutePath
            ).value
            val drawable = LottieDrawable()
            drawable.setComposition(composition)
            composition ?: throw IllegalArgumentException("LottieComposition is null")
            val animation = LottieMovie(drawable, composition, clock)
            animation.state = State(file)
            return animation
        }

        fun startBytes(bytes: ByteArray, clock: Clock): LottieMovie {
            // A fresh random key on each call keeps byte-loaded compositions from sharing a cache
            // entry.
            val taskId = UUID.randomUUID().toString()
            val composition =
                LottieCompositionFactory.fromJsonStringSync(String(bytes, Charsets.UTF_8), taskId)
                    .value
            val drawable = LottieDrawable()
            drawable.setComposition(composition)
            composition ?: throw IllegalArgumentException("LottieComposition is null")
            val animation = LottieMovie(drawable, composition, clock)
            animation.state = State(lottieBytes = bytes)
            return animation
        }

        @Throws(FileNotFoundException::class)
        fun loadState(state: State, clock: Clock): LottieMovie {
            // A file wins over bytes when both are set, and an empty State throws.
            val lottieMovie =
                if (state.lottieJson != null) startFile(state.lottieJson, clock)
                else if (state.lottieBytes != null) startBytes(state.lottieBytes, clock)
                else throw IllegalArgumentException("The state is empty")
            return lottieMovie
        }
    }

    data class State(val lottieJson: File? = null, val lottieBytes: ByteArray? = null)

    /**
     * Intrinsic pixel size is divided by system density and rounded; for example, 300 px at
     * density 2.0 gives 150.
     */
    val width get() = (drawable.intrinsicWidth / this.density).roundToInt()
    val height get() = (drawable.intrinsicHeight / this.density).roundToInt()
    val duration get() = composition.duration.toLong()
    private val density = Resources.getSystem().displayMetrics.density
    /**
     * State starts empty and only the factories assign it, so loadState throws on the state of a
     * directly constructed movie.
     */
    var state = State()
        private set
}
