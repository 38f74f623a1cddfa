/*
 * Shows frames on the caller's thread while decoding runs on the executor. Each renderFrameAt call
 * renders the queued frame nearest the requested time, drops frames older than the one last shown,
 * and schedules another read until end of stream.
 */
package com.example.application.media.video

import android.graphics.SurfaceTexture
import android.media.MediaExtractor
import com.example.application.util.getFrameRate
import java.util.concurrent.ExecutorService

/**
 * Отображает видео в зависимости от текущего времени воспроизведения.
 */
class VideoRenderFrameReader(
    surfaceTexture: SurfaceTexture,
    private var sourceExtractor: MediaExtractor?,
    executor: ExecutorService,
    onError: ((Exception) -> Unit)?
) : VideoFrameReader(
    surfaceTexture,
    sourceExtractor,
    executor,
    onError
) {

    /**
     * Late means older than the last rendered timestamp; discarding returns the buffer to the
     * decoder.
     */
    private fun dropLateFrames() {
        // Избавиться от слишком старых кадров.
        val iterator = getFrames().iterator()
        while (iterator.hasNext()) {
            val frame = iterator.next()
            val isLate = frame.presentationTimeUs < getPosition()
            if (isLate) {
                frame.discard()
                iterator.remove()
            }
        }
    }

    private fun getFrameDurationUs(): Int {
        return 1000000 / (getTrack()?.format?.let { getFrameRate(it) } ?: 30)
    }

    override fun renderFrameAt(time: Long) {
        synchronized(getFrames()) {
            // Найти текущий кадр и отобразить
            val closestFrame = findClosestFrame(getFrames(), time)
            if (closestFrame != null) {
                // getAndSet sets flushed, so only the first call after a rewind or release may
                // show a frame that is still ahead of time.
                if (getFlushed().getAndSet(true) && closestFrame.presentationTimeUs > time) {
                    return
                }

                // At 30 fps the limit is 5 × 33333 = 166665 µs. A frame further behind still
                // renders, but the extractor jumps forward.
                if (time - closestFrame.presentationTimeUs
                    > getFrameDurationUs() * 5
                ) {
                    // Кадр сильно отстаёт, перемотать экстрактор.
                    sourceExtractor?.seekTo(time, MediaExtractor.SEEK_TO_NEXT_SYNC)
                }

                getFrames().remove(closestFrame)
                closestFrame.render()
                setPosition(closestFrame.presentationTimeUs)
            }

            dropLateFrames()
        }
        // After end of stream nothing is left to decode, so no further read is scheduled.
        if (!getEndOfStream().get()) {
            scheduleReadFrame()
        }
    }
}
