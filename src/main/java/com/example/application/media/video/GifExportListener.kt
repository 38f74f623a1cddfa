/*
 * Callbacks for a GIF export: completion, errors, overall and per-frame progress, and a cancel
 * check.
 */
package com.example.application.media.video

interface GifExportListener {
    fun onFinished()
    fun onError(exception: Exception)
    fun onProgress(progress: Float)
    fun isCanceled(): Boolean
    fun onFrameProgress(frameProgress: Float)
}
