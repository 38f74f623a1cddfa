package com.example.application.objects

import android.content.Context
import android.graphics.Matrix
import android.media.MediaExtractor
import android.media.MediaFormat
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
import com.example.application.objects.state.AudioState
import com.example.application.objects.state.ObjectState
import com.example.application.position.ContainerSize
import com.example.application.position.ObjectPositionCalculator
import com.example.application.position.Point
import com.example.application.position.PositionCalculator
import com.example.application.position.listener.TouchEventListener
import com.example.application.time.Clock
import com.example.application.time.SystemClockUs
import com.example.application.util.findAudioTrack
import com.example.application.util.getDurationUs
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ExecutorService

class AudioObject(
    private val extractorData: AudioExtractorData,
    audioOutput: AudioOutput,
    private val root: ContainerSize,
    frameReaderExecutor: ExecutorService,
    private val calculator: PositionCalculator = ObjectPositionCalculator(
        rootSize = root,
    ),
    private var id: String,
    private val clock: Clock = SystemClockUs(),
) : LiveMediaObject, Object {

    /**
     * Holds the audio source and lazily opens one MediaExtractor over it. The source is either a
     * path or raw bytes.
     */
    class AudioExtractorData(
        private val path: String? = null,
        private val bytes: ByteArray? = null,
        private val context: Context
    ) {

        private var released = false
        private var extractor: MediaExtractor? = null
        private var cachedFile: File? = null

        private fun createExtractor(extractor: MediaExtractor): MediaExtractor {
            // A path wins over bytes when both are given.
            if (path != null) {
                extractor.setDataSource(path)
            } else {
                // With neither a path nor bytes there is nothing to read, so this throws
                // IllegalStateException.
                if (bytes == null) {
                    error("path == null, fileDescriptor == null")
                }

                // Above API level 23 the bytes are read straight from memory. Otherwise they are
                // copied to a file under filesDir, which is kept in cachedFile so release() can
                // delete it.
                if (Build.VERSION.SDK_INT > 23) {
                    extractor.setDataSource(ByteArrayMediaDataSource(bytes))
                } else {
                    // A failed copy returns null and ends here with IllegalStateException.
                    val file = writeToTempFile(bytes, context) ?: error("file == null, fileDescriptor == null")
                    cachedFile = file
                    extractor.setDataSource(
                        file.path
                    )
                }
            }

            return extractor
        }

        private fun writeToTempFile(
            byteArray: ByteArray,
            context: Context
        ): File? {
            try {
                // The name comes from elapsedRealtimeNanos, so copies made one after another get
                // different names.
                val file = File(context.filesDir, SystemClock.elapsedRealtimeNanos().toString()+".mp3")
                val fos = FileOutputStream(file)
                fos.write(byteArray)
                fos.close()
                return file
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return null
        }

        /**
         * The extractor is created on first call and reused afterwards. After release() this
         * returns null instead of opening a new one.
         */
        fun getExtractor(): MediaExtractor? {
            if (extractor == null) {
                if (!released) {
                    extractor = createExtractor(MediaExtractor())
                }
            }
            return extractor
        }

        fun getBytes(): ByteArray? = bytes

        fun getPath(): String? = path

        /**
         * Safe to call twice. released is set before getExtractor() so that call cannot create a
         * fresh extractor just to release it.
         */
        fun release() {
            if (released) {
                return
            }
            released = true
            getExtractor()?.release()
            extractor = null
            // Only the temporary copy made from bytes is deleted; a caller's path is never
            // touched.
            cachedFile?.delete()
            cachedFile = null
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is AudioExtractorData) return false

            if (path != other.path) return false
            if (bytes != other.bytes) return false
            if (context != other.context) return false

            return true
        }

        override fun hashCode(): Int {
            var result = path.hashCode()
            // Bytes are hashed by content, and a null path contributes 0.
            result = 31 * result + (bytes?.contentHashCode() ?: 0)
            result = 31 * result + context.hashCode()
            return result
        }

        override fun toString(): String {
            return "AudioExtractorData(path=$path, byteArray=${bytes.contentToString()}, context=$context)"
        }
    }

    private var editMode = ObjectEditMode.Nothing
    private var layerIndex: Int = 0
    private var alpha = 0f
    private var rank: Int = 0
    private var looping: Boolean = false
    private var elevation: Float = 0f
    private var touchListener: TouchEventListener? = null
    private var markerPosition: Int? = null
    private var options: ObjectOptions? = null
    private var zIndex: Int = 0
    private var text: Text? = null
    private var locked = false
    private var pinned = false
    private var muted = false
    private var selected = false
    private var paused: Boolean = false
    private var enabled = false
    private val mediaType: MediaType = MediaType.Audio
    private var displayName = ""
    private var transformation = ObjectTransformation.NONE
    private var translationX = 0f
    private var storageType: StorageType = StorageType.defaultType
    private var cropRatio = 0f
    private var sourcePath = ""
    private var fallbackStorageType: StorageType = StorageType.defaultType
    private var player: AudioPlayer?
    private val format: ObjectFormat

    /**
     * Throws NullPointerException when the extractor is missing or has no audio track, so a
     * released extractor cannot back a new object.
     */
    init {
        val track = extractorData.getExtractor()
            ?.findAudioTrack()
            ?: throw NullPointerException("Cannot find a audio track in a ${extractorData.getExtractor()}")
        // getExtractor() returns the cached instance, so the player and the format read below
        // share one extractor.
        player = AudioPlayer(
            extractor = extractorData.getExtractor(),
            frameReaderExecutor = frameReaderExecutor,
            audioOutput = audioOutput,
            duration = track.format.getDurationUs(),
            clock = clock,
        )
        // Duration is in microseconds. This object has no video, yet the video fields still get a
        // fixed 30 frame rate and an empty MediaFormat.
        format = ObjectFormat(
            duration = track.format.getDurationUs(),
            frameRate = 30,
            videoFormat = MediaFormat(),
            audioFormat = extractorData.getExtractor()
                ?.findAudioTrack()?.format,
        )
    }

    private var storyMode: StoryMode = StoryMode.defaultMode
    private var ready = true
    private var interactive = true
    private var renderable = true
    private var audible = true

    override fun setEditMode(editMode: ObjectEditMode) {
        this.editMode = editMode
    }

    override fun setPositionLocked(locked: Boolean) {
        calculator.isDirty = locked
    }

    override fun addPositionListener(function: (MotionState<Point>) -> Unit) {
        calculator.addExtraRotationListener(function)
    }

    override fun getPivotX(): Float =
        calculator.rotation

    override fun getFormat(): ObjectFormat =
        format

    override fun getHeightPx(): Int =
        calculator.boundHeight

    override fun getMatrix() =
        calculator.baseMatrix

    override fun setZIndex(zIndex: Int) {
        this.zIndex = zIndex
    }

    override fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    override fun setPosition(x: Float, y: Float) {
        calculator.scaleBy(x, y)
    }

    override fun setTransformation(transformation: ObjectTransformation) {
        this.transformation = transformation
    }

    override fun getTransformation() =
        this.transformation

    override fun setMuted(muted: Boolean) {
        this.muted = muted
    }

    /**
     * This override has no effect; volume changes go through setPlayerVolume.
     */
    override fun setVolume(value: Float) {
    }

    override fun getAnchor(): Point =
        calculator.topRight

    override fun getZIndex(): Int =
        zIndex

    override fun getRotation(): Float =
        alpha

    override fun getTouchListener() =
        touchListener

    override fun setText(text: Text?) {
        this.text = text
    }

    override fun setDisplayName(displayName: String) {
        this.displayName = displayName
    }

    override fun setMarkerPosition(
        position: Int?
    ) {
        markerPosition = position
    }

    override fun isAudible() =
        audible

    override fun resetTransform() {
        calculator.updateIfDirty()
    }

    /**
     * This only pauses, so playback can resume from the same place; reset() stops the player.
     */
    override fun stopPlayback() {
        player?.pause()
    }

    override fun getTranslationX(): Float =
        translationX

    override fun setPivotX(scaleX: Float) {
        calculator.rotateBy(scaleX)
    }

    override fun setPivotY(scaleY: Float) {
        calculator.zoomTo(scaleY)
    }

    override fun getOpacity(): Float =
        calculator.pivotY

    override fun setOptions(options: ObjectOptions?) {
        this.options = options
    }

    override fun getScaleX(): Float =
        calculator.pivotX

    /**
     * Returns 0 once destroy() has cleared the player.
     */
    fun getVolume(): Float =
        player?.volume ?: 0f

    fun setPlayerVolume(value: Float) {
        player?.volume = value
    }

    override fun getSourcePath(): String =
        sourcePath

    override fun getInverseMatrix(): Matrix =
        calculator.matrix

    override fun setPinned(pinned: Boolean) {
        this.pinned = pinned
    }

    override fun isLocked(): Boolean =
        locked

    override fun setAnimations(animations: List<Animation>) {
    }

    override fun addTransformListener(function: (MotionState<Point>) -> Unit) {
        calculator.addRotationListener(function)
    }

    override fun getDisplayName(): String =
        displayName

    override fun getText(): Text? =
        text

    override fun getSkewX(): Float =
        calculator.zoom

    override fun isEnabled(): Boolean =
        enabled

    override fun setSourcePath(path: String) {
        sourcePath = path
    }

    override fun setSpeed(speed: Float) {
    }

    override fun isRenderable(): Boolean =
        renderable

    override fun getStorageType(): StorageType =
        storageType

    override fun setCropRatio(cropRatio: Float) {
        this.cropRatio = cropRatio
    }

    /**
     * format.duration is in microseconds, so dividing by 1000 gives milliseconds, e.g. 2_500_000
     * us becomes 2500 ms.
     */
    override fun getDuration(): Long =
        format.duration / 1000

    override fun setReady(ready: Boolean) {
        this.ready = ready
    }

    override fun setScale(scaleX: Float, scaleY: Float) {
        calculator.translateBy(scaleX, scaleY)
    }

    override fun addDestroyListener(function: () -> Unit) {
        calculator.addResetListener(function)
    }

    override fun addStateListener(function: (Point, Point) -> Unit) {
        calculator.addTranslateListener(function)
    }

    override fun getEditMode(): ObjectEditMode =
        editMode

    override fun setInteractive(flag: Boolean) {
        interactive = flag
    }

    override fun setStoryMode(mode: StoryMode) {
        storyMode = mode
    }

    override fun isPaused(): Boolean =
        paused

    override fun setStorageType(storageType: StorageType) {
        this.storageType = storageType
    }

    override fun getCropRatioValue(): Float =
        cropRatio

    override fun addPlaybackListener(function: (Float, Float) -> Unit) {
        calculator.addScaleListener(function)
    }

    override fun setLocked(locked: Boolean) {
        this.locked = locked
    }

    override fun setFallbackStorageType(fallbackStorageType: StorageType) {
        this.fallbackStorageType = fallbackStorageType
    }

    override fun getRank() =
        rank

    override fun getGridColumn() =
        calculator.boundWidth

    override fun getFallbackStorageType(): StorageType =
        fallbackStorageType

    override fun getMarkerPositionValue() =
        markerPosition

    override fun getCenter(): Point =
        calculator.topLeft

    override fun getLayerIndex() =
        layerIndex

    override fun isLooping() =
        looping

    override fun setLooping(looping: Boolean) {
        this.looping = looping
    }

    override fun setEnabledFlag(enabled: Boolean) {
        this.enabled = enabled
    }

    /**
     * This only syncs the player position and never fails. It does not start playback; play()
     * does.
     */
    override fun start(): Boolean {
        player?.syncPosition()
        return true
    }

    override fun setLayerIndex(layerIndex: Int) {
    }

    override fun reset() {
        player?.stop()
    }

    override fun setRenderable(isRenderable: Boolean) {
        renderable = isRenderable
    }

    override fun setPaused(paused: Boolean) {
        this.paused = paused
    }

    override fun isReady(): Boolean =
        ready

    override fun setOpacity(opacity: Float) {
    }

    override fun setElevation(newElevation: Float) {
        elevation = newElevation
    }

    override fun addVisibilityListener(function: (MotionState<ObjectOptions>) -> Unit) {
        calculator.addOptionsListener(function)
    }

    override fun getOrigin(): Point =
        calculator.bottomRight

    override fun isPinned(): Boolean =
        pinned

    override fun getContainerSize() =
        calculator.getRootSize()

    override fun setRank(rank: Int) {
    }

    override fun setAudible(audible: Boolean) {
        this.audible = audible
    }

    override fun isInteractive(): Boolean = interactive

    override fun clearState() {
    }

    override fun getPosition(): Point =
        calculator.bottomLeft

    override fun isSelected(): Boolean =
        selected

    override fun getHeight(): Int =
        calculator.height

    override fun getScale(): Float =
        calculator.scale

    override fun getWidth(): Int =
        calculator.width

    /**
     * Both path and bytes are stored, whichever is set, so the object can be rebuilt from the
     * saved state. Volume reads 0 after destroy().
     */
    override fun getState(): ObjectState =
        AudioState(
            media = this,
            filePath = extractorData.getPath(),
            byteArray = extractorData.getBytes(),
            volume = this.getVolume(),
            objectState = calculator.createState(root),
        )

    override fun getId(): String =
        id

    override fun getType(): MediaType =
        mediaType

    /**
     * This does nothing after destroy().
     */
    override fun pause() {
        player?.isPlaying = false
    }

    override fun play() {
        player?.isPlaying = true
    }

    /**
     * The player is released before the extractor it was given. Clearing it turns later play,
     * pause and volume calls into no-ops. extractorData.release() ignores repeated calls.
     */
    override fun destroy() {
        player?.release()
        player = null
        extractorData.release()
    }
}
