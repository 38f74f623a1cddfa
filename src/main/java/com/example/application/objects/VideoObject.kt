package com.example.application.objects

import android.content.Context
import android.graphics.Matrix
import android.media.MediaExtractor
import android.os.Build
import android.os.SystemClock
import com.example.application.ObjectOptions
import com.example.application.ObjectTransformation
import com.example.application.StorageType
import com.example.application.StoryMode
import com.example.application.media.sound.AudioPlayer
import com.example.application.media.sound.output.AudioOutput
import com.example.application.media.text.Text
import com.example.application.media.video.ByteArrayMediaDataSource
import com.example.application.media.video.VideoDrawer
import com.example.application.objects.state.ObjectState
import com.example.application.objects.state.VideoState
import com.example.application.position.ContainerSize
import com.example.application.position.ObjectPositionCalculator
import com.example.application.position.Point
import com.example.application.position.PositionCalculator
import com.example.application.position.getTranslateX
import com.example.application.position.getTranslateY
import com.example.application.position.listener.TouchEventListener
import com.example.application.position.listener.TwoPointerObjectEditor
import com.example.application.time.Clock
import com.example.application.time.SystemClockUs
import com.example.application.util.findAudioTrack
import com.example.application.util.findVideoTrack
import com.example.application.util.getDisplayHeight
import com.example.application.util.getDisplayWidth
import com.example.application.util.getDurationUs
import com.example.application.util.getFrameRate
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ExecutorService

/**
 * Constructing this reads the video track at once and throws if the source has none, so callers
 * can check ExtractorData.hasVideoTrack() first.
 */
