/*
 * Wraps one audio source as a scene object. AudioExtractorData lazily opens a MediaExtractor from
 * a path or from raw bytes, and the AudioObject constructor uses it to find the audio track and
 * build both an AudioPlayer and an ObjectFormat. Geometry calls such as scale, rotate, translate,
 * corner points and matrices are delegated to a PositionCalculator, while many flags are only
 * stored and returned. Playback runs through the player: play and pause toggle it, draw syncs it
 * each frame, stop pauses it and reset stops it. destroy must come last, because it drops the
 * player and releases the extractor data for good.
 */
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
import com.example.application.objects.animation.Animation
import com.example.application.objects.state.AudioState
import com.example.application.objects.state.ObjectState
import com.example.application.position.ContainerSize
import com.example.application.position.ObjectPositionCalculator
import com.example.application.position.Point
import com.example.application.position.PositionCalculator
import com.example.application.position.getTranslateX
import com.example.application.position.getTranslateY
import com.example.application.position.listener.TouchEventListener
import com.example.application.time.Clock
import com.example.application.time.SystemClockUs
import com.example.application.util.findAudioTrack
import com.example.application.util.getDurationUs
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ExecutorService

/**
 * calculator defaults to one sized by root, and getState passes the same root again when it
 * snapshots the calculator; clock is handed on to the player.
 */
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
     * Source of the audio stream: path wins when both are set, and bytes are used only when path
     * is null. The extractor it creates is cached, so every getExtractor call returns the same
     * instance until release.
     */
    class AudioExtractorData(
        private val path: String? = null,
        private val bytes: ByteArray? = null,
        private val context: Context
    ) {

        /**
         * Once true, getExtractor never creates a new extractor, so a released instance stays
         * released.
         */
        private var released = false
        private var extractor: MediaExtractor? = null
        /**
         * Temp copy of bytes written on older API levels, kept so release can delete it.
         */
        private var cachedFile: File? = null

        /**
         * Configures the given extractor and returns it; error() throws IllegalStateException when
         * neither path nor bytes is set or the temp file could not be written.
         */
        private fun createExtractor(extractor: MediaExtractor): MediaExtractor {
            if (path != null) {
                extractor.setDataSource(path)
            } else {
                if (bytes == null) {
                    error("path == null, fileDescriptor == null")
                }

                // API 24 and up read the bytes in memory through a MediaDataSource; lower levels
                // read them from a file on disk.
                if (Build.VERSION.SDK_INT > 23) {
                    extractor.setDataSource(ByteArrayMediaDataSource(bytes))
                } else {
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
                // The name comes from elapsedRealtimeNanos, so successive calls write to different
                // files in the app's filesDir.
                val file = File(context.filesDir, SystemClock.elapsedRealtimeNanos().toString()+".mp3")
                val fos = FileOutputStream(file)
                // A failed write deletes the partial file and rethrows, so the outer catch logs
                // the error and the method returns null.
                try {
                    fos.use { it.write(byteArray) }
                } catch (e: IOException) {
                    file.delete()
                    throw e
                }
                return file
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return null
        }

        /**
         * Builds the extractor on the first call only; after release it returns null, which makes
         * the AudioObject init throw.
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
         * Repeated calls do nothing. released is set before getExtractor runs, so that call only
         * returns the existing extractor and never opens a new one just to release it.
         */
        fun release() {
            if (released) {
                return
            }
            released = true
            getExtractor()?.release()
            extractor = null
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

        /**
         * path.hashCode() uses Kotlin's nullable extension, which gives 0 for a null path; bytes
         * contribute their content hash.
         */
        override fun hashCode(): Int {
            var result = path.hashCode()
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
    /**
     * Written by setTint and read back by getTint.
     */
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
    /**
     * Nullable because destroy clears it; every use goes through ?., so calls after destroy do
     * nothing.
     */
    private var player: AudioPlayer?
    private val format: ObjectFormat

    /**
     * A released extractor or a stream without an audio track throws NullPointerException here,
     * before the player exists. getExtractor returns the cached instance, so the player and the
     * format read from the same extractor.
     */
    init {
        val track = extractorData.getExtractor()
            ?.findAudioTrack()
            ?: throw NullPointerException("Cannot find a audio track in a ${extractorData.getExtractor()}")
        player = AudioPlayer(
            extractor = extractorData.getExtractor(),
            executorService = frameReaderExecutor,
            audioOutput = audioOutput,
            duration = getDurationUs(track.format),
            clock = clock,
        )
        // Duration comes from the audio track in microseconds; the frame rate of 30 and the empty
        // video MediaFormat are fixed here rather than read from the stream.
        format = ObjectFormat(
            duration = getDurationUs(track.format),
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

    /**
     * The flag goes straight to calculator.isDirty, which updatePosition checks before
     * recomputing.
     */
    override fun setDirty(locked: Boolean) {
        calculator.isDirty = locked
    }

    override fun addExtraRotationListener(function: (Float) -> Unit) {
        calculator.addExtraRotationListener(function)
    }

    override fun getRotation(): Float =
        calculator.rotation

    override fun getFormat(): ObjectFormat =
        format

    override fun getBoundHeight(): Int =
        calculator.boundHeight

    override fun getMatrix() =
        calculator.baseMatrix

    fun setZIndex(zIndex: Int) {
        this.zIndex = zIndex
    }

    override fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    override fun postScale(x: Float, y: Float) {
        calculator.scaleBy(x, y)
    }

    override fun setTransformation(transformation: ObjectTransformation) {
        this.transformation = transformation
    }

    override fun getTransformation() =
        this.transformation

    fun setMuted(muted: Boolean) {
        this.muted = muted
    }

    fun setVolume(value: Float) {
    }

    override fun getTopRight(): Point =
        calculator.topRight

    fun getZIndex(): Int =
        zIndex

    fun getAlpha(): Float =
        alpha

    override fun getTouchListener() =
        touchListener

    override fun setText(text: Text?) {
        this.text = text
    }

    override fun setSource(displayName: String) {
        this.displayName = displayName
    }

    override fun setTint(
        position: Int?
    ) {
        markerPosition = position
    }

    fun isAudible() =
        audible

    /**
     * Delegates to updateIfDirty, so the work is skipped unless the calculator is marked dirty.
     */
    override fun updatePosition() {
        calculator.updateIfDirty()
    }

    /**
     * This pauses the player and rewinds it to the start; reset() stops the player.
     */
    override fun stop() {
        player?.pause()
    }

    fun getTranslationX(): Float =
        translationX

    override fun postRotate(scaleX: Float) {
        calculator.rotateBy(scaleX)
    }

    override fun updateZoom(scaleY: Float) {
        calculator.zoomTo(scaleY)
    }

    override fun getPivotY(): Float =
        calculator.pivotY

    override fun setOptions(options: ObjectOptions?) {
        this.options = options
    }

    override fun getPivotX(): Float =
        calculator.pivotX

    /**
     * Reports 0 once destroy has cleared the player.
     */
    fun getVolume(): Float =
        player?.volume ?: 0f

    /**
     * Volume changes reach the player only through this method; getState reads the result back
     * through getVolume.
     */
    fun setPlayerVolume(value: Float) {
        player?.setVolume(value)
    }

    /**
     * Returns the value stored by setPath, which is separate from the extractor's source; getState
     * uses extractorData.getPath instead.
     */
    override fun getPath(): String =
        sourcePath

    override fun getPositionMatrix(): Matrix =
        calculator.matrix

    fun setPinned(pinned: Boolean) {
        this.pinned = pinned
    }

    override fun isLocked(): Boolean =
        locked

    override fun setAnimations(animations: List<Animation>) {
    }

    override fun addRotationListener(function: (Float) -> Unit) {
        calculator.addRotationListener(function)
    }

    override fun getSource(): String =
        displayName

    override fun getText(): Text? =
        text

    override fun getZoom(): Float =
        calculator.zoom

    fun isEnabled(): Boolean =
        enabled

    override fun setPath(path: String) {
        sourcePath = path
    }

    fun setSpeed(speed: Float) {
    }

    fun isRenderable(): Boolean =
        renderable

    override fun getStorageType(): StorageType =
        storageType

    fun setCropRatio(cropRatio: Float) {
        this.cropRatio = cropRatio
    }

    /**
     * format.duration is in microseconds, so dividing by 1000 gives milliseconds: 5_000_000
     * becomes 5000, and integer division drops any remainder below one millisecond.
     */
    override fun getDuration(): Long =
        format.duration / 1000

    fun setReady(ready: Boolean) {
        this.ready = ready
    }

    override fun translate(scaleX: Float, scaleY: Float) {
        calculator.translateBy(scaleX, scaleY)
    }

    override fun addResetListener(function: () -> Unit) {
        calculator.addResetListener(function)
    }

    override fun addTranslateListener(function: (Float, Float) -> Unit) {
        calculator.addTranslateListener(function)
    }

    override fun getEditMode(): ObjectEditMode =
        editMode

    fun setInteractive(flag: Boolean) {
        interactive = flag
    }

    override fun setStoryMode(mode: StoryMode) {
        storyMode = mode
    }

    fun isPaused(): Boolean =
        paused

    override fun setStorageType(storageType: StorageType) {
        this.storageType = storageType
    }

    fun getCropRatioValue(): Float =
        cropRatio

    override fun addScaleListener(function: (Float, Float) -> Unit) {
        calculator.addScaleListener(function)
    }

    override fun setLocked(locked: Boolean) {
        this.locked = locked
    }

    override fun setBackupStorageType(fallbackStorageType: StorageType) {
        this.fallbackStorageType = fallbackStorageType
    }

    fun getRank() =
        rank

    override fun getBoundWidth() =
        calculator.boundWidth

    override fun getBackupStorageType(): StorageType =
        fallbackStorageType

    override fun getTint() =
        markerPosition

    override fun getTopLeft(): Point =
        calculator.topLeft

    fun getLayerIndex() =
        layerIndex

    override fun isLooping() =
        looping

    override fun setLooping(looping: Boolean) {
        this.looping = looping
    }

    fun setEnabledFlag(enabled: Boolean) {
        this.enabled = enabled
    }

    /**
     * Called once per frame to keep the player's position in step, and always reports a successful
     * draw.
     */
    override fun draw(): Boolean {
        player?.syncPosition()
        return true
    }

    fun setLayerIndex(layerIndex: Int) {
    }

    override fun reset() {
        player?.stop()
    }

    fun setRenderable(isRenderable: Boolean) {
        renderable = isRenderable
    }

    fun setPaused(paused: Boolean) {
        this.paused = paused
    }

    fun isReady(): Boolean =
        ready

    override fun setOpacity(opacity: Float) {
    }

    fun setElevation(newElevation: Float) {
        elevation = newElevation
    }

    override fun addOptionsListener(function: (ObjectOptions) -> Unit) {
        calculator.addOptionsListener(function)
    }

    override fun getBottomRight(): Point =
        calculator.bottomRight

    fun isPinned(): Boolean =
        pinned

    override fun getContainer() =
        calculator.rootSize

    fun setRank(rank: Int) {
    }

    fun setAudible(audible: Boolean) {
        this.audible = audible
    }

    fun isInteractive(): Boolean = interactive

    fun clearState() {
    }

    override fun getBottomLeft(): Point =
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
     * Snapshot for saving: it carries the source path or bytes from extractorData rather than
     * sourcePath, the player volume (0 after destroy), and the calculator state measured against
     * root.
     */
    override fun getState(): ObjectState =
        AudioState(
            obj = this,
            path = extractorData.getPath(),
            data = extractorData.getBytes(),
            volume = this.getVolume(),
            calculator = calculator.createState(root),
        )

    override fun getId(): String =
        id

    override fun getType(): MediaType =
        mediaType

    /**
     * Toggles the player's playing flag; after destroy this does nothing.
     */
    override fun pause() {
        player?.setPlaying(false)
    }

    /**
     * Toggles the player's playing flag; after destroy this does nothing.
     */
    override fun play() {
        player?.setPlaying(true)
    }

    /**
     * Releases the player before the extractor data it reads from, and nulls the player so later
     * calls do nothing. Because AudioExtractorData cannot reopen after release, the object cannot
     * play again.
     */
    override fun destroy() {
        player?.release()
        player = null
        extractorData.release()
    }

    private var opacity = 1f
    private var hidden = false
    private var editable = false

    override fun setActive(active: Boolean) {}

    override fun applyOptions(options: ObjectOptions) = calculator.applyOptions(options)

    /**
     * Turns an absolute angle into a relative turn: at 30 degrees, setRotation(90) calls
     * rotateBy(60).
     */
    override fun setRotation(rotation: Float) = calculator.rotateBy(rotation - calculator.rotation)

    /**
     * Goes to the calculator's extra rotation instead of through rotateBy.
     */
    override fun setAnimationRotation(rotation: Float) = calculator.setExtraRotation(rotation)

    /**
     * Copies the calculator matrix so the stored one stays unchanged, rotates the copy by the
     * current rotation about the pivot, then reads its x translation.
     */
    override fun getTranslateXValue(): Float =
        Matrix(calculator.matrix).apply { postRotate(calculator.rotation, calculator.pivotX, calculator.pivotY) }.getTranslateX()

    /**
     * Same steps as getTranslateXValue, reading the y translation instead.
     */
    override fun getTranslateYValue(): Float =
        Matrix(calculator.matrix).apply { postRotate(calculator.rotation, calculator.pivotX, calculator.pivotY) }.getTranslateY()

    /**
     * Both object size getters return the calculator's bounding box size, not width and height.
     */
    override fun getObjectWidth(): Int = calculator.boundWidth

    override fun getObjectHeight(): Int = calculator.boundHeight

    override fun getOpacity(): Float = opacity

    override fun setAlpha(alpha: Float) {
        this.alpha = alpha
    }

    override fun isHidden(): Boolean = hidden

    override fun setHidden(hidden: Boolean) {
        this.hidden = hidden
    }

    override fun isEditable(): Boolean = editable

    override fun setEditable(editable: Boolean) {
        this.editable = editable
    }

    override fun reloadGl() {}
}
