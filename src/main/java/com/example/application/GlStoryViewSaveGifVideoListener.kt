/*
 * Bridges a video render to GIF encoding. Render progress is forwarded as frame progress, and
 * completion starts decoding the rendered file at the given frame rate. Each cancellation poll
 * that returns true also finishes the encoder and stops the encoding.
 */
package com.example.application

import com.example.application.media.gif.AnimatedGifEncoder
import com.example.application.media.gif.GifEncoding
import com.example.application.media.video.GifExportListener
import com.example.application.media.video.ObjectRenderer
import java.io.File

internal class GlStoryViewSaveGifVideoListener(
    private val listener: GifExportListener?,
    private val encoder: AnimatedGifEncoder,
    private val encoding: GifEncoding,
    private val frameRate: Int,
    private val file: File
) : ObjectRenderer.Listener {
    override fun onProgress(progress: Float) {
        listener?.onFrameProgress(progress)
    }

    /**
     * Decoding starts only once the rendered file is complete.
     */
    override fun onComplete() {
        encoding.setFrameRate(frameRate)
        encoding.decodeFile(file.path)
    }

    override fun onError(exception: Exception) {
        listener?.onError(exception)
    }

    /**
     * ObjectRenderer polls this. When cancelled, it finishes the encoder and stops the encoding
     * before reporting true.
     */
    override fun isCanceled(): Boolean {
        val isCanceled = listener?.isCanceled() ?: false
        if (isCanceled) {
            encoder.finish()
            encoding.stop()
        }
        return isCanceled
    }
}
