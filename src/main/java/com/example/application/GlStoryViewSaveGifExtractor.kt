/*
 * Receives decoded GIF frames and writes them into an AnimatedGifEncoder. On finish it closes the
 * encoder, deletes the given file and tells the export listener. It matches the anonymous listener
 * that GlStoryView.saveGif builds inline.
 */
package com.example.application

import android.graphics.Bitmap
import com.example.application.media.gif.AnimatedGifEncoder
import com.example.application.media.gif.GifEncodingListener
import com.example.application.media.gif.GifFrame
import com.example.application.media.video.GifExportListener
import java.io.File

internal class GlStoryViewSaveGifExtractor(
    private val encoder: AnimatedGifEncoder,
    private val listener: GifExportListener?,
    private val file: File
) : GifEncodingListener {
    /**
     * Each frame buffer is copied into a new ARGB_8888 bitmap of the frame's size, so it must hold
     * width × height × 4 bytes.
     */
    override fun onFrame(currentFrame: GifFrame) {
        val buffer = currentFrame.buffer
        val frameBitmap = Bitmap.createBitmap(
            currentFrame.width,
            currentFrame.height,
            Bitmap.Config.ARGB_8888
        )
        frameBitmap.copyPixelsFromBuffer(buffer)
        encoder.addFrame(frameBitmap)
    }

    /**
     * The encoder is finished before the file is deleted and the listener notified, so the
     * listener sees a complete GIF.
     */
    override fun onFinished() {
        encoder.finish()
        file.delete()
        listener?.onFinished()
    }

    override fun onProgress(progress: Float) {
        listener?.onProgress(progress)
    }

    /**
     * Only forwards the error.
     */
    override fun onError(exception: Exception) {
        listener?.onError(exception)
    }

}
