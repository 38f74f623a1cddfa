package com.example.application.media.gif

/**
 * Receives the frames GifEncoding takes from a video, then the end of the run.
 */
interface GifEncodingListener {
    fun onFrame(currentFrame: GifFrame)
    fun onFinished()
    fun onProgress(progress: Float)
    fun onError(exception: Exception)
}
