package com.example.application.media.video

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaExtractor
import com.example.application.position.ContainerSize
import com.example.application.time.Clock
import com.example.application.time.PlayTimeController
import com.example.application.util.createSurfaceTexture
import com.example.application.util.getDurationUs
import com.example.application.util.findVideoTrack
import java.util.concurrent.ExecutorService
import kotlin.math.roundToInt

/**
 * Рисует видео по текущему времени плеера.
 *
 * @param sourceExtractor Экстрактор видео данных.
 * @param root Размер контейнера, внутри которого происходит отрисовка.
 * @param scale Масштаб.
 * @param context Контекст.
 * @param onError Колбек вызывается при возниконовении ошибок.
 */
class VideoDrawer(
    sourceExtractor: MediaExtractor?,
    private val root: ContainerSize,
    private val scale: Float,
    context: Context,
    frameReaderExecutor: ExecutorService,
    clock: Clock,
    isExport: Boolean,
    private var onError: ((Exception) -> Unit)?,
) {

    /**
     * Stay null when init fails, so every method below does nothing and drawFrame returns early.
     */
    private var frameReader: VideoFrameReader? = null
    private var timeController: PlayTimeController? = null
    private var frameDrawer: FrameDrawer? = null
    private var texture: SurfaceTexture? = null
    private var stopped = false
    private var restartOnFinish = false
    private var playing = false

    init {
        // Parts are built into locals and stored only after all steps succeed, so a failure is
        // passed to onError instead of thrown.
        try {
            // A missing extractor, video track or duration throws here, before any part is
            // created, and is handled by the catch below.
            val duration = sourceExtractor?.findVideoTrack()?.format?.let { getDurationUs(it) }
                ?: throw NullPointerException("Duration must not be null")
            val texture = createSurfaceTexture()
            val frameReader = if (isExport) {
                VideoExportFrameReader(
                    texture,
                    sourceExtractor,
                    frameReaderExecutor,
                    onError
                )
            } else {
                VideoRenderFrameReader(
                    texture,
                    sourceExtractor,
                    frameReaderExecutor,
                    onError
                )
            }
            val frameDrawer = FrameDrawer(
                texture,
                context
            )
            val timeController = PlayTimeController(
                clock,
                duration,
                ::onVideoFinished
            )
            this.texture = texture
            this.frameReader = frameReader
            this.frameDrawer = frameDrawer
            this.timeController = timeController
        } catch (e: Exception) {
            onError?.invoke(e)
        }
    }

    /**
     * @param x Смещение кадра
     * @param rotation Угол поворота.
     * @param scale Масштаб.
     */
    fun drawFrame(
        x: Float,
        y: Float,
        rotation: Float,
        width: Int,
        height: Int,
        scale: Float,
        color: Int?
    ): Boolean {
        val reader = frameReader ?: return false
        reader.renderFrameAt(
            timeController?.playTime ?: return false
        )
        // Target size is the container size divided by the drawer scale, e.g. width 1080 with
        // scale 2f gives 540.
        frameDrawer?.draw(
            videoWidth = (root.width / this.scale).roundToInt(),
            videoHeight = (root.height / this.scale).roundToInt(),
            viewWidth = width,
            viewHeight = height,
            translateX = x,
            scaleX = 1f,
            translateY = y,
            rotation = rotation,
            opacity = scale,
            transColor = color
        )
        return true
    }

    /**
     * Воссоздать данные об изображении.
     * Текстура будет воссоздана.
     */
    fun recreateTexture() {
        // The reader's setSurfaceTexture resets it, releasing the codec and leaving it paused, so
        // playback must be resumed afterwards.
        texture?.release()
        texture = createSurfaceTexture()
        frameDrawer?.surfaceTexture = texture!!
        frameReader?.setSurfaceTexture(texture!!)
        frameDrawer?.reload()
    }

    /**
     * The drawer and reader go first because both use the texture. Nulling the fields makes
     * repeated calls do nothing.
     */
    fun releaseResources() {
        frameDrawer?.release()
        frameDrawer = null
        frameReader?.release()
        frameReader = null
        texture?.release()
        texture = null
    }

    /**
     * setPlaying(false) pauses the reader and clock. With restartOnFinish, setPlaying(true) then
     * plays again from 0; otherwise it stays paused at the start.
     */
    private fun onVideoFinished() {
        setPlaying(false)
        timeController?.reset()
        frameReader?.seekTo(0)
        if (restartOnFinish) {
            setPlaying(true)
        }
    }

    /**
     * Остановить изображение.
     */
    fun stop() {
        // reset releases the codec and rewinds the extractor; a later resume recreates the codec.
        setPlaying(false)
        frameReader?.reset()
        timeController?.reset()
    }

    /**
     * Остановить и вернуться к началу.
     */
    fun suspend() {
        // The flag makes the next setPlaying(false) rewind to the start instead of pausing. That
        // branch clears the flag, so the rewind happens once.
        stopped = true
        setPlaying(false)
    }

    /**
     * Поставить на паузу или возобновить воспроизведение.
     *
     * @param playing Если true, воспроизведение возобновляется.
     */
    fun setPlaying(playing: Boolean) {
        this.playing = playing

        if (playing) {
            // resume recreates the codec if reset or end of stream released it.
            frameReader?.resume()
            timeController?.start()
        } else {
            if (stopped) {
                frameReader?.seekToStart()
                timeController?.reset()
                stopped = false
            } else {
                frameReader?.pause()
                timeController?.pause()
            }
        }
    }

    fun setRestartOnFinish(value: Boolean) {
        restartOnFinish = value
    }
}
