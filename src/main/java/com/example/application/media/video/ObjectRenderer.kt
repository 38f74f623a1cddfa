/*
 * Exports an object tree to an MP4 file on the calling thread. prepare() starts a video encoder
 * and makes an EGL context current on its input surface, so drawing the tree feeds the encoder.
 * render() advances the shared ObjectRendererClock one frame at a time, draws and presents each
 * frame, and keeps the encoded samples in memory. After the last frame it mixes the aggregator's
 * WAV files into an AAC track and muxes both tracks. prepare must run before render, and release
 * frees the encoder and EGL state however render ended.
 */
package com.example.application.media.video

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMuxer
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLExt
import android.opengl.GLES20
import android.view.Surface
import com.example.application.media.sound.AudioMixer
import com.example.application.media.sound.mix
import com.example.application.media.sound.readWavSamples
import com.example.application.objects.MediaObjectGroup
import com.example.application.time.Clock
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.CancellationException

/**
 * Renders an object tree frame by frame into an H.264 video, on the calling thread: prepare()
 * makes an EGL context current on the encoder's input surface, render() draws every frame at the
 * renderer clock's time, then mixes the audio the objects played into an AAC track and writes both
 * into the MP4 file.
 */
class ObjectRenderer(
    private val durationUs: Long,
    private val outputFile: File,
    private val videoFormat: MediaFormat,
    private val audioFormats: List<MediaFormat>,
    private val listener: Listener?,
    private val clock: ObjectRendererClock,
    private val aggregator: VideoRendererAudioOutputAggregator,
) {
    /**
     * isCanceled is polled before each frame, and onProgress gets a value up to 1 after each
     * frame.
     */
    interface Listener {
        fun onProgress(progress: Float)
        fun onComplete()
        fun onError(exception: Exception)
        fun isCanceled(): Boolean
    }

    /**
     * The time of the frame being rendered, in microseconds.
     */
    class ObjectRendererClock : Clock {
        /**
         * render sets this before each frame is drawn, so objects that read this clock advance by
         * exactly one frame per rendered frame.
         */
        override var timeUs = 0L
            internal set
    }

    /**
     * An encoded buffer copied out of the codec with its own BufferInfo, offset reset to 0, so it
     * outlives releaseOutputBuffer until muxing.
     */
    private class Sample(val data: ByteArray, val info: MediaCodec.BufferInfo)

    private var encoder: MediaCodec? = null
    private var inputSurface: Surface? = null
    private var eglDisplay = EGL14.EGL_NO_DISPLAY
    private var eglContext = EGL14.EGL_NO_CONTEXT
    private var eglSurface = EGL14.EGL_NO_SURFACE
    /**
     * These are set only from INFO_OUTPUT_FORMAT_CHANGED while draining, and the muxer tracks are
     * added from them.
     */
    private var videoTrackFormat: MediaFormat? = null
    private var audioTrackFormat: MediaFormat? = null
    /**
     * Both tracks are held whole in memory, because audio is encoded only after all video.
     */
    private val videoSamples = ArrayList<Sample>()
    private val audioSamples = ArrayList<Sample>()

    fun prepare() {
        val codec = MediaCodec.createEncoderByType(videoFormat.getString(MediaFormat.KEY_MIME)!!)
        encoder = codec
        codec.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        val surface = codec.createInputSurface()
        inputSurface = surface
        codec.start()
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
        val version = IntArray(2)
        EGL14.eglInitialize(eglDisplay, version, 0, version, 1)
        // EGL_RECORDABLE_ANDROID asks for a config whose surface a video encoder can take. Only
        // the first matching config is used.
        val attributes = intArrayOf(
            EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
            EGL14.EGL_DEPTH_SIZE, 16, EGL14.EGL_STENCIL_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE
        )
        val configs = arrayOfNulls<EGLConfig>(1)
        EGL14.eglChooseConfig(eglDisplay, attributes, 0, configs, 0, 1, IntArray(1), 0)
        eglContext = EGL14.eglCreateContext(
            eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT, intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE), 0
        )
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], surface, intArrayOf(EGL14.EGL_NONE), 0)
        // From here, GL calls on this thread draw into the encoder's surface, so render must run
        // on the thread that called prepare.
        EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)
    }

    /**
     * Throws CancellationException when the listener cancels between two frames.
     */
    fun render(root: MediaObjectGroup) {
        val codec = encoder ?: throw IllegalStateException("prepare() was not called")
        // Integer division: at 30 fps a frame lasts 33 333 µs, so 30 frames cover 999 990 µs.
        val frameUs = 1_000_000L / videoFormat.getInteger(MediaFormat.KEY_FRAME_RATE)
        var timeUs = 0L
        while (timeUs < durationUs) {
            if (listener?.isCanceled() == true) throw CancellationException("The export was canceled")
            clock.timeUs = timeUs
            // readUs keeps where the audio reads stood before this frame's draw, so the loop below
            // can tell whether another draw still moved them.
            var readUs = aggregator.getMinimumTimestamp()
            GLES20.glViewport(0, 0, videoFormat.getInteger(MediaFormat.KEY_WIDTH), videoFormat.getInteger(MediaFormat.KEY_HEIGHT))
            GLES20.glEnable(GLES20.GL_BLEND)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT or GLES20.GL_STENCIL_BUFFER_BIT)
            root.updatePosition()
            root.draw()
            // EGL takes nanoseconds, hence the factor of 1000.
            EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, timeUs * 1000)
            EGL14.eglSwapBuffers(eglDisplay, eglSurface)
            // This drain does not block: it returns once no output is ready within 10 ms, so
            // output cannot pile up while frames keep coming.
            drain(codec, videoSamples, false) { videoTrackFormat = it }
            // A draw reads one buffer of each playing object's sound, less than a frame's time: draw
            // on (into the next frame's buffer, which it clears) until every output has reached the
            // end of this frame or of its sound, while each draw moves the reads on.
            while (aggregator.isAnyPending() && aggregator.getMinimumTimestamp().let { it < timeUs + frameUs && it > readUs }) {
                // The loop stops once the minimum timestamp no longer moves, so an output that
                // never advances cannot keep it spinning.
                readUs = aggregator.getMinimumTimestamp()
                root.draw()
            }
            timeUs += frameUs
            // The last step is capped, so progress reaches exactly 1 even when durationUs is not a
            // multiple of frameUs.
            listener?.onProgress(timeUs.coerceAtMost(durationUs).toFloat() / durationUs)
        }
        codec.signalEndOfInputStream()
        // After end of input, this drain blocks until the end-of-stream buffer, so every frame is
        // collected.
        drain(codec, videoSamples, true) { videoTrackFormat = it }
        encodeAudio()
        val muxer = MediaMuxer(outputFile.path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        val videoTrack = muxer.addTrack(videoTrackFormat ?: throw IllegalStateException("No video was encoded"))
        // Audio is optional. Without an audio format, only the video track is written.
        val audioTrack = audioTrackFormat?.let { muxer.addTrack(it) }
        muxer.start()
        videoSamples.forEach { muxer.writeSampleData(videoTrack, ByteBuffer.wrap(it.data), it.info) }
        audioTrack?.let { track -> audioSamples.forEach { muxer.writeSampleData(track, ByteBuffer.wrap(it.data), it.info) } }
        muxer.stop()
        muxer.release()
    }

    /**
     * Mixes the WAV files the objects wrote into one AAC track, in the rate and channels of the
     * first one. Nothing is written without audio formats or audio.
     */
    private fun encodeAudio() {
        aggregator.closeAll()
        // Formats with a zero rate or zero channels are dropped, since readWavSamples divides by
        // both.
        val files = aggregator.collectFilesAndFormats().filter { it.format.sampleRate > 0 && it.format.channels > 0 }
        if (audioFormats.isEmpty() || files.isEmpty()) return
        val target = files.first().format
        val frameBytes = 2 * target.channels
        // This caps the mix at the export length. Example: 15 s at 44 100 Hz stereo is 15 000 000
        // × 44 100 / 1 000 000 = 661 500 frames × 4 = 2 646 000 bytes.
        val maxBytes = durationUs * target.sampleRate / 1_000_000L * frameBytes
        // Each file is resampled to the target layout and the tracks are summed with clipping.
        // Audio past the end of the video is cut off.
        val pcm = AudioMixer.mix(files.map { AudioMixer.readWavSamples(it.file.readBytes(), it.format, target) })
            .let { if (it.size > maxBytes) it.copyOf(maxBytes.toInt()) else it }
        val format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, target.sampleRate, target.channels)
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
        // The bit rate comes from the first requested audio format, and getInteger throws if that
        // format has no bit rate.
        format.setInteger(MediaFormat.KEY_BIT_RATE, audioFormats.first().getInteger(MediaFormat.KEY_BIT_RATE))
        val codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC)
        try {
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            codec.start()
            var offset = 0
            var inputDone = false
            while (!inputDone) {
                val index = codec.dequeueInputBuffer(10_000)
                if (index >= 0) {
                    val input = codec.getInputBuffer(index)!!
                    input.clear()
                    // Each input buffer takes as much of the remaining PCM as fits. An empty pcm
                    // queues one empty buffer flagged end of stream.
                    val size = minOf(input.remaining(), pcm.size - offset)
                    input.put(pcm, offset, size)
                    // The timestamp comes from the frames queued before this buffer. Example:
                    // offset 8 820 bytes in 44 100 Hz stereo is 2 205 frames, which is 50 000 µs.
                    val timeUs = offset.toLong() / frameBytes * 1_000_000L / target.sampleRate
                    offset += size
                    inputDone = offset >= pcm.size
                    codec.queueInputBuffer(index, 0, size, timeUs, if (inputDone) MediaCodec.BUFFER_FLAG_END_OF_STREAM else 0)
                }
                // Draining between inputs frees output buffers, so input buffers keep becoming
                // available.
                drain(codec, audioSamples, false) { audioTrackFormat = it }
            }
            drain(codec, audioSamples, true) { audioTrackFormat = it }
            codec.stop()
        } finally {
            codec.release()
        }
    }

    /**
     * Copies the encoded samples out of the codec. Without waitForEnd it returns as soon as no
     * output is ready; with it, once the end of the stream comes out.
     */
    private fun drain(codec: MediaCodec, samples: MutableList<Sample>, waitForEnd: Boolean, onFormat: (MediaFormat) -> Unit) {
        val info = MediaCodec.BufferInfo()
        while (true) {
            val index = codec.dequeueOutputBuffer(info, 10_000)
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                onFormat(codec.outputFormat)
            } else if (index >= 0) {
                val buffer = codec.getOutputBuffer(index)!!
                // Codec config buffers and empty buffers are not kept, so every stored sample
                // carries encoded data.
                if (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0 && info.size > 0) {
                    val data = ByteArray(info.size)
                    buffer.position(info.offset)
                    buffer.get(data)
                    val copy = MediaCodec.BufferInfo()
                    copy.set(0, info.size, info.presentationTimeUs, info.flags)
                    samples.add(Sample(data, copy))
                }
                // The buffer goes back to the codec whether or not it was kept, the end-of-stream
                // one included.
                codec.releaseOutputBuffer(index, false)
                if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) return
            } else if (!waitForEnd) {
                return
            }
        }
    }

    /**
     * This can run after a failed prepare or render. Each step checks what exists, and a failing
     * stop is ignored so the release still happens.
     */
    fun release() {
        encoder?.let {
            runCatching { it.stop() }
            it.release()
        }
        encoder = null
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            // The context is unbound from this thread before the surface and the context are
            // destroyed.
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
            EGL14.eglDestroySurface(eglDisplay, eglSurface)
            EGL14.eglDestroyContext(eglDisplay, eglContext)
            EGL14.eglTerminate(eglDisplay)
        }
        eglDisplay = EGL14.EGL_NO_DISPLAY
        inputSurface?.release()
        inputSurface = null
    }

    companion object {
        private const val EGL_RECORDABLE_ANDROID = 0x3142
    }
}
