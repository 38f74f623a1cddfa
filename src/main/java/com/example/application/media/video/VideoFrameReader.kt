/*
 * Decodes a video track: a loop feeds samples from the MediaExtractor into a MediaCodec decoder
 * that outputs to a Surface over the given SurfaceTexture, and keeps each decoded output buffer as
 * a Frame in a queue. Subclasses implement renderFrameAt to take frames from that queue and render
 * or discard them. Decoding runs on the executor through scheduleReadFrame or on the caller's
 * thread through readNextFrameAsync, so the codec, the extractor, the queue and the pending read
 * each have their own lock. The codec is released at end of stream, on reset or on a surface
 * change, and is recreated by resume or setSurfaceTexture.
 */
package com.example.application.media.video

import android.graphics.SurfaceTexture
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.view.Surface
import com.example.application.media.MediaExtractorTrack
import com.example.application.util.findVideoTrack
import java.util.LinkedList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs

/**
 * Читает кадры видео с помощью декодера.
 */
abstract class VideoFrameReader(
    surfaceTexture: SurfaceTexture,
    private var extractor: MediaExtractor?,
    private val executor: ExecutorService,
    private var onError: ((Exception) -> Unit)?
) {

    /**
     * Set in init; release sets it to null.
     */
    private var track: MediaExtractorTrack?
    private var surface: Surface?
    private var codec: MediaCodec? = null
    /**
     * The single background read; scheduleReadFrame submits a new one only after this one is done
     * or cancelled, and release waits for it.
     */
    private var pendingRead: Future<*>? = null
    /**
     * Timestamp of the last rendered frame or the last seek target; findClosestFrame only accepts
     * frames after it.
     */
    private var position = 0L
    /**
     * Set by seekToStart; while it is set, decoded output is returned to the codec instead of
     * being queued, and readNextFrame clears it and stops.
     */
    private var seekPending = false
    /**
     * Set when the decoder emits an END_OF_STREAM output buffer; cleared only when the codec is
     * released.
     */
    private val endOfStream = AtomicBoolean(false)
    private val playing = AtomicBoolean(true)
    /**
     * Cleared after a rewind and on release; VideoRenderFrameReader sets it when it renders.
     */
    private val flushed = AtomicBoolean(false)
    private val codecLock = Object()
    private val extractorLock = Object()
    private val readLock = Object()
    /**
     * Each Frame holds a decoder output buffer index that must be rendered or discarded to give
     * the buffer back to the codec; the list's own monitor guards it.
     */
    private val frames = LinkedList<Frame>()

    /**
     * A null extractor or a missing video track makes the !! throw from the constructor. The
     * surface must exist before createCodec, which configures the codec with it.
     */
    init {
        val extractor = extractor!!
        track = extractor.findVideoTrack()!!
        surface = Surface(surfaceTexture)
        createCodec()
        extractor.selectTrack(track!!.trackIndex)
    }

    private fun releaseFrames() {
        synchronized(frames) {
            frames.forEach {
                it.discard()
            }
            frames.clear()
        }
    }

    /**
     * On a CodecException the error is reported and reading is paused; the codec stays assigned
     * but is not started.
     */
    private fun configureCodec(
        codec: MediaCodec,
        format: MediaFormat?,
        surface: Surface?
    ) {
        try {
            codec.configure(
                format!!,
                surface!!,
                null,
                0
            )
            codec.start()
        } catch (e: MediaCodec.CodecException) {
            e.printStackTrace()
            onError?.invoke(e)
            pause()
        }
    }

    /**
     * Flushing invalidates all output buffer indices, so callers discard queued frames first.
     */
    private fun flushCodec() {
        try {
            codec?.flush()
        } catch (_: IllegalStateException) {
            // Буфер не удалось сбросить
        }
    }

    /**
     * With once, it returns after the first output buffer. Without it, each output leads to
     * another loop pass until end of stream, pause or a pending seek.
     */
    private fun readNextFrame(once: Boolean = false) {
        val info = MediaCodec.BufferInfo()
        try {
            do {
                if (!playing.get() || codec == null) {
                    break
                }
                // Waits up to 10000 µs for a free input buffer; a negative id means none was free.
                val inputBufferId = synchronized(codecLock) {
                    codec?.dequeueInputBuffer(10000)
                }!!
                if (inputBufferId >= 0) {
                    val inputBuffer = synchronized(codecLock) {
                        codec?.getInputBuffer(inputBufferId)
                    }
                    if (inputBuffer != null) synchronized(extractorLock) {
                        val localExtractor = extractor ?: return
                        val sampleSize = localExtractor.readSampleData(inputBuffer, 0)
                        // A size above zero is a sample. Otherwise an empty buffer flagged
                        // END_OF_STREAM is queued so that the decoder drains its remaining frames.
                        if (sampleSize > 0) {
                            synchronized(codecLock) {
                                codec?.queueInputBuffer(
                                    inputBufferId,
                                    0,
                                    sampleSize,
                                    localExtractor.sampleTime,
                                    localExtractor.sampleFlags
                                )
                            }
                            // Advancing only after queueing keeps sampleTime and sampleFlags tied
                            // to the queued sample.
                            localExtractor.advance()
                        } else {
                            synchronized(codecLock) {
                                codec?.queueInputBuffer(
                                    inputBufferId,
                                    0,
                                    0,
                                    localExtractor.sampleTime,
                                    MediaCodec.BUFFER_FLAG_END_OF_STREAM
                                )
                            }
                        }
                    }
                }

                // Negative ids are status codes and are not queued; they fall through to the seek
                // check and the loop condition.
                val outputBufferId = synchronized(codecLock) {
                    codec?.dequeueOutputBuffer(info, 10000)
                }!!
                if (outputBufferId >= 0) {
                    if ((info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        endOfStream.set(true)
                    }

                    synchronized(frames) {
                        // During a rewind, output decoded before the seek is released without
                        // drawing, so it never reaches the queue.
                        if (!seekPending) {
                            frames.add(
                                Frame(
                                    info.presentationTimeUs,
                                    outputBufferId
                                )
                            )
                        } else {
                            synchronized(codecLock) {
                                codec?.releaseOutputBuffer(outputBufferId, false)
                            }
                        }
                    }

                    if (once) {
                        return
                    }
                    // continue jumps to the while condition, which holds because outputBufferId is
                    // not negative.
                    if (!endOfStream.get() && playing.get() && !once && !seekPending) {
                        continue
                    }
                }

                // Reached after any pass that does not continue, including passes that obtained no
                // output.
                if (seekPending) {
                    // Завершить чтение после перемотки к началу
                    position = 0
                    flushed.set(false)
                    seekPending = false
                    break
                }
            } while (inputBufferId >= 0 || outputBufferId >= 0)
        } catch (e: Exception) {
            e.printStackTrace()
            pause()
            onError?.invoke(e)
        }
        // Once END_OF_STREAM has been seen and no decoded frame waits to be rendered, the codec is
        // released; resume recreates it. Frames still buffered are shown first, and the rewind at
        // the end (seekTo) releases the codec then.
        if (synchronized(frames) { frames.isEmpty() }) releaseIfEndOfStream()
    }

    /**
     * Does nothing while a codec exists; the decoder type comes from the track's MIME type.
     */
    private fun createCodec() {
        if (codec != null) {
            return
        }
        codec = MediaCodec
            .createDecoderByType(
                track
                    ?.format
                    ?.getString(MediaFormat.KEY_MIME)!!
            ).apply {
                configureCodec(this, track?.format, surface)
            }
    }

    /**
     * Frames are released first because their indices belong to this codec. Clearing endOfStream
     * and position lets the next codec decode from the extractor's current position.
     */
    private fun releaseCodec() {
        releaseFrames()
        synchronized(codecLock) {
            if (codec != null) {
                flushCodec()
                codec?.stop()
                codec?.release()
                codec = null
                endOfStream.set(false)
                position = 0
            }
        }
    }

    private fun releaseIfEndOfStream() {
        if (endOfStream.get()) {
            releaseCodec()
        }
    }

    /**
     * Перемотать.
     */
    fun seekTo(position: Long) {
        // The codec is flushed only before end of stream; after end of stream,
        // releaseIfEndOfStream releases it instead.
        synchronized(frames) {
            frames.forEach { it.discard() }
            frames.clear()

            if (!endOfStream.get()) {
                synchronized(codecLock) {
                    if (codec != null) {
                        flushCodec()
                    }
                }
            }
        }

        releaseIfEndOfStream()
        synchronized(extractorLock) {
            // SEEK_TO_NEXT_SYNC moves the extractor to the first sync sample at or after the
            // position.
            extractor?.seekTo(position, MediaExtractor.SEEK_TO_NEXT_SYNC)
        }

        this.position = position

        if (playing.get()) {
            scheduleReadFrame()
        }
    }

    fun setPosition(position: Long) {
        this.position = position
    }

    /**
     * Заменить [SurfaceTexture].
     * Освобождает старый и создаёт на основе нового.
     */
    fun setSurfaceTexture(texture: SurfaceTexture) {
        // The decoder is bound to the old surface, so it is released and a new one is configured
        // on the new surface; playing stays false until resume.
        reset()
        surface?.release()
        surface = Surface(texture)
        createCodec()
    }

    fun resume() {
        if (codec == null) {
            createCodec()
        }
        playing.set(true)
    }

    fun pause() {
        playing.set(false)
    }

    /**
     * Leaves the reader paused, with the extractor at 0 and no codec.
     */
    fun reset() {
        pause()
        synchronized(extractorLock) {
            extractor?.seekTo(0, MediaExtractor.SEEK_TO_NEXT_SYNC)
        }
        releaseCodec()
    }

    /**
     * Allows at most one background read at a time; a call made while a read is running is
     * dropped.
     */
    fun scheduleReadFrame() {
        synchronized(readLock) {
            if (pendingRead == null || pendingRead?.isDone == true || pendingRead?.isCancelled == true) {
                pendingRead = executor.submit {
                    readNextFrame()
                }
            }
        }
    }

    /**
     * Example: position 100, time 200 and frames at 100, 180 and 230. The frame at 100 is
     * excluded, the differences are 20 and 30, and 180 is returned. Returns null when no frame
     * comes after position.
     */
    fun findClosestFrame(frames: List<Frame>, time: Long): Frame? {
        var closestFrame: Frame? = null
        var closestTime = Long.MAX_VALUE
        frames.forEach {
            val timeDiff = abs(it.presentationTimeUs - time)
            if (timeDiff < closestTime &&
                it.presentationTimeUs > position
            ) {
                closestFrame = it
                closestTime = timeDiff
            }
        }
        return closestFrame
    }

    /**
     * The time is compared with presentationTimeUs.
     */
    abstract fun renderFrameAt(time: Long)

    /**
     * Returns the live list, not a copy; readNextFrame locks on this list's monitor.
     */
    fun getFrames() = frames

    fun getPosition() = position

    fun getTrack() = track

    fun getPlaying() = playing

    fun getFlushed() = flushed

    fun getEndOfStream() = endOfStream

    /**
     * Runs readNextFrame(true) on the calling thread and returns after the first decoded output
     * buffer.
     */
    fun readNextFrameAsync() = readNextFrame(true)

    /**
     * Освобождает все ресурсы.
     */
    fun release() {
        // Pausing first makes the loop stop, and waiting for the pending read keeps the codec from
        // being released under it; errors from that wait are ignored. Frames go before the codec,
        // and the codec before the surface and the extractor.
        pause()
        try {
            synchronized(readLock) { pendingRead }?.get()
        } catch (_: Exception) {
        }
        releaseFrames()
        flushCodec()

        track = null
        synchronized(codecLock) {
            codec?.stop()
            codec?.release()
            codec = null
        }

        surface?.release()
        surface = null

        synchronized(extractorLock) {
            extractor?.release()
            extractor = null
        }

        position = 0
        flushed.set(false)
    }

    /**
     * Sets seekPending before seeking, so the next read drops the output it decodes and ends after
     * its first pass.
     */
    fun seekToStart() {
        seekPending = true
        seekTo(0)
    }

    /**
     * Inner class, so it acts on the enclosing reader's current codec; its index is valid only
     * until that codec is flushed or released.
     */
    inner class Frame(
        val presentationTimeUs: Long,
        private val outputIndex: Int
    ) {
        /**
         * Returns the buffer without drawing it; on failure the error is reported and reading is
         * paused.
         */
        fun discard() {
            synchronized(codecLock) {
                codec?.let {
                    try {
                        it.releaseOutputBuffer(outputIndex, false)
                    } catch (e: Exception) {
                        onError?.invoke(e)
                        pause()
                    }
                }
            }
        }

        /**
         * true sends the buffer's image to the surface, so it reaches the SurfaceTexture.
         */
        fun render() {
            synchronized(codecLock) {
                codec?.let {
                    try {
                        it.releaseOutputBuffer(outputIndex, true)
                    } catch (e: Exception) {
                        onError?.invoke(e)
                        pause()
                    }
                }
            }
        }
    }

    companion object
}
