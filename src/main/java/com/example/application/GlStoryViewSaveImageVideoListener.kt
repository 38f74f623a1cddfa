/*
 * Completes an image export that was rendered as a video. Once rendering finishes, it takes a
 * frame near the start of the video, writes it as a JPEG into imageFile, reports completion and
 * deletes the video. If that step fails, the error goes to onError instead and the video file is
 * kept.
 */
package com.example.application

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.util.Log
import com.example.application.media.video.ObjectRenderer
import java.io.File
import java.io.FileOutputStream

internal class GlStoryViewSaveImageVideoListener(
    private val listener: ObjectRenderer.Listener?,
    private val videoFile: File,
    private val imageFile: File
) : ObjectRenderer.Listener {
    override fun onProgress(progress: Float) {
        listener?.onProgress(progress)
    }

    override fun onComplete() {
        try {
            val mmr = MediaMetadataRetriever()
            try {
                mmr.setDataSource(videoFile.path)
                Log.d("XXX", "set source " + videoFile.path)
                // getFrameAtTime takes microseconds, so 1000 means 1 ms in. OPTION_CLOSEST_SYNC
                // picks the sync frame nearest that time. A null frame leaves imageFile unwritten.
                val bMap = mmr.getFrameAtTime(1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                if (bMap != null) {
                    FileOutputStream(imageFile).use { bMap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
                }
            } finally {
                // The retriever is released even when reading or writing throws.
                mmr.release()
            }

            listener?.onComplete()
            videoFile.delete()
        } catch (e: Exception) {
            Log.d("XXX", "error " + e)
            listener?.onError(e)
        }
    }

    override fun onError(exception: Exception) {
        listener?.onError(exception)
    }

    override fun isCanceled(): Boolean = listener?.isCanceled() ?: false

}
