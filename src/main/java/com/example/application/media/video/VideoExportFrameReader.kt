/*
 * Supplies frames for export by decoding on the caller's thread. Each renderFrameAt call decodes
 * one frame if none is queued, drops frames more than one frame duration behind the requested
 * time, and renders the head frame once its timestamp is reached.
 */
package com.example.application.media.video

import android.graphics.SurfaceTexture
import android.media.MediaExtractor
import com.example.application.util.getFrameRate
import java.util.concurrent.ExecutorService

class VideoExportFrameReader(
    surfaceTexture: SurfaceTexture,
    private val sourceExtractor: MediaExtractor?,
    executor: ExecutorService,
    onError: ((Exception) -> Unit)?
) : VideoFrameReader(
    surfaceTexture,
    sourceExtractor,
    executor,
    onError
) {
    /**
     * Uses the track's frame rate, or 30 when it is unknown; integer division gives 1000000 / 30 =
     * 33333 µs.
     */
    private fun getFrameDurationUs(): Int {
        return 1000000 / (getTrack()?.format?.let { getFrameRate(it) } ?: 30)
    }

    override fun renderFrameAt(time: Long) {
        if (!getPlaying().get()) {
            return
        }

        if (getFrames().isEmpty()) {
            readNextFrameAsync()
        }

        var closestFrame = getFrames().firstOrNull() ?: return

        // At 30 fps, a time of 100000 with a head frame at 50000 differs by 50000 > 33333, so the
        // queue is dropped and the next frame is decoded.
        while (getPlaying().get() && time - closestFrame.presentationTimeUs > getFrameDurationUs()) {
            getFrames().toList().forEach { it.discard() }
            getFrames().clear()

            readNextFrameAsync()
            closestFrame = getFrames().firstOrNull() ?: return
        }

        if (closestFrame.presentationTimeUs > time) {
            return
        }

        closestFrame.render()
        getFrames().remove(closestFrame)
    }
}
