/*
 * Shows a video in an editable composition: a VideoDrawer renders frames from one MediaExtractor,
 * an AudioPlayer plays sound from a second one, and a PositionCalculator holds all geometry.
 * ExtractorData opens both extractors on demand from a file path or an in-memory byte array.
 * Properties initialize in declaration order, so the drawer, the audio player and then the format
 * each open or reuse the extractors as the object is built. Each draw call first syncs audio, then
 * draws the current frame. Playback calls go to both the drawer and the player, and destroy
 * releases the drawer, the player and then the extractors.
 */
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
import com.example.application.objects.animation.Animation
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
 * The primary constructor takes the touch listener as given, and it may be null, in which case
 * edit-mode changes never toggle touch input. onError is handed to the VideoDrawer as a value
 * during construction, so assigning a new lambda to the property later does not change what the
 * drawer calls.
 */
class VideoObject(
    private val extractorData: ExtractorData,
    outputProvider: AudioOutput?,
    private val root: ContainerSize,
    private var zoom: Float,
    context: Context,
    frameReaderExecutor: ExecutorService,
    private val touchListener: TouchEventListener?,
    private val calculator: PositionCalculator,
    private val id: String,
    clock: Clock,
    isExport: Boolean,
    var onError: ((Any?) -> Unit)?
) : LiveMediaObject, Object {

    /**
     * Builds a TwoPointerObjectEditor and passes it to the primary constructor, then links it back
     * to this object once construction has finished; the cast cannot fail because that editor is
     * the one just passed in.
     */
    constructor(
        extractorData: ExtractorData,
        outputProvider: AudioOutput?,
        size: ContainerSize,
        zoom: Float,
        context: Context,
        frameReaderExecutor: ExecutorService,
        clock: Clock = SystemClockUs(),
        calculator: PositionCalculator = ObjectPositionCalculator(rootSize = size),
        id: String,
        isExport: Boolean = false,
        onError: ((Any?) -> Unit)? = null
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
        isExport,
        onError
    ) {
        (touchListener as TwoPointerObjectEditor).setEditedObject(this)
    }

    /**
     * The drawn alpha is opacity multiplied by opacityMultiplier, e.g. opacity 0.5 and multiplier
     * 0.8 draw at 0.4.
     */
    private var opacity: Float = 1f
    var opacityMultiplier: Float = 1f
    /**
     * The JVM name keeps the generated setter from clashing with the overridden setEditMode
     * method, which has the same signature.
     */
    @set:JvmName("changeEditMode")
    private var editMode: ObjectEditMode = ObjectEditMode.defaultMode
        set(value) {
            field = value
            // Touch editing is enabled only for the Everything and OnlyContent modes.
            touchListener?.setEnabled(isContentEditable(editMode))
        }
    private val type = MediaType.Video
    private var visible: Boolean = true
    private var tag: String = ""
    private var sourceType: StorageType = StorageType.defaultType
    private var path: String = ""
    private var outputType: StorageType = StorageType.defaultType
    private var transformation: ObjectTransformation = ObjectTransformation.NONE

    init {
        // Applies the default mode's touch state, because a property initializer does not run its
        // custom setter.
        touchListener?.setEnabled(isContentEditable(editMode))
    }

    /**
     * The drawer gets zoom as it is at construction; updateZoom later changes only this object's
     * field, not the drawer's scale.
     */
    private var videoDrawer: VideoDrawer? = VideoDrawer(
            sourceExtractor = extractorData.getVideoExtractor(),
            root = root,
            scale = zoom,
            context = context,
            frameReaderExecutor = frameReaderExecutor,
            clock = clock,
            isExport = isExport,
            onError = onError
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
     * Fails construction with a message naming the extractor when the source has no video track.
     */
    private val format: ObjectFormat =
        (extractorData.getVideoExtractor()?.findVideoTrack()
            ?: throw NullPointerException("Cannot find a video track in a ${extractorData.getVideoExtractor()}"))
            .let {

                // The calculator is sized from the track's display dimensions only when both sides
                // are zero, e.g. 0×0 becomes the video's display size, while 0×720 is left as it
                // is.
                if (calculator.width == 0 && calculator.height == 0) {
                    calculator.height = getDisplayHeight(it.format)
                    calculator.width = getDisplayWidth(it.format)
                }

                // Duration stays in microseconds here, and the frame rate falls back to 30 when
                // the format does not report one. audioFormat is null when the source has no audio
                // track.
                ObjectFormat(
                    duration = getDurationUs(
                        it.format
                    ),
                    frameRate = getFrameRate(
                        it.format
                    ) ?: 30,
                    videoFormat = it.format,
                    audioFormat = extractorData.findAudioExtractor()?.findAudioTrack()?.format
                )
            }

    var initialized: Boolean = true
    private var storyMode: StoryMode = StoryMode.defaultMode
    var isInteractive: Boolean = true
    private var isActive: Boolean = true
    var created: Boolean = true

    private var text: Text? = null
    var layer: Int = 0
    private var overlayColor: Int? = null
    private var options: ObjectOptions? = null
    /**
     * Keeps the drawer's restart-on-finish and the player's looping in step, so video and sound
     * repeat together.
     */
    private var loopingEnabled: Boolean = false
        set(value) {
            field = value
            videoDrawer?.setRestartOnFinish(field)
            audioPlayer?.setLooping(field)
        }
    var isHighlighted: Boolean = false
    var isFrozen: Boolean = false
    private var isEditable: Boolean = false
    var playbackCallback: ((Any?) -> Unit)? = null
    /**
     * Every assignment, even of the same value, invokes playbackCallback.
     */
    var isPlaying: Boolean = false
        set(value) {
            field = value
            playbackCallback?.invoke(value)
        }
    private var isSelected: Boolean = false

    var isVisible: Boolean
        get() = visible
        set(value) {
            visible = value
        }

    /**
     * Reads 0 once destroy has cleared the audio player, and writes are then ignored.
     */
    var audioVolume: Float
        get() = audioPlayer?.volume ?: 0f
        set(value) {
            audioPlayer?.setVolume(value)
        }

    override fun getTopLeft(): Point =
        calculator.topLeft
    override fun getBottomRight(): Point =
        calculator.bottomRight
    override fun getTopRight(): Point =
        calculator.topRight
    override fun getBottomLeft(): Point =
        calculator.bottomLeft
    override fun getPositionMatrix(): Matrix =
        calculator.matrix
    override fun getContainer(): ContainerSize =
        calculator.rootSize

    /**
     * Works on a copy so the calculator's matrix is not changed. It applies the rotation about the
     * pivot and then reads the resulting translation, and getTranslateYValue does the same for the
     * Y axis.
     */
    override fun getTranslateXValue(): Float =
        Matrix(calculator.matrix).apply { postRotate(calculator.rotation, calculator.pivotX, calculator.pivotY) }.getTranslateX()
    override fun getTranslateYValue(): Float =
        Matrix(calculator.matrix).apply { postRotate(calculator.rotation, calculator.pivotX, calculator.pivotY) }.getTranslateY()

    override fun getRotation(): Float =
        calculator.rotation
    override fun getPivotX(): Float =
        calculator.pivotX
    override fun getPivotY(): Float =
        calculator.pivotY
    override fun getScale(): Float =
        calculator.scale

    /**
     * Converts the microsecond duration to milliseconds, e.g. 5,000,000 µs gives 5000.
     */
    override fun getDuration(): Long =
        format.duration / 1000

    override fun getWidth(): Int =
        calculator.width
    override fun getHeight(): Int =
        calculator.height
    /**
     * Object and bound sizes both come from the calculator's bound dimensions.
     */
    override fun getObjectWidth(): Int =
        calculator.boundWidth
    override fun getObjectHeight(): Int =
        calculator.boundHeight
    override fun getBoundWidth(): Int =
        calculator.boundWidth
    override fun getBoundHeight(): Int =
        calculator.boundHeight

    /**
     * The snapshot keeps the extractor's path and bytes, so it refers to the original source. It
     * also holds the current volume, the geometry relative to the root container and the looping
     * flag.
     */
    override fun getState(): ObjectState =
        VideoState(
            this,
            extractorData.path,
            extractorData.bytes,
            audioVolume,
            calculator.createState(root),
            loopingEnabled
        )

    private fun isContentEditable(mode: ObjectEditMode): Boolean =
        mode == ObjectEditMode.Everything || mode == ObjectEditMode.OnlyContent

    override fun getMatrix(): Matrix = calculator.baseMatrix

    override fun applyOptions(options: ObjectOptions) = calculator.applyOptions(
        options
    )

    override fun postScale(x: Float, y: Float) = calculator.scaleBy(x, y)

    override fun translate(x: Float, y: Float) = calculator.translateBy(x, y)

    override fun postRotate(angle: Float) = calculator.rotateBy(angle)

    /**
     * The argument sets the calculator's dirty flag, and updatePosition recomputes only while that
     * flag is set.
     */
    override fun setDirty(locked: Boolean) { calculator.isDirty = locked }

    override fun updatePosition() = calculator.updateIfDirty()

    override fun updateZoom(value: Float) {
        zoom = value
    }

    override fun addRotationListener(updated: (Float) -> Unit) = calculator.addRotationListener(updated)

    override fun addExtraRotationListener(updated: (Float) -> Unit) = calculator.addExtraRotationListener(updated)

    override fun addOptionsListener(updated: (ObjectOptions) -> Unit) = calculator.addOptionsListener(updated)

    override fun addScaleListener(updated: (Float, Float) -> Unit) = calculator.addScaleListener(updated)

    override fun addTranslateListener(updated: (Float, Float) -> Unit) = calculator.addTranslateListener(updated)

    override fun addResetListener(updated: () -> Unit) = calculator.addResetListener(updated)

    override fun setAnimations(animations: List<Animation>) {}

    fun updateBlur(value: Float) {}

    fun updateSpeed(value: Float) {}

    /**
     * Animation rotation goes to the calculator's extra rotation, separate from the user rotation
     * that setRotation changes.
     */
    override fun setAnimationRotation(value: Float) = calculator.setExtraRotation(value)

    fun updateCrop(value: Int) {}

    fun updateCornerRadius(value: Int) {}

    /**
     * Audio is synced to the clock before the frame is drawn so sound follows the picture. The
     * method returns false when destroy has cleared the drawer.
     */
    override fun draw(): Boolean {
        audioPlayer?.syncPosition()
        return videoDrawer?.drawFrame(
            getPivotX(),
            getPivotY(),
            getRotation(),
            getBoundWidth(),
            getBoundHeight(),
            opacity * opacityMultiplier,
            overlayColor
        )
            ?: false
    }

    /**
     * The drawer and the player always receive the same playing flag, here and in play.
     */
    override fun pause() {
        videoDrawer?.setPlaying(false)
        audioPlayer?.setPlaying(false)
    }

    override fun play() {
        videoDrawer?.setPlaying(true)
        audioPlayer?.setPlaying(true)
    }

    /**
     * Stops the video, pauses the audio and rebuilds the drawer's texture.
     */
    fun rewind() {
        videoDrawer?.stop()
        audioPlayer?.pause()
        videoDrawer?.recreateTexture()
    }

    /**
     * Unlike stop, this suspends the drawer and stops the player rather than pausing it.
     */
    override fun reset() {
        videoDrawer?.suspend()
        audioPlayer?.stop()
    }

    override fun stop() {
        videoDrawer?.stop()
        audioPlayer?.pause()
    }

    /**
     * Each reference is nulled after release, so later calls on this object do nothing. A second
     * destroy has no effect, because the references are already null and ExtractorData returns
     * early once released.
     */
    override fun destroy() {
        videoDrawer?.releaseResources()
        videoDrawer = null
        audioPlayer?.release()
        audioPlayer = null
        extractorData.release()
    }

    /**
     * These two flags are only stored and read back; nothing in this class acts on them.
     */
    private var hidden = false
    private var locked = false

    override fun getId(): String = id

    override fun getType(): MediaType = type

    override fun getFormat(): ObjectFormat = format

    override fun getZoom(): Float = zoom

    override fun getTouchListener(): TouchEventListener? = touchListener

    override fun isSelected(): Boolean = isSelected

    override fun setSelected(selected: Boolean) {
        isSelected = selected
    }

    override fun setActive(active: Boolean) {
        isActive = active
    }

    override fun getEditMode(): ObjectEditMode = editMode

    override fun setEditMode(mode: ObjectEditMode) {
        editMode = mode
    }

    override fun setStoryMode(mode: StoryMode) {
        storyMode = mode
    }

    override fun getTransformation(): ObjectTransformation = transformation

    override fun setTransformation(transformation: ObjectTransformation) {
        this.transformation = transformation
    }

    override fun setOptions(options: ObjectOptions?) {
        this.options = options
    }

    /**
     * Turns an absolute angle into a delta, e.g. a current rotation of 30 and a request of 90
     * rotate by 60.
     */
    override fun setRotation(rotation: Float) = calculator.rotateBy(rotation - calculator.rotation)

    override fun getText(): Text? = text

    override fun setText(text: Text?) {
        this.text = text
    }

    override fun getOpacity(): Float = opacity

    override fun setOpacity(opacity: Float) {
        this.opacity = opacity
    }

    /**
     * Alpha is kept apart from opacity and multiplied with it when drawing.
     */
    override fun setAlpha(alpha: Float) {
        opacityMultiplier = alpha
    }

    override fun getTint(): Int? = overlayColor

    override fun setTint(color: Int?) {
        overlayColor = color
    }

    override fun isLooping(): Boolean = loopingEnabled

    override fun setLooping(looping: Boolean) {
        loopingEnabled = looping
    }

    override fun isLocked(): Boolean = locked

    override fun setLocked(locked: Boolean) {
        this.locked = locked
    }

    override fun isHidden(): Boolean = hidden

    override fun setHidden(hidden: Boolean) {
        this.hidden = hidden
    }

    override fun isEditable(): Boolean = isEditable

    override fun setEditable(editable: Boolean) {
        isEditable = editable
    }

    /**
     * The source is the stored tag, not the extractor's path.
     */
    override fun getSource(): String = tag

    override fun setSource(tag: String) {
        this.tag = tag
    }

    override fun getStorageType(): StorageType = sourceType

    override fun setStorageType(storageType: StorageType) {
        sourceType = storageType
    }

    override fun getPath(): String = path

    override fun setPath(path: String) {
        this.path = path
    }

    override fun getBackupStorageType(): StorageType = outputType

    override fun setBackupStorageType(storageType: StorageType) {
        outputType = storageType
    }

    /**
     * Rebuilds only the video texture; audio is not involved.
     */
    override fun reloadGl() {
        videoDrawer?.recreateTexture()
    }

    /**
     * Holds the media source and opens separate extractors for video and audio, so each can read
     * and seek on its own. When both a path and bytes are given, the path is used.
     */
    class ExtractorData(
        val path: String? = null,
        val bytes: ByteArray? = null,
        private val context: Context
    ) {

        /**
         * Shared by both extractors on older platforms, so the bytes are written once.
         */
        private var tempFile: File? = null
        /**
         * Once set, the getters stop creating extractors and return null.
         */
        private var released = false
        private var videoExtractor: MediaExtractor? = null
        private var audioExtractor: MediaExtractor? = null

        /**
         * Calling this opens the video extractor if it is not open yet.
         */
        fun hasVideoTrack(): Boolean = getVideoExtractor()?.findVideoTrack()?.format != null

        /**
         * Returns the same extractor it was given, after setting its data source. Throws
         * IllegalStateException when there is neither a path nor bytes, or when the temporary file
         * cannot be written.
         */
        private fun prepareExtractor(extractor: MediaExtractor): MediaExtractor {
            when {
                path != null -> extractor.setDataSource(path)
                bytes != null -> {
                    // MediaDataSource exists from API 23 (M), so the bytes can be read directly
                    // without a file.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        extractor.setDataSource(ByteArrayMediaDataSource(bytes))
                    } else {
                        // Older platforms have no MediaDataSource, so the bytes go through a temporary file
                        // One file serves both extractors; release deletes it.
                        val file: File = tempFile ?: checkNotNull(writeTempFile(bytes, context)) {
                            "file == null, fileDescriptor == null"
                        }

                        // Stored so the second extractor reuses this file and release can delete
                        // it.
                        tempFile = file
                        extractor.setDataSource(file.path)
                    }
                }
                else -> {
                    error("path == null, fileDescriptor == null")
                }
            }

            return extractor
        }

        /**
         * Writes to the app's files directory under a name taken from the elapsed-realtime
         * nanosecond clock. A failed write deletes the partial file and rethrows into the outer
         * catch. That catch also handles a stream that cannot be opened, logs the error and
         * returns null.
         */
        private fun writeTempFile(bytes: ByteArray, context: Context): File? {
            return try {
                val outputFile = File(context.filesDir, "${SystemClock.elapsedRealtimeNanos()}.mp4")
                val outputStream = FileOutputStream(outputFile)
                try {
                    outputStream.use { it.write(bytes) }
                } catch (e: IOException) {
                    outputFile.delete()
                    throw e
                }
                outputFile
            } catch (exception: IOException) {
                exception.printStackTrace()
                null
            }
        }

        /**
         * Opens lazily on first use and caches the extractor; findAudioExtractor follows the same
         * rule.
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

        /**
         * released is set before the getters are called, so they return only extractors that are
         * already open and never create new ones. The temporary file is deleted last, after both
         * extractors are closed.
         */
        fun release() {
            if (released) return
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
