/*
 * Decodes the audio track of a MediaExtractor with MediaCodec on an executor thread and passes the
 * decoded buffers to an AudioOutput. The constructor selects the audio track, starts the decoder,
 * builds an AudioOutput.AudioFormat from the track format and submits decodeLoop. While running,
 * each decoded buffer is written straight to the output. Otherwise it is parked in pendingSounds,
 * so readSoundAt can pick the one nearest a requested time. seekTo, restart and resetCodec tear
 * the codec down, and decodeLoop rebuilds it on its next run only while running is set.
 */
package com.example.application.media.sound

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import com.example.application.media.MediaExtractorTrack
import com.example.application.media.sound.output.AudioOutput
import com.example.application.media.sound.output.TrackAudioOutput
import com.example.application.util.findAudioTrack
import com.example.application.util.getBitrate
import com.example.application.util.getChannelCount
import com.example.application.util.getDurationUs
import com.example.application.util.getSampleRate
import java.nio.ByteBuffer
import java.util.LinkedList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs

class AudioReader(
    private var extractor: MediaExtractor?,
    private var executor: ExecutorService?,
    private var output: AudioOutput?,
) {
    /**
     * eos is set once the codec emits an end-of-stream buffer, and only resetCodec clears it.
     */
    private val eos = AtomicBoolean(false)
    private val released = AtomicBoolean(false)
    private val running = AtomicBoolean(false)
    private val looping = AtomicBoolean(false)

    /**
     * Separate monitors guard the codec, the extractor and decodeTask. decodeLoop takes codecLock
     * inside extractorLock, and seekTo takes extractorLock inside the pendingSounds monitor.
     */
    private val codecLock = Any()
    private val extractorLock = Any()
    private val futureLock = Any()
    private var decodeTask: Future<*>? = null

    /**
     * Parked entries still hold a codec output buffer index until their release is called.
     */
    private val pendingSounds = LinkedList<SoundData>()
    private var track: MediaExtractorTrack? = null

    private var format: AudioOutput.AudioFormat? = null
    private var codec: MediaCodec? = null

    /**
     * When no audio track is found, the codec, the format and the decode task all stay null.
     */
    init {
        track = extractor?.findAudioTrack()
        if (track != null) {
            extractor?.selectTrack(track!!.trackIndex)

            createDecoder()
            format =
                AudioOutput.AudioFormat(
                    track!!.format!!.getSampleRate,
                    track!!.format!!.getChannelCount,
                    track!!.format!!.getBitrate,
                    getDurationUs(track!!.format!!)
                )
            scheduleDecode()
        }
    }

    fun start() {
        running.set(true)
    }

    fun stop() {
        running.set(false)
    }

    fun getVolume(): Float = output?.volume ?: 0f

    fun setVolume(volume: Float) {
        output?.volume = volume
    }

    fun createDecoder() {
        if (codec != null) {
            return
        }

        // The !! throws when the track, its format or its MIME entry is absent.
        val mime = track?.format?.getString(MediaFormat.KEY_MIME)!!

        val newCodec = MediaCodec.createDecoderByType(mime)
        configureCodec(newCodec, track?.format)
        codec = newCodec
    }

    private fun configureCodec(configCodec: MediaCodec, format: MediaFormat?) {
        // No surface, no crypto and flags 0 configure the codec as a plain decoder for the track
        // format.
        configCodec.configure(format!!, null, null, 0)
        configCodec.start()
    }

    private fun scheduleDecode() {
        synchronized(futureLock) {
            // Returns early while the current task is neither done nor cancelled; otherwise it
            // submits a new one. With a null executor, decodeTask becomes null.
            if (decodeTask != null && !decodeTask!!.isDone && decodeTask?.isCancelled != true) {
                return
            }
            decodeTask = executor?.submit { decodeLoop() }
        }
    }

    private fun decodeLoop() {
        // resetCodec nulls the codec, and it is rebuilt here only when the reader is running.
        if (codec == null && running.get()) {
            createDecoder()
        }

        while (running.get()) {
            // Waits up to 10_000 µs for a buffer; a null codec maps to -1, so the input step is
            // skipped.
            val bufferIndex = synchronized(codecLock) {
                codec?.dequeueInputBuffer(10_000)
            } ?: -1

            if (bufferIndex >= 0) {
                val buffer = synchronized(codecLock) {
                    codec?.getInputBuffer(bufferIndex)
                }

                if (buffer != null) synchronized(extractorLock) {
                    extractor ?: return
                    // When no sample is left, the size is not positive, so an empty end-of-stream
                    // input buffer is queued instead.
                    val sampleSize = extractor!!.readSampleData(buffer, 0)
                    if (sampleSize > 0) {
                        val sampleTime = extractor!!.sampleTime
                        synchronized(codecLock) {
                            codec?.queueInputBuffer(
                                bufferIndex, 0, sampleSize, sampleTime, extractor!!.sampleFlags
                            )
                        }
                        // Advancing after queueing makes the next pass read the following sample.
                        extractor!!.advance()
                    } else {
                        synchronized(codecLock) {
                            codec?.queueInputBuffer(
                                bufferIndex, 0, 0, extractor!!.sampleTime,
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM
                            )
                        }
                    }
                }
            }

            val info = MediaCodec.BufferInfo()
            val outIndex = synchronized(codecLock) {
                codec?.dequeueOutputBuffer(info, 10_000)
            } ?: -1

            // Keys missing from the new output format keep their old values. For example, if the
            // codec reports 48000 Hz but no channel count, sampleRate becomes 48000 and channels
            // keeps the track value.
            if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                val newFormatObj = codec?.outputFormat ?: return
                format?.let { fmt ->
                    val newFormat = fmt.copy(
                        sampleRate = if (newFormatObj.containsKey(MediaFormat.KEY_SAMPLE_RATE))
                            newFormatObj.getInteger(MediaFormat.KEY_SAMPLE_RATE) else
                            fmt.sampleRate,
                        channels = if (newFormatObj.containsKey(MediaFormat.KEY_CHANNEL_COUNT))
                            newFormatObj.getInteger(MediaFormat.KEY_CHANNEL_COUNT) else
                            fmt.channels,
                        bitrate = if (newFormatObj.containsKey(MediaFormat.KEY_BIT_RATE))
                            newFormatObj.getInteger(MediaFormat.KEY_BIT_RATE) else
                            fmt.bitrate
                    )

                    format = newFormat
                    output?.setFormat(newFormat)
                }
            }

            if (outIndex >= 0) {
                val buffer = synchronized(codecLock) {
                    codec?.getOutputBuffer(outIndex)
                }
                // The end-of-stream flag is recorded before the buffer is handed off, so the next
                // pass can emit the end marker.
                if ((info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    eos.set(true)
                }

                if (buffer != null) {
                    // Hand the remaining work to a fresh task after each delivered buffer
                    if (enqueueSound(SoundData(outIndex, buffer, info))) {
                        synchronized(futureLock) {
                            decodeTask?.cancel(false)
                        }
                        scheduleDecode()
                    }
                    // Returns after any non-null buffer, whether or not it was written or parked,
                    // so one run of this loop delivers at most one buffer.
                    return
                }
            }

            // After end of stream, and with no output buffer on this pass, an empty marker with
            // index -1 is enqueued. Its release skips releaseOutputBuffer because the index is
            // negative.
            if (eos.get() && outIndex < 0) {
                info.flags = info.flags or MediaCodec.BUFFER_FLAG_END_OF_STREAM
                val emptyBuffer = ByteBuffer.allocate(0)
                enqueueSound(SoundData(-1, emptyBuffer, info))

                // In looping mode the extractor goes back to the start and the loop ends with
                // running cleared.
                if (looping.get()) {
                    seekTo(0)
                    stop()
                    break
                }
            }

            // Stops when no output buffer arrived and either no input buffer was free or the
            // stream has ended.
            if ((bufferIndex < 0 || eos.get()) && outIndex < 0) {
                break
            }

            if (!running.get()) {
                break
            }
        }
    }

    /**
     * While running, the buffer is written at once and returned to the codec whatever the write
     * result. Otherwise it is parked, and LinkedList.add reports true.
     */
    private fun enqueueSound(data: SoundData): Boolean {
        if (running.get()) {
            val success = output?.writeOutput(data.toOutputData()) ?: false
            data.release()
            return success
        } else {
            synchronized(pendingSounds) {
                return pendingSounds.add(data)
            }
        }
    }

    /**
     * SEEK_TO_PREVIOUS_SYNC lands on a sync sample at or before timeUs. Parked sounds belong to
     * the old position, so they are dropped; then the codec is reset and decoding is rescheduled
     * if running.
     */
    fun seekTo(timeUs: Long) {
        synchronized(pendingSounds) {
            synchronized(extractorLock) {
                extractor ?: return
                extractor!!.seekTo(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
            }

            for (sound in pendingSounds) {
                sound.release()
            }
            pendingSounds.clear()
        }

        resetCodec()

        if (running.get()) {
            scheduleDecode()
        }
    }

    /**
     * Returns false unless running and no unfinished decode task exists. Otherwise it removes
     * every parked sound up to and including the one closest to timeUs, releasing the skipped
     * ones.
     */
    fun readSoundAt(timeUs: Long): Boolean {
        try {
            if (!running.get() || synchronized(futureLock) {
                    decodeTask != null && !decodeTask!!.isDone
                }) {
                return false
            }

            val soundToReturn = synchronized(pendingSounds) {
                val nextSound = findClosestSound(pendingSounds, timeUs) ?: return false

                val iter = pendingSounds.iterator()
                while (iter.hasNext()) {
                    val sound = iter.next()
                    iter.remove()
                    if (sound == nextSound) {
                        break
                    }
                    sound.release()
                }
                nextSound
            }

            // 66_000 µs is the tolerance. A sound at 1_000_000 requested at 1_050_000 differs by
            // 50_000 and is written; a request at 1_100_000 differs by 100_000 and triggers a seek
            // instead.
            if (abs(soundToReturn.info.presentationTimeUs - timeUs) < 66_000L) {
                val written = output?.writeOutput(soundToReturn.toOutputData()) == true
                soundToReturn.release()
                return written
            } else {
                soundToReturn.release()
                seekTo(timeUs)
                return false
            }
        } finally {
            // Runs on every path, including the early false returns, so decoding resumes after
            // each call.
            scheduleDecode()
        }
    }

    /**
     * A linear scan with a strict comparison, so on ties the earlier sound wins; an empty list
     * yields null.
     */
    private fun findClosestSound(sounds: List<SoundData>, time: Long): SoundData? {
        var closest: SoundData? = null
        var minDiff = Long.MAX_VALUE

        for (sound in sounds) {
            val diff = abs(sound.info.presentationTimeUs - time)
            if (diff < minDiff) {
                minDiff = diff
                closest = sound
            }
        }
        return closest
    }

    fun rewindToStart() {
        // resetCodec runs here and again inside seekTo.
        resetCodec()
        seekTo(0)
    }

    /**
     * Clears running, rewinds the extractor and resets the codec, but schedules no decoding.
     */
    fun restart() {
        stop()
        synchronized(extractorLock) {
            extractor?.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
        }
        resetCodec()
    }

    private fun flushCodec() {
        try {
            codec?.flush()
        } catch (e: IllegalStateException) {
            // Ignore
        }
    }

    private fun resetCodec() {
        // The output is released here only when it is a TrackAudioOutput.
        if (output is TrackAudioOutput) {
            output?.release()
        }

        // Parked sounds are released while the codec still exists, because their release calls
        // releaseOutputBuffer on it.
        synchronized(pendingSounds) {
            for (sound in pendingSounds) {
                sound.release()
            }
            pendingSounds.clear()
        }

        synchronized(codecLock) {
            codec?.let {
                flushCodec()

                it.stop()
                it.release()
                codec = null
            }
        }

        released.set(true)
        eos.set(false)
        looping.set(false)
    }

    /**
     * Stops and tears down the codec first, then releases the extractor and the output, nulling
     * each of them.
     */
    fun release() {
        stop()
        resetCodec()

        track = null
        codec?.release()
        codec = null
        synchronized(extractorLock) {
            extractor?.release()
            extractor = null
        }
        output?.release()
        output = null
    }

    /**
     * Pairs a codec output buffer index with its data and BufferInfo. It is inner so it can reach
     * codecLock, the codec and the reader's current format.
     */
    inner class SoundData (
        private val index: Int,
        private val buffer: ByteBuffer,
        val info: MediaCodec.BufferInfo,
    ) {
        fun release(): Unit? =
            synchronized(codecLock) {
                codec?.let {
                    if (index >= 0) {
                        it.releaseOutputBuffer(index, false)
                    }
                }
            }

        /**
         * Uses the reader's format at call time, or AudioFormat.empty when no format was built.
         */
        fun toOutputData(): AudioOutput.OutputData = AudioOutput.OutputData(
            buffer,
            info,
            format ?: AudioOutput.AudioFormat.empty
        )
    }

    companion object
}