class VideoObject(
    private val extractorData: ExtractorData,
    outputProvider: AudioOutput?,
    private val root: ContainerSize,
    override var zoom: Float,
    context: Context,
    frameReaderExecutor: ExecutorService,
    override val touchListener: TouchEventListener?,
    private val calculator: PositionCalculator,
    override val id: String,
    clock: Clock,
    downsample: Boolean,
    var onUpdate: ((Any?) -> Unit)?
) : LiveMediaObject, Object {

    /**
     * Builds a TwoPointerObjectEditor and binds it to this object. The cast below holds because
     * the primary constructor was given that same instance.
     */
    constructor(
        extractorData: ExtractorData,
        outputProvider: AudioOutput?,
        size: ContainerSize,
        zoom: Float,
        context: Context,
        frameReaderExecutor: ExecutorService,
        clock: Clock = SystemClockUs(),
        calculator: PositionCalculator = ObjectPositionCalculator(containerSize = size),
        id: String,
        downsample: Boolean = false,
        onUpdate: ((Any?) -> Unit)? = null
    ) : this(
        extractorData,
        outputProvider,
        size,
        zoom,
        context,
        frameReaderExecutor,
        TwoPointerObjectEditor(),
        calculator,
        id,
        clock,
        downsample,
        onUpdate
    ) {
        (touchListener as TwoPointerObjectEditor).setEditedObject(this)
    }

    override var opacity: Float = 1f
    override var opacityMultiplier: Float = 1f
    /**
     * Touch editing is enabled only in the Everything and OnlyContent modes.
     */
    override var editMode: ObjectEditMode = ObjectEditMode.defaultMode
        set(value) {
            field = value
            touchListener?.setEnabled(isContentEditable(editMode))
        }
    override val type = MediaType.Video
    private var visible: Boolean = true
    override var tag: String = ""
    override var sourceType: StorageType = StorageType.defaultType
    override var path: String = ""
    override var outputType: StorageType = StorageType.defaultType
    override var transformation: ObjectTransformation = ObjectTransformation.NONE

    /**
     * The setter does not run for the initial value, so the starting mode is applied to the touch
     * listener here.
     */
    init {
        touchListener?.setEnabled(isContentEditable(editMode))
    }

    private var videoDrawer: VideoDrawer? = VideoDrawer(
            extractor = extractorData.getVideoExtractor(),
            containerSize = root,
            zoom = zoom,
            context = context,
            frameReaderExecutor = frameReaderExecutor,
            clock = clock,
            downsample = downsample,
            onUpdate = onUpdate
        )

    // The duration is read before the audio extractor is prepared
    private var audioPlayer: AudioPlayer? =
        getDurationUs(
            extractorData.getVideoExtractor()?.findVideoTrack()?.format!!
        ).let { durationUs ->
            AudioPlayer(
                extractorData.findAudioExtractor(),
                frameReaderExecutor,
                outputProvider,
                durationUs,
                clock
            )
        }

    /**
     * Throws NullPointerException when the source has no video track.
     */
    override val format: ObjectFormat =
        (extractorData.getVideoExtractor()?.findVideoTrack()
            ?: throw NullPointerException("Cannot find a video track in a ${extractorData.getVideoExtractor()}"))
            .let {

                // The size is taken from the track's display dimensions only when the calculator
                // has neither a width nor a height, so a size the caller already set is kept.
                if (calculator.width == 0 && calculator.height == 0) {
                    calculator.height = getDisplayHeight(it.format)
                    calculator.width = getDisplayWidth(it.format)
                }

                ObjectFormat(
                    duration = getDurationUs(
                        it.format
                    ),
                    frameRate = getFrameRate(
                        it.format
                    ),
                    videoTrackFormat = it.format,
                    audioTrackFormat = extractorData.findAudioExtractor()?.findAudioTrack()?.format
                )
            }

    override var initialized: Boolean = true
    override var storyMode: StoryMode = StoryMode.defaultMode
    override var isInteractive: Boolean = true
    override var isActive: Boolean = true
    override var created: Boolean = true

    override var text: Text? = null
    override var layer: Int = 0
    override var overlayColor: Int? = null
    override var options: ObjectOptions? = null
    override var muted: Boolean = false
        set(value) {
            field = value
            videoDrawer?.restartOnFinish = field
            audioPlayer?.loop = field
        }
    override var isHighlighted: Boolean = false
    override var isFrozen: Boolean = false
    override var isEditable: Boolean = false
    var playbackCallback: ((Any?) -> Unit)? = null
    /**
     * The callback runs on every assignment, even when the value does not change.
     */
    override var isPlaying: Boolean = false
        set(value) {
            field = value
            playbackCallback?.invoke(value)
        }
    override var isSelected: Boolean = false

    override var isVisible: Boolean
        get() = visible
        set(value) {
            visible = value
        }

    /**
     * This reads 0 once the audio player has been released, and writes are then ignored.
     */
    var audioVolume: Float
        get() = audioPlayer?.volume ?: 0f
        set(value) {
            audioPlayer?.volume = value
        }

    override val offset: Point
        get() = calculator.topLeft
    override val anchor: Point
        get() = calculator.bottomRight
    override val center: Point
        get() = calculator.midPoint
    override val pivot: Point
        get() = calculator.pivot
    override val matrix: Matrix
        get() = calculator.matrix
    override val bounds: ContainerSize
        get() = calculator.bounds

    override val positionX: Float
        get() = matrix.getTranslateX()
    override val positionY: Float
        get() = matrix.getTranslateY()

    override val rotation: Float
        get() = calculator.rotation
    override val scaleX: Float
        get() = calculator.scaleX
    override val scaleY: Float
        get() = calculator.scaleY
    override val scale: Float
        get() = calculator.scale

    /**
     * The duration is kept in microseconds and truncated here, so 2_500_900 us gives 2500 ms.
     */
    override val durationMs: Long
        get() = format.duration / 1000

    override val width: Int
        get() = calculator.width
    override val height: Int
        get() = calculator.height
    override val displayWidth: Int
        get() = width
    override val displayHeight: Int
        get() = height
    override val boundWidth: Int
        get() = calculator.boundWidth
    override val boundHeight: Int
        get() = calculator.boundHeight

    /**
     * Each read builds a new snapshot holding the current position saved against the root size.
     */
    override val state: ObjectState
        get() = VideoState(
            this,
            extractorData.path,
            extractorData.bytes,
            audioVolume,
            calculator.savePosition(root),
            muted
        )

    private fun isContentEditable(mode: ObjectEditMode): Boolean =
        mode == ObjectEditMode.Everything || mode == ObjectEditMode.OnlyContent

    override fun getTransform(): Matrix = calculator.getTransform()

    override fun applyOptions(options: ObjectOptions) = calculator.applyOptions(
        options
    )

    override fun setPosition(x: Float, y: Float) = calculator.setPosition(x, y)

    override fun translate(x: Float, y: Float) = calculator.translate(x, y)

    override fun rotateTo(angle: Float) = calculator.rotateTo(angle)

    override fun setPositionLocked(locked: Boolean) = calculator.setPositionLocked(locked)

    override fun resetPosition() = calculator.resetPosition()

    override fun applyZoom(value: Float) {
        zoom = value
    }

    override fun setOnRotationListener(updated: (Any?) -> Unit) = calculator.setOnRotationListener(updated)

    override fun setOnScaleListener(updated: (Any?) -> Unit) = calculator.setOnScaleListener(updated)

    override fun setOnMoveListener(updated: (Any?) -> Unit) = calculator.setOnMoveListener(updated)

    override fun setOnDragListener(updated: (Any?, Any?) -> Unit) = calculator.setOnDragListener(updated)

    override fun setOnDragEndListener(updated: (Any?, Any?) -> Unit) = calculator.setOnDragEndListener(updated)

    override fun setOnEditEndListener(updated: () -> Unit) = calculator.setOnEditEndListener(updated)

    override fun setAnimations(animations: List<*>) {}

    override fun updateBlur(value: Float) {}

    override fun updateSpeed(value: Float) {}

    override fun updateElevation(value: Float) {}

    override fun updateCrop(value: Int) {}

    override fun updateCornerRadius(value: Int) {}

    /**
     * Audio is synced before the frame is drawn. This returns false once destroy() has cleared the
     * drawer.
     */
    override fun render(): Boolean {
        audioPlayer?.syncPosition()
        return videoDrawer?.drawFrame(
            rotation,
            scaleX,
            scaleY,
            boundWidth,
            boundHeight,
            opacity * opacityMultiplier,
            overlayColor
        )
            ?: false
    }

    /**
     * These calls only flip the playing flags. Texture and decoder state stay as they are.
     */
    override fun pause() {
        videoDrawer?.setPlaying(false)
        audioPlayer?.playing = false
    }

    override fun play() {
        videoDrawer?.setPlaying(true)
        audioPlayer?.playing = true
    }

    /**
     * Unlike stopPlayback(), this also recreates the video texture.
     */
    override fun rewind() {
        videoDrawer?.stop()
        audioPlayer?.pause()
        videoDrawer?.recreateTexture()
    }

    override fun reset() {
        videoDrawer?.suspend()
        audioPlayer?.stop()
    }

    override fun stopPlayback() {
        videoDrawer?.stop()
        audioPlayer?.pause()
    }

    /**
     * Nulling the drawer and player turns later playback calls into no-ops. The extractors are
     * released last because both the drawer and the player were built on them.
     */
    override fun destroy() {
        videoDrawer?.releaseResources()
        videoDrawer = null
        audioPlayer?.release()
        audioPlayer = null
        extractorData.release()
    }

    /**
     * A path takes precedence over bytes. If neither is given, the first extractor request fails.
     */
    class ExtractorData(
        val path: String? = null,
        val bytes: ByteArray? = null,
        private val context: Context
    ) {

        private var tempFile: File? = null
        /**
         * Once this is set, the getters return null and never build a new extractor.
         */
        private var released = false
        private var videoExtractor: MediaExtractor? = null
        private var audioExtractor: MediaExtractor? = null

        /**
         * This creates the video extractor as a side effect if it does not exist yet.
         */
        fun hasVideoTrack(): Boolean = getVideoExtractor()?.findVideoTrack()?.format != null

        private fun prepareExtractor(extractor: MediaExtractor): MediaExtractor {
            when {
                path != null -> extractor.setDataSource(path)
                bytes != null -> {
                    // MediaDataSource, which ByteArrayMediaDataSource builds on, is only available
                    // from API 23.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        extractor.setDataSource(ByteArrayMediaDataSource(bytes))
                    } else {
                        // Older platforms have no MediaDataSource, so the bytes go through a temporary file
                        val file: File = checkNotNull(writeTempFile(bytes, context)) {
                            "file == null, fileDescriptor == null"
                        }

                        tempFile = file
                        extractor.setDataSource(file.path)
                    }
                }
                else -> {
                    // This throws IllegalStateException.
                    error("path == null, fileDescriptor == null")
                }
            }

            return extractor
        }

        private fun writeTempFile(bytes: ByteArray, context: Context): File? {
            return try {
                // The elapsed-realtime nanoseconds give each temporary file its own name in
                // filesDir.
                val outputFile = File(context.filesDir, "${SystemClock.elapsedRealtimeNanos()}.mp4")
                val outputStream = FileOutputStream(outputFile)
                outputStream.write(bytes)
                outputStream.close()
                outputFile
            } catch (exception: IOException) {
                exception.printStackTrace()
                // A null result makes prepareExtractor throw through checkNotNull.
                null
            }
        }

        /**
         * Video and audio use separate MediaExtractor instances. Each one keeps its own selected
         * track and read position.
         */
        fun getVideoExtractor(): MediaExtractor? {
            if (videoExtractor == null && !released) {
                videoExtractor = prepareExtractor(MediaExtractor())
            }
            return videoExtractor
        }

        fun findAudioExtractor(): MediaExtractor? {
            if (audioExtractor == null && !released) {
                audioExtractor = prepareExtractor(MediaExtractor())
            }
            return audioExtractor
        }

        fun release() {
            // Repeated calls do nothing.
            if (released) return
            // The flag is set before the getters run, so they return only what already exists and
            // never prepare a new extractor just to release it.
            released = true
            getVideoExtractor()?.release()
            videoExtractor = null
            findAudioExtractor()?.release()
            audioExtractor = null
            tempFile?.delete()
            tempFile = null
        }
    }
}
