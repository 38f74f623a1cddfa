/*
 * Builds animated GIF players from one of three sources and declares the playback and drawing
 * operations they offer. Each factory decodes its source into an android.graphics.Movie, wraps it
 * in MovieGifImage and records the source in state, so create can later rebuild an equivalent
 * image from that State alone.
 */
package com.example.application.media.gif

import android.content.Context
import android.graphics.Canvas
import android.graphics.Movie
import android.net.Uri
import com.example.application.time.Clock

abstract class GifImage {

    abstract fun pause()

    abstract fun play()

    abstract fun draw(canvas: Canvas)

    abstract fun setVisible(isVisible: Boolean)

    abstract val width: Int

    abstract val height: Int

    abstract val duration: Long

    /**
     * Only code in this module can assign it; each factory sets it right after construction.
     */
    var state = State()
        internal set

    data class State(
        val path: String? = null,
        val uri: Uri? = null,
        val bytes: ByteArray? = null
    )

    companion object {
        /**
         * Takes the first non-null source in the order path, uri, bytes, so a State holding both a
         * path and bytes is decoded from the path.
         */
        fun create(state: State, context: Context, clock: Clock): GifImage {
            return when {
                state.path != null -> fromPath(state.path, clock)
                state.uri != null -> fromUri(state.uri, context, clock)
                state.bytes != null -> fromBytes(state.bytes, clock)
                else -> throw IllegalArgumentException("The state is empty")
            }
        }

        fun fromPath(path: String, clock: Clock): GifImage {
            val movie = Movie.decodeFile(path)
            val gifImage = MovieGifImage(movie, clock)
            gifImage.state = State(path = path)
            return gifImage
        }

        fun fromUri(uri: Uri, context: Context, clock: Clock): GifImage {
            // use closes the stream once decoding returns, even if decoding throws.
            val movie = context.contentResolver.openInputStream(uri).use { stream ->
                Movie.decodeStream(stream)
            }
            val gifImage = MovieGifImage(movie, clock)
            gifImage.state = State(uri = uri)
            return gifImage
        }

        fun fromBytes(bytes: ByteArray, clock: Clock): GifImage {
            val movie = Movie.decodeByteArray(bytes, 0, bytes.size)
            val gifImage = MovieGifImage(movie, clock)
            gifImage.state = State(bytes = bytes)
            return gifImage
        }
    }
}
