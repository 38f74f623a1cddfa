package com.example.application.media.gif

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import java.nio.ByteBuffer

/**
 * Takes the frames of a video file at a fixed frame rate, from 0 to durationUs, and hands them to
 * the listener on the calling thread.
 */
class GifEncoding(private val durationUs: Long, private val listener: GifEncodingListener) {

    private var frameRate = 30

    @Volatile
    private var stopped = false

    fun setFrameRate(frameRate: Int) {
        this.frameRate = frameRate
    }

    /**
     * Ends a running decodeFile after its current frame; onFinished is then not called.
     */
    fun stop() {
        stopped = true
    }

    fun decodeFile(path: String) {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(path)
            val frameUs = 1_000_000L / frameRate
            var timeUs = 0L
            while (timeUs < durationUs) {
                if (stopped) return
                val bitmap = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST)
                if (bitmap != null) {
                    val frame = if (bitmap.config == Bitmap.Config.ARGB_8888) bitmap
                    else bitmap.copy(Bitmap.Config.ARGB_8888, false)
                    val buffer = ByteBuffer.allocate(frame.byteCount)
                    frame.copyPixelsToBuffer(buffer)
                    buffer.rewind()
                    listener.onFrame(GifFrame(buffer, frame.width, frame.height))
                }
                timeUs += frameUs
                listener.onProgress(timeUs.coerceAtMost(durationUs).toFloat() / durationUs)
            }
            listener.onFinished()
        } catch (e: Exception) {
            listener.onError(e)
        } finally {
            retriever.release()
        }
    }
}
