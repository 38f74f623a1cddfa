/*
 * Displays and edits a story: a tree of framed media objects under one root frame that an OpenGL
 * ES 2 surface draws continuously. The view is its own renderer. Callers on any thread change the
 * tree mostly through add, replace and remove methods, which wrap their work in postSynchronized
 * or postResult. Those queue the work, and the GL thread drains the queue in onSurfaceCreated, in
 * onSurfaceChanged and before each onDrawFrame, then draws under saveLock. Export methods snapshot
 * the tree's state and rebuild it with StateParser. ObjectRenderer then renders it offscreen,
 * while the saving flag makes playAll refuse. Lifecycle events pause, stop and release the view.
 */
package com.example.application

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.os.SystemClock
import android.util.AttributeSet
import android.util.Log
import android.util.Size
import android.view.MotionEvent
import androidx.activity.ComponentActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.example.application.media.DebugDrawing
import com.example.application.media.DefaultViewControllersFactory
import com.example.application.media.VideoViewControllersFactory
import com.example.application.media.ViewControllersFactory
import com.example.application.media.gif.AnimatedGifEncoder
import com.example.application.media.gif.GifEncoding
import com.example.application.media.gif.GifEncodingListener
import com.example.application.media.gif.GifFrame
import com.example.application.media.gif.GifImage
import com.example.application.media.lottie.LottieMovie
import com.example.application.media.sound.output.RendererAudioOutputFactory
import com.example.application.media.sound.output.TrackAudioOutput
import com.example.application.media.text.Text
import com.example.application.media.video.GifExportListener
import com.example.application.media.video.ObjectRenderer
import com.example.application.media.video.VideoRendererAudioOutputAggregator
import com.example.application.objects.AudioObject
import com.example.application.objects.FrameObject
import com.example.application.objects.GifObject
import com.example.application.objects.ImageObject
import com.example.application.objects.LottieObject
import com.example.application.objects.MediaObject
import com.example.application.objects.MediaObjectGroup
import com.example.application.objects.MediaType
import com.example.application.objects.ObjectEditMode
import com.example.application.objects.TemplateObject
import com.example.application.objects.TextObject
import com.example.application.objects.VideoObject
import com.example.application.objects.animation.Animation
import com.example.application.objects.id.IdFactory
import com.example.application.objects.id.StringIdFactory
import com.example.application.objects.listener.CompleteListener
import com.example.application.objects.listener.CompleteResultListener
import com.example.application.objects.listener.ErrorListener
import com.example.application.objects.listener.OnActionWithObjectListener
import com.example.application.objects.listener.PreviewCompleteListener
import com.example.application.objects.listener.SynchronizedCompleteListener
import com.example.application.objects.listener.SynchronizedResultCompleteListener
import com.example.application.objects.state.ObjectState
import com.example.application.objects.state.StateParser
import com.example.application.position.ChildObjectPositionCalculator
import com.example.application.position.Point
import com.example.application.position.SpecificContainerSize
import com.example.application.position.TextObjectParentCalculator
import com.example.application.position.TextObjectPositionCalculator
import com.example.application.position.ViewSize
import com.example.application.position.listener.ChangeImageOnSelectObjectListener
import com.example.application.position.listener.DeleteObjectListener
import com.example.application.position.listener.ObjectsGestureDetector
import com.example.application.time.PlayTimeController
import com.example.application.time.SystemClockUs
import com.example.application.util.addControllers
import com.example.application.util.findAudioTrack
import com.example.application.util.createVideoFormat
import com.example.application.util.defaultAudioBitrate
import com.example.application.util.findById
import com.example.application.util.liveMediaObjects
import com.example.application.util.resetPlayback
import com.example.application.util.selectedObject
import com.example.application.util.toBitmap
import com.example.application.util.getDisplayHeight
import com.example.application.util.findVideoTrack
import com.example.application.util.getDisplayWidth
import java.io.File
import java.io.IOException
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * The lifecycle is given to the lifecycle observer in init. The two-argument constructor below
 * takes the lifecycle from the context instead.
 */
class GlStoryView(
    context: Context,
    lifecycle: Lifecycle,
    attrs: AttributeSet?,
) : GLSurfaceView(context, attrs), GLSurfaceView.Renderer {

    /**
     * Used when the view is inflated from layout. It throws IllegalStateException unless the
     * context is a ComponentActivity.
     */
    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : this(context, requireLifecycle(context), attrs)

    /**
     * Holds only the root's direct children, read straight from the tree without going through the
     * GL-thread queue.
     */
    @get:JvmName("getAllMediaObjects")
    val allMediaObjects: List<MediaObject>
        get() = objectsGroup.getObjects()

    /**
     * Returns the root frame itself; the first access to this property or to any tree method
     * creates the root lazily.
     */
    @get:JvmName("getAllObjects")
    val allObjects: FrameObject
        get() = objectsGroup

    /**
     * A null value leaves the video bitrate to createVideoFormat, and each audio track then gets
     * defaultAudioBitrate. The value is only changed through setBitrate.
     */
    @get:JvmName("getBitrate")
    var bitrate: Int? = null
        private set

    /**
     * Handed to every VideoObject and AudioObject created afterwards. Its thread count equals the
     * number of available processors. releaseView shuts it down, so assign a replacement before
     * adding media if needed.
     */
    @get:JvmName("getContentReaderExecutor")
    @set:JvmName("setContentReaderExecutor")
    var contentReaderExecutor: ExecutorService =
        Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors())

    /**
     * Every assignment throws IllegalStateException, so the value stays null.
     */
    @get:JvmName("getDebugDrawing")
    @set:JvmName("setDebugDrawing")
    var debugDrawing: DebugDrawing? = null
        set(value) {
            throw IllegalStateException("Do not use debug drawing in release build")
        }

    /**
     * Turned into a bitmap of drawableActionTemplateSize each time addTemplateFromBitmap runs, so
     * a change affects only templates added later. The !! throws if the resource cannot be loaded.
     */
    @get:JvmName("getDrawableActionTemplate")
    @set:JvmName("setDrawableActionTemplate")
    var drawableActionTemplate: Drawable =
        ContextCompat.getDrawable(context, R.drawable.action_template)!!

    @get:JvmName("getDrawableActionTemplateSize")
    @set:JvmName("setDrawableActionTemplateSize")
    var drawableActionTemplateSize = context.resources.getDimensionPixelSize(R.dimen.view_controllers_size)

    /**
     * Assigning it in Preview mode rebuilds the preview timer. A null value means no timer, and
     * exports then take their length from the media. json writes 0 for null.
     */
    @get:JvmName("getDurationInMillis")
    @set:JvmName("setDurationInMillis")
    var durationInMillis: Long? = null
        set(value) {
            field = value
            if (mode == StoryMode.Preview) startPreviewTimer()
        }

    @get:JvmName("getErrorListener")
    @set:JvmName("setErrorListener")
    var errorListener: ErrorListener? = null

    /**
     * Holds view pixels per output pixel. updateOutputScale computes it, and it is passed into
     * each object created afterwards; it is 1 when no output size is set.
     */
    internal var factor = 1f

    @get:JvmName("getFrameBackgroundColor")
    @set:JvmName("setFrameBackgroundColor")
    var frameBackgroundColor: Int = Color.WHITE

    @get:JvmName("getFrameBorderColor")
    @set:JvmName("setFrameBorderColor")
    var frameBorderColor: Int = Color.BLACK

    @get:JvmName("getFrameBorderWidth")
    @set:JvmName("setFrameBorderWidth")
    var frameBorderWidth = context.resources.getDimensionPixelSize(
        R.dimen.frame_border_width
    )

    /**
     * A null value lets exports use the highest frame rate among live media, or 30 if none reports
     * one.
     */
    @get:JvmName("getFrameRate")
    var frameRate: Int? = null
        private set

    @get:JvmName("getGifControllersFactory")
    @set:JvmName("setGifControllersFactory")
    var gifControllersFactory: ViewControllersFactory? = null

    @get:JvmName("getIdFactory")
    @set:JvmName("setIdFactory")
    var idFactory: IdFactory = StringIdFactory()

    @get:JvmName("getImageControllersFactory")
    @set:JvmName("setImageControllersFactory")
    var imageControllersFactory: ViewControllersFactory? = null

    /**
     * Built on the calling thread from the tree as it is at that moment.
     */
    val json: String
        @JvmName("getJson")
        get() = StoryJsonGenerator.generateJson(
            allObjects,
            durationInMillis ?: 0L,
            version,
            maxTime,
            minTime,
            frameRate,
            bitrate,
            videoOutputSize
        )

    @get:JvmName("getMaxTime")
    @set:JvmName("setMaxTime")
    var maxTime: Long = 0

    val mediaObjectSelected: MediaObject?
        @JvmName("getMediaObjectSelected")
        get() = objectsGroup.selectedObject()

    @get:JvmName("getMinTime")
    @set:JvmName("setMinTime")
    var minTime: Long = 0

    /**
     * The story mode reaches the tree through the GL queue. Preview also deselects everything and
     * starts a timer. Editing drops the timer, so the draw loop no longer resets objects at the
     * end; onTouchEvent also checks for Editing before handing touches to the gesture detector.
     */
    @get:JvmName("getMode")
    var mode: StoryMode = StoryMode.defaultMode
        set(value) {
            field = value
            postSynchronized { objectsGroup.setStoryMode(value) }
            if (value == StoryMode.Preview) {
                postSynchronized { objectsGroup.setSelected(false) }
                startPreviewTimer()
            } else {
                playTimeController = null
            }
        }

    @get:JvmName("getOnActionWithObjectListener")
    @set:JvmName("setOnActionWithObjectListener")
    var onActionWithObjectListener: OnActionWithObjectListener? = null

    /**
     * Is 0 until setOutputSizeForCodec has set an output size; outputWidth works the same way.
     */
    val outputHeight: Int @JvmName("getOutputHeight") get() = videoOutputSize?.height ?: 0

    val outputWidth: Int @JvmName("getOutputWidth") get() = videoOutputSize?.width ?: 0

    @get:JvmName("getPreviewCompleteListener")
    @set:JvmName("setPreviewCompleteListener")
    var previewCompleteListener: PreviewCompleteListener? = null

    val state: ObjectState @JvmName("getState") get() = objectsGroup.getState()

    @get:JvmName("getTemplateBackgroundColor")
    @set:JvmName("setTemplateBackgroundColor")
    var templateBackgroundColor = Color.LTGRAY

    @get:JvmName("getVersion")
    @set:JvmName("setVersion")
    var version: Int = 0

    @get:JvmName("getVideoControllersFactory")
    @set:JvmName("setVideoControllersFactory")
    var videoControllersFactory: ViewControllersFactory? = null

    /**
     * Only setOutputSizeForCodec assigns it. A non-null size requests a layout pass so that
     * onMeasure can match its aspect ratio, and factor is recomputed either way.
     */
    private var videoOutputSize: Size? = null
        set(value) {
            field = value
            if (value != null) {
                post { requestLayout() }
            }
            updateOutputScale()
        }

    @get:JvmName("getViewControllersSize")
    @set:JvmName("setViewControllersSize")
    var viewControllersSize = context.resources.getDimensionPixelSize(R.dimen.view_controllers_size)

    /**
     * Exists only in Preview mode with durationInMillis set. playAll starts it, and onDrawFrame
     * resets all objects once it reports finished.
     */
    private var playTimeController: PlayTimeController? = null
    /**
     * True while renderVideo runs. It is read and written under saveLock, and playAll refuses to
     * start while it is set.
     */
    private var saving = false
    /**
     * Set on ACTION_DOWN and cleared when a gesture is consumed or the long click fires, so a
     * later ACTION_UP then triggers no click.
     */
    private var touchDownPoint: Point? = null

    /**
     * Size is fixed at first access: the output size if one is set, otherwise the view's width and
     * height at that moment.
     */
    private val objectsGroup: FrameObject by lazy {
        val outputSize = Size(
            videoOutputSize?.width ?: width,
            videoOutputSize?.height ?: height
        )
        val rootObject = FrameObject(
            outputSize.width,
            outputSize.height,
            ViewSize(this),
            factor,
            context,
            idFactory,
            id = idFactory.getRootFrameObjectId(),
            type = MediaType.Frame,
            mode = ObjectEditMode.Nothing
        )
        rootObject.setVisible(true)
        rootObject.previewMode = mode == StoryMode.Preview
        rootObject
    }

    /**
     * ON_PAUSE is queued to the GL thread; ON_STOP and ON_DESTROY act directly on the thread that
     * delivers the event.
     */
    private val lifecycleObserver = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_PAUSE -> postSynchronized { pauseObjectsAndTimer() }
            Lifecycle.Event.ON_STOP -> pauseAll()
            Lifecycle.Event.ON_DESTROY -> releaseView()
            else -> Unit
        }
    }
    /**
     * Created on first use; it is only fed touches in Editing mode.
     */
    private val objectsGesturesDetector: ObjectsGestureDetector by lazy {
        ObjectsGestureDetector(objectsGroup)
    }
    /**
     * Posted 300 ms after ACTION_DOWN. Clearing touchDownPoint makes the following ACTION_UP skip
     * its click handling, so a long press is not reported twice.
     */
    private val longClickRunnable = Runnable {
        performLongClick()
        touchDownPoint = null
    }

    /**
     * Any thread adds to it through postSynchronized or postResult; drainPendingActions empties it
     * on the GL thread.
     */
    private val pendingActions = ConcurrentLinkedQueue<Runnable>()
    /**
     * Held both while adding and while draining. Another thread therefore cannot add a task
     * between the drain loop and clear() and have it dropped.
     */
    private val queueLock = Any()

    // Guards playback state against a running export.
    private val saveLock = Any()

    /**
     * Requests an ES 2 context with 8 bits per RGBA channel, a 16-bit depth buffer and an 8-bit
     * stencil buffer. Continuous rendering keeps onDrawFrame, and with it the queue drain,
     * running. Factory setup is queued first, so media added through later queued calls already
     * sees the factories.
     */
    init {
        setEGLContextClientVersion(2)
        setEGLConfigChooser(8, 8, 8, 8, 16, 8)
        setRenderer(this)
        renderMode = RENDERMODE_CONTINUOUSLY
        postSynchronized {
            setupControllersFactories()
        }
        lifecycle.addObserver(lifecycleObserver)
    }

    /**
     * Fills in only factories that are still null, so factories a caller assigns before the first
     * queue drain are kept. Video frames get VideoViewControllersFactory; image, text, template
     * and GIF frames get DefaultViewControllersFactory.
     */
    private fun setupControllersFactories() {
        if (videoControllersFactory == null) {
            videoControllersFactory = VideoViewControllersFactory(
                this,
                objectsGroup,
                context.applicationContext,
                idFactory
            )
        }
        if (imageControllersFactory == null) {
            imageControllersFactory = DefaultViewControllersFactory(
                this,
                objectsGroup,
                context.applicationContext,
                idFactory
            )
        }
        if (gifControllersFactory == null) {
            gifControllersFactory = DefaultViewControllersFactory(
                this,
                objectsGroup,
                context.applicationContext,
                idFactory
            )
        }
    }

    fun setBitrate(bitrate: Int) {
        this.bitrate = bitrate
    }

    fun setFrameRate(frameRate: Int) {
        this.frameRate = frameRate
    }

    /**
     * Applied to the root directly rather than through the GL queue.
     */
    fun setId(id: String) {
        objectsGroup.setId(id)
    }

    /**
     * Overrides the View background: the colour becomes the root frame's fill, applied on the GL
     * thread.
     */
    override fun setBackgroundColor(color: Int) {
        postSynchronized {
            objectsGroup.setFillColor(color)
        }
    }

    /**
     * Returns false when there is nothing to play or an export is running. Otherwise it resets the
     * playback of the whole tree, plays each top-level child and starts the preview timer if there
     * is one. Holding saveLock keeps it from interleaving with drawing or with the export flag.
     */
    fun playAll(): Boolean = synchronized(saveLock) {
        if (objectsGroup.getObjects().isEmpty()) return false
        resetGroup()

        if (saving) {
            Log.e("GlStoryView", "play: can't play a content during saving a video")
            return false
        }
        objectsGroup.getObjects().forEach(MediaObject::play)
        playTimeController?.start()
        return true
    }

    /**
     * Stops the objects and resets the timer; used on ON_STOP and before an export.
     */
    fun pauseAll(): Boolean = synchronized(saveLock) {
        if (objectsGroup.getObjects().isEmpty()) return false
        objectsGroup.getObjects().forEach(MediaObject::stop)
        playTimeController?.reset()
        return true
    }

    /**
     * Calls pause rather than stop on every object, and pauses the timer instead of resetting it.
     */
    fun pauseObjectsAndTimer(): Boolean = synchronized(saveLock) {
        if (objectsGroup.getObjects().isEmpty()) return false
        objectsGroup.getObjects().forEach(MediaObject::pause)
        playTimeController?.pause()
        return true
    }

    /**
     * onDrawFrame calls this when the preview timer finishes. The JVM monitor is re-entrant, so
     * taking saveLock again there does not block.
     */
    fun resetObjects(): Boolean = synchronized(saveLock) {
        if (objectsGroup.getObjects().isEmpty()) return false
        objectsGroup.getObjects().forEach(MediaObject::reset)
        playTimeController?.reset()
        return true
    }

    /**
     * Clearing the timer first means the pause step has no timer to pause. The tree is then
     * destroyed and the reader executor shut down on the calling thread, which for ON_DESTROY is
     * the thread that delivers lifecycle events.
     */
    fun releaseView() {
        playTimeController = null
        pauseObjectsAndTimer()
        objectsGroup.destroy()
        contentReaderExecutor.shutdown()
    }

    fun resetGroup() {
        objectsGroup.resetPlayback()
    }

    /**
     * Queued, so the object stays in the tree until the GL thread next drains the queue.
     */
    fun removeObject(id: String) {
        postSynchronized { objectsGroup.destroyObject(id) }
    }

    /**
     * Searches the tree directly on the calling thread.
     */
    fun findObjectById(id: String): MediaObject? = objectsGroup.findById(id)

    /**
     * Returns the animations of the object with this id. It returns an empty list when the id is
     * not found or the object is not a MediaObjectGroup.
     */
    fun getListOfChildren(id: String): List<Animation> =
        (findObjectById(id) as? MediaObjectGroup)?.getAnimations().orEmpty()

    /**
     * Wraps the bytes in an ExtractorData and takes the same path as addVideoObject.
     */
    fun addVideoFromBytes(
        byteArray: ByteArray,
        options: ObjectOptions?,
        size: Size?,
        contentOptions: ObjectOptions?,
        viewTransformation: ObjectTransformation,
        bitmap: Bitmap?,
        mode: ObjectEditMode,
        id: String,
        alpha: Float,
        transparentColor: Int?,
        movable: Boolean,
        backgroundColor: Int?,
        looped: Boolean,
        deletable: Boolean
    ): CompleteResultListener =
        addVideoObject(
            VideoObject.ExtractorData(bytes = byteArray, context = context),
            options,
            size,
            contentOptions,
            viewTransformation,
            bitmap,
            mode,
            id,
            alpha,
            transparentColor,
            movable,
            backgroundColor,
            looped,
            deletable
        )

    fun addAudioFilePath(
        path: String,
        id: String
    ): CompleteResultListener = addAudio(AudioObject.AudioExtractorData(path = path, context = context), id)

    fun addAudioBytes(
        byteArray: ByteArray,
        id: String
    ): CompleteResultListener = addAudio(AudioObject.AudioExtractorData(bytes = byteArray, context = context), id)

    /**
     * Runs on the GL thread. It returns null, so the listener is never completed, when the
     * extractor has no audio track or the check throws; errorListener is told in both cases. The
     * audio frame is 0×0 with factor 1 and gets no controllers or action listeners.
     */
    private fun addAudio(
        data: AudioObject.AudioExtractorData,
        id: String
    ): CompleteResultListener = postResult {
        val audioOutput = TrackAudioOutput(context, data.getExtractor())
        try {
            if (data.getExtractor()?.findAudioTrack() == null) {
                errorListener?.onError(IllegalStateException("Invalid audio. Unable to load media: $id"))
                return@postResult null
            }
        } catch (e: Exception) {
            errorListener?.onError(IllegalStateException("Invalid audio. Unable to load media: $id"))
            return@postResult null
        }
        val viewSize = ViewSize(this)
        val frameObject = FrameObject(
            0,
            0,
            viewSize,
            1f,
            context,
            idFactory,
            id = id,
            type = MediaType.Audio,
            frameColor = frameBorderColor,
        )
        // The audio object reads its content on the shared contentReaderExecutor.
        frameObject.addObject(
            AudioObject(
                data,
                audioOutput,
                viewSize,
                contentReaderExecutor,
                ChildObjectPositionCalculator(frameObject),
                idFactory.getRootMediaObjectId()
            )
        )
        frameObject.setFillColor(frameBackgroundColor)
        frameObject.updatePosition()
        frameObject.setVisible(true)
        objectsGroup.addObject(frameObject)
        frameObject
    }

    /**
     * The GIF is decoded on the calling thread before anything is queued. A null backgroundColor
     * falls back to frameBackgroundColor.
     */
    fun addGifFromBytes(
        byteArray: ByteArray,
        options: ObjectOptions?,
        size: Size?,
        contentOptions: ObjectOptions?,
        viewTransformation: ObjectTransformation,
        bitmap: Bitmap?,
        mode: ObjectEditMode,
        id: String,
        alpha: Float,
        transparentColor: Int?,
        movable: Boolean,
        backgroundColor: Int?,
        looped: Boolean,
        deletable: Boolean
    ): CompleteResultListener = addGif(
        GifImage.fromBytes(byteArray, SystemClockUs()),
        options,
        size,
        contentOptions,
        viewTransformation,
        backgroundColor ?: frameBackgroundColor,
        frameBorderColor,
        frameBorderWidth,
        bitmap,
        mode,
        id,
        alpha = alpha,
        transparentColor = transparentColor,
        movable = movable,
        looped = looped,
        deletable = deletable
    )

    /**
     * A null backgroundColor is passed on, and addBitmap replaces it with frameBackgroundColor
     * when it sets the fill.
     */
    fun addBitmapObject(
        bitmap: Bitmap,
        options: ObjectOptions?,
        size: Size?,
        contentOptions: ObjectOptions?,
        viewTransformation: ObjectTransformation,
        frameBitmap: Bitmap?,
        mode: ObjectEditMode,
        backgroundColor: Int?,
        id: String,
        alpha: Float,
        movable: Boolean,
        deletable: Boolean
    ): CompleteResultListener = addBitmap(
        bitmap,
        options,
        size,
        contentOptions,
        viewTransformation,
        backgroundColor,
        frameBorderColor,
        frameBorderWidth,
        frameBitmap,
        mode,
        id,
        false,
        alpha = alpha,
        movable = movable,
        deletable = deletable
    )

    /**
     * Parsing happens on the calling thread. On failure the error is reported and movie is null,
     * and addLottie still adds a frame with no content.
     */
    fun addLottieFromBytes(
        bytes: ByteArray,
        options: ObjectOptions?,
        size: Size?,
        contentOptions: ObjectOptions?,
        viewTransformation: ObjectTransformation,
        bitmap: Bitmap?,
        mode: ObjectEditMode,
        id: String,
        alpha: Float,
        transparentColor: Int?,
        movable: Boolean,
        backgroundColor: Int?,
        looped: Boolean,
        deletable: Boolean
    ): CompleteResultListener {
        // startBytes throws on bad data; that case is caught here and turned into a null movie.
        val movie = try {
            LottieMovie.startBytes(bytes, SystemClockUs())
        } catch (e: Exception) {
            errorListener?.onError(e)
            null
        }
        return addLottie(
            movie,
            options,
            size,
            contentOptions,
            viewTransformation,
            backgroundColor ?: frameBackgroundColor,
            frameBorderColor,
            frameBorderWidth,
            bitmap,
            mode,
            id,
            alpha = alpha,
            transparentColor = transparentColor,
            movable = movable,
            looped = looped,
            deletable = deletable
        )
    }

    /**
     * The content is always the action template drawable. The bitmap argument only becomes the
     * frame's own bitmap.
     */
    fun addTemplateFromBitmap(
        options: ObjectOptions?,
        size: Size?,
        contentOptions: ObjectOptions?,
        viewTransformation: ObjectTransformation,
        bitmap: Bitmap?,
        mode: ObjectEditMode,
        id: String,
        alpha: Float,
        movable: Boolean,
        deletable: Boolean
    ): CompleteResultListener = addTemplate(
        drawableActionTemplate.toBitmap(drawableActionTemplateSize),
        options,
        size,
        contentOptions,
        viewTransformation,
        bitmap,
        mode,
        id,
        alpha,
        movable,
        deletable
    )

    /**
     * Border colour and width come from the view's current frame settings.
     */
    fun addTextObject(
        text: Text,
        options: ObjectOptions?,
        containerSize: Size,
        mode: ObjectEditMode,
        id: String,
        alpha: Float,
        movable: Boolean,
        deletable: Boolean
    ): CompleteResultListener = addText(
        text,
        options,
        containerSize,
        frameBorderColor,
        frameBorderWidth,
        mode,
        id,
        alpha,
        movable,
        deletable
    )

    /**
     * A null backgroundColor falls back to frameBackgroundColor before it reaches addVideo.
     */
    fun addVideoObject(
        extractorData: VideoObject.ExtractorData,
        options: ObjectOptions?,
        size: Size?,
        contentOptions: ObjectOptions?,
        viewTransformation: ObjectTransformation,
        bitmap: Bitmap?,
        mode: ObjectEditMode,
        id: String,
        alpha: Float,
        transparentColor: Int?,
        movable: Boolean,
        backgroundColor: Int?,
        looped: Boolean,
        deletable: Boolean
    ): CompleteResultListener = addVideo(
        extractorData,
        options,
        size,
        contentOptions,
        viewTransformation,
        backgroundColor ?: frameBackgroundColor,
        frameBorderColor,
        frameBorderWidth,
        bitmap,
        mode,
        id,
        alpha = alpha,
        transparentColor = transparentColor,
        movable = movable,
        looped = looped,
        deletable = deletable
    )

    /**
     * Default arguments are evaluated at call time, so they use the view's current colours and
     * widths. The frame's position is updated before content is added, so
     * ChildObjectPositionCalculator sees it. Controllers are created after the edit mode is set.
     * replaceBitmap passes the old object's index so the new frame takes its place in the child
     * list.
     */
    private fun addBitmap(
        bitmap: Bitmap,
        options: ObjectOptions? = null,
        size: Size? = null,
        contentOptions: ObjectOptions? = null,
        viewTransformation: ObjectTransformation = ObjectTransformation.NONE,
        backgroundColor: Int? = frameBackgroundColor,
        borderColor: Int = frameBorderColor,
        borderWidth: Int = frameBorderWidth,
        frameBitmap: Bitmap? = null,
        editMode: ObjectEditMode = ObjectEditMode.defaultMode,
        id: String = idFactory.generateId(),
        selected: Boolean = false,
        index: Int = -1,
        alpha: Float = 1f,
        movable: Boolean = true,
        deletable: Boolean = true
    ): CompleteResultListener = postResult {
        val viewSize = ViewSize(this)
        // Without an explicit size, the frame takes the bitmap's size; a 640×480 bitmap gives a
        // 640×480 frame.
        val frameSize = size ?: Size(bitmap.width, bitmap.height)
        val frameObject = newFrame(frameSize, viewSize, id, MediaType.Image, borderColor, frameBitmap)
        frameObject.setSelected(selected)
        frameObject.setFillColor(backgroundColor ?: frameBackgroundColor)
        setChangeListeners(frameObject)
        frameObject.setFrameWidth(borderWidth)
        frameObject.setMovable(movable)
        frameObject.previewMode = mode == StoryMode.Preview
        frameObject.updatePosition()
        val imageObject = ImageObject(
            bitmap,
            viewSize,
            factor,
            context,
            ChildObjectPositionCalculator(frameObject),
            idFactory.getRootMediaObjectId()
        )
        frameObject.setTransformation(viewTransformation)
        frameObject.contentOptions = contentOptions
        frameObject.addObject(imageObject)
        // Without options, the frame sits at offset 0,0 with scale 1 and rotation 0.
        val frameOptions = options ?: defaultFrameOptions(width, height)
        // Explicit contentOptions win; otherwise the transformation decides scale and offset from
        // the bitmap and frame sizes.
        val contentPlacement = calculateContentOptions(
            viewTransformation,
            contentOptions,
            frameOptions,
            Size(bitmap.width, bitmap.height),
            frameSize
        )
        imageObject.applyOptions(contentPlacement)
        frameObject.setOptions(frameOptions)
        frameObject.applyOptions(frameOptions)
        frameObject.updatePosition()
        frameObject.setEditMode(editMode)
        imageControllersFactory?.createControllers(frameObject)?.let { frameObject.addControllers(it) }
        frameObject.setVisible(true)
        frameObject.setAlpha(alpha)
        frameObject.deletable = deletable
        frameObject.setStoryMode(mode)
        setDeleteActionListener(frameObject)
        setDoubleClickActionListener(frameObject)
        // Remove-then-add at the same index keeps the new frame in the old one's drawing order.
        // Index -1 appends.
        if (index != -1) {
            objectsGroup.removeObjectAt(index)
            objectsGroup.addObject(index, frameObject)
        } else {
            objectsGroup.addObject(frameObject)
        }
        frameObject
    }

    /**
     * The frame's parent calculator works from containerSize. The transformation is always NONE,
     * and no content placement is computed, unlike the media variants.
     */
    private fun addText(
        text: Text,
        options: ObjectOptions?,
        containerSize: Size,
        borderColor: Int,
        borderWidth: Int,
        editMode: ObjectEditMode,
        id: String,
        alpha: Float,
        movable: Boolean,
        deletable: Boolean
    ): CompleteResultListener = postResult {
        val viewSize = ViewSize(this)
        val parentCalculator = TextObjectParentCalculator(containerSize.width, containerSize.height, viewSize)
        val frameObject = FrameObject(
            containerSize.width,
            containerSize.height,
            viewSize,
            factor,
            context,
            idFactory,
            parentCalculator,
            id,
            MediaType.Text,
            frameColor = borderColor,
        )
        frameObject.setText(text)
        setChangeListeners(frameObject)
        frameObject.setFrameWidth(borderWidth)
        frameObject.setMovable(movable)
        frameObject.previewMode = mode == StoryMode.Preview
        frameObject.updatePosition()
        val textObject = TextObject(
            text,
            viewSize,
            factor,
            context,
            TextObjectPositionCalculator(frameObject),
            idFactory.getRootMediaObjectId()
        )
        frameObject.setTransformation(ObjectTransformation.NONE)
        frameObject.addObject(textObject)
        val frameOptions = options ?: defaultFrameOptions(width, height)
        frameObject.setEditMode(editMode)
        frameObject.deletable = deletable
        frameObject.setOptions(frameOptions)
        frameObject.applyOptions(frameOptions)
        imageControllersFactory?.createControllers(frameObject)?.let { frameObject.addControllers(it) }
        frameObject.setVisible(true)
        frameObject.setAlpha(alpha)
        frameObject.setStoryMode(mode)
        setDeleteActionListener(frameObject)
        setDoubleClickActionListener(frameObject)
        // An existing object with the same id is replaced in place; otherwise the frame is
        // appended.
        val index = objectsGroup.indexOfObject(id)
        if (index != -1) {
            objectsGroup.removeObjectAt(index)
            objectsGroup.addObject(index, frameObject)
        } else {
            objectsGroup.addObject(frameObject)
        }
        frameObject
    }

    /**
     * A missing or unreadable video format is reported, yet a frame is still built without video
     * content. The failed flag is set only when creating the VideoObject throws. In that case the
     * returned result is null, so completion callbacks do not run, and with an index the old
     * object stays in the tree.
     */
    private fun addVideo(
        extractorData: VideoObject.ExtractorData,
        options: ObjectOptions? = null,
        size: Size? = null,
        contentOptions: ObjectOptions? = null,
        viewTransformation: ObjectTransformation = ObjectTransformation.NONE,
        backgroundColor: Int = frameBackgroundColor,
        borderColor: Int = frameBorderColor,
        borderWidth: Int = frameBorderWidth,
        bitmap: Bitmap? = null,
        editMode: ObjectEditMode = ObjectEditMode.defaultMode,
        id: String = idFactory.generateId(),
        selected: Boolean = false,
        index: Int = -1,
        alpha: Float = 1f,
        transparentColor: Int? = null,
        movable: Boolean = true,
        looped: Boolean = false,
        deletable: Boolean = true
    ): CompleteResultListener = postResult {
        var format: MediaFormat? = null
        try {
            format = extractorData.getVideoExtractor()?.findVideoTrack()?.format
            if (format == null) {
                errorListener?.onError(IllegalStateException("Format not found. Unable to load media $id"))
            }
        } catch (e: Exception) {
            errorListener?.onError(IllegalStateException("Invalid media. Unable to load media $id"))
        }
        val viewSize = ViewSize(this)
        // Without an explicit size, the frame takes the display size that getDisplayWidth and
        // getDisplayHeight compute from the format, or 300×300 when no format was found.
        val frameSize = size ?: Size(format?.let { getDisplayWidth(it) } ?: 300, format?.let { getDisplayHeight(it) } ?: 300)
        val frameObject = newFrame(frameSize, viewSize, id, MediaType.Video, borderColor, bitmap)
        frameObject.setSelected(selected)
        setChangeListeners(frameObject)
        frameObject.setFrameWidth(borderWidth)
        val frameOptions = options ?: defaultFrameOptions(width, height)
        frameObject.setTransformation(viewTransformation)
        frameObject.contentOptions = contentOptions
        frameObject.setFillColor(backgroundColor)
        frameObject.setMovable(movable)
        frameObject.previewMode = mode == StoryMode.Preview
        frameObject.updatePosition()
        var failed = false
        var videoObject: VideoObject? = null
        if (format != null) {
            try {
                // The audio output reads from the extractor's audio track, if findAudioExtractor
                // gives one.
                val audioOutput = TrackAudioOutput(context, extractorData.findAudioExtractor())
                val createdVideoObject = VideoObject(
                    extractorData,
                    audioOutput,
                    viewSize,
                    factor,
                    context,
                    contentReaderExecutor,
                    calculator = ChildObjectPositionCalculator(frameObject),
                    id = idFactory.getRootMediaObjectId(),
                    onError = { error -> errorListener?.onError(error as Exception) }
                )
                videoObject = createdVideoObject
                frameObject.addObject(createdVideoObject)
                val contentPlacement = calculateContentOptions(
                    viewTransformation,
                    contentOptions,
                    frameOptions,
                    Size(getDisplayWidth(format), getDisplayHeight(format)),
                    frameSize
                )
                createdVideoObject.applyOptions(contentPlacement)
            } catch (e: Exception) {
                errorListener?.onError(RuntimeException(e))
                failed = true
            }
        }
        frameObject.setOptions(frameOptions)
        frameObject.applyOptions(frameOptions)
        frameObject.updatePosition()
        frameObject.setEditMode(editMode)
        frameObject.setVisible(true)
        frameObject.setAlpha(alpha)
        frameObject.setTint(transparentColor)
        frameObject.setLooping(looped)
        frameObject.deletable = deletable
        frameObject.setStoryMode(mode)
        videoControllersFactory?.createControllers(frameObject)?.let { frameObject.addControllers(it) }
        // Both casts are safe casts, so a factory without a mute controller simply skips this.
        // When there is one, selecting it sets the video volume to 0 and deselecting it back to 1.
        val changeImageObject = frameObject.findById(idFactory.getMuteControllerId()) as ImageObject?
        val changeImageListener = changeImageObject?.getTouchListener() as ChangeImageOnSelectObjectListener?
        if (videoObject != null && changeImageListener != null) {
            changeImageListener.addSelectListener(MuteVideoOnSelectedListener(videoObject))
        }
        setDeleteActionListener(frameObject)
        setDoubleClickActionListener(frameObject)
        if (index != -1) {
            if (!failed) {
                objectsGroup.removeObjectAt(index)
                objectsGroup.addObject(index, frameObject)
            }
        } else {
            objectsGroup.addObject(frameObject)
        }
        // A null result means the listener returned by postResult is never completed.
        if (!failed) frameObject else null
    }

    /**
     * Follows the same steps as addBitmap, with GIF-specific tint and looping. GIF controllers
     * come from gifControllersFactory.
     */
    private fun addGif(
        gifImage: GifImage,
        options: ObjectOptions? = null,
        size: Size? = null,
        contentOptions: ObjectOptions? = null,
        viewTransformation: ObjectTransformation = ObjectTransformation.NONE,
        backgroundColor: Int = frameBackgroundColor,
        borderColor: Int = frameBorderColor,
        borderWidth: Int = frameBorderWidth,
        bitmap: Bitmap? = null,
        editMode: ObjectEditMode = ObjectEditMode.defaultMode,
        id: String = idFactory.generateId(),
        selected: Boolean = false,
        index: Int = -1,
        alpha: Float = 1f,
        transparentColor: Int? = null,
        movable: Boolean = true,
        looped: Boolean = false,
        deletable: Boolean = true
    ): CompleteResultListener = postResult {
        val viewSize = ViewSize(this)
        // Without an explicit size, the frame matches the GIF's own dimensions.
        val frameSize = size ?: Size(gifImage.width, gifImage.height)
        val frameObject = newFrame(frameSize, viewSize, id, MediaType.Gif, borderColor, bitmap)
        frameObject.setFillColor(backgroundColor)
        frameObject.setSelected(selected)
        setChangeListeners(frameObject)
        frameObject.setFrameWidth(borderWidth)
        val gifObject = GifObject(
            gifImage,
            viewSize,
            factor,
            context,
            idFactory.getRootMediaObjectId(),
            ChildObjectPositionCalculator(frameObject)
        )
        frameObject.setTransformation(viewTransformation)
        frameObject.contentOptions = contentOptions
        frameObject.setMovable(movable)
        frameObject.previewMode = mode == StoryMode.Preview
        frameObject.updatePosition()
        frameObject.addObject(gifObject)
        val frameOptions = options ?: defaultFrameOptions(width, height)
        val contentPlacement = calculateContentOptions(
            viewTransformation,
            contentOptions,
            frameOptions,
            Size(gifImage.width, gifImage.height),
            frameSize
        )
        gifObject.applyOptions(contentPlacement)
        frameObject.setOptions(frameOptions)
        frameObject.applyOptions(frameOptions)
        frameObject.updatePosition()
        frameObject.setEditMode(editMode)
        frameObject.setVisible(true)
        frameObject.setAlpha(alpha)
        frameObject.setTint(transparentColor)
        frameObject.setLooping(looped)
        frameObject.deletable = deletable
        frameObject.setStoryMode(mode)
        gifControllersFactory?.createControllers(frameObject)?.let { frameObject.addControllers(it) }
        setDeleteActionListener(frameObject)
        setDoubleClickActionListener(frameObject)
        if (index != -1) {
            objectsGroup.removeObjectAt(index)
            objectsGroup.addObject(index, frameObject)
        } else {
            objectsGroup.addObject(frameObject)
        }
        frameObject
    }

    /**
     * A null movie still produces a frame, sized 300×300 unless a size is given, with no content.
     * Controllers come from videoControllersFactory.
     */
    private fun addLottie(
        movie: LottieMovie?,
        options: ObjectOptions? = null,
        size: Size? = null,
        contentOptions: ObjectOptions? = null,
        viewTransformation: ObjectTransformation = ObjectTransformation.NONE,
        backgroundColor: Int = frameBackgroundColor,
        borderColor: Int = frameBorderColor,
        borderWidth: Int = frameBorderWidth,
        bitmap: Bitmap? = null,
        editMode: ObjectEditMode = ObjectEditMode.defaultMode,
        id: String = idFactory.generateId(),
        selected: Boolean = false,
        index: Int = -1,
        alpha: Float = 1f,
        transparentColor: Int? = null,
        movable: Boolean = true,
        looped: Boolean = false,
        deletable: Boolean = true
    ): CompleteResultListener = postResult {
        val viewSize = ViewSize(this)
        val frameSize = size ?: Size(movie?.width ?: 300, movie?.height ?: 300)
        val frameObject = newFrame(frameSize, viewSize, id, MediaType.Lottie, borderColor, bitmap)
        frameObject.setFillColor(backgroundColor)
        frameObject.setSelected(selected)
        setChangeListeners(frameObject)
        frameObject.setFrameWidth(borderWidth)
        frameObject.setTransformation(viewTransformation)
        frameObject.contentOptions = contentOptions
        frameObject.setMovable(movable)
        frameObject.previewMode = mode == StoryMode.Preview
        frameObject.updatePosition()
        val frameOptions = options ?: defaultFrameOptions(width, height)
        if (movie != null) {
            val lottieObject = LottieObject(
                movie,
                viewSize,
                factor,
                context,
                idFactory.getRootMediaObjectId(),
                ChildObjectPositionCalculator(frameObject)
            )
            frameObject.addObject(lottieObject)
            val contentPlacement = calculateContentOptions(
                viewTransformation,
                contentOptions,
                frameOptions,
                Size(movie.width, movie.height),
                frameSize
            )
            lottieObject.applyOptions(contentPlacement)
        }
        frameObject.setOptions(frameOptions)
        frameObject.applyOptions(frameOptions)
        frameObject.updatePosition()
        frameObject.setEditMode(editMode)
        frameObject.setVisible(true)
        frameObject.setAlpha(alpha)
        frameObject.setTint(transparentColor)
        frameObject.setLooping(looped)
        frameObject.deletable = deletable
        frameObject.setStoryMode(mode)
        videoControllersFactory?.createControllers(frameObject)?.let { frameObject.addControllers(it) }
        setDeleteActionListener(frameObject)
        setDoubleClickActionListener(frameObject)
        // With a null movie and an index, the tree is left unchanged, yet the new frame is still
        // returned to the callback.
        if (index != -1) {
            if (movie != null) {
                objectsGroup.removeObjectAt(index)
                objectsGroup.addObject(index, frameObject)
            }
        } else {
            objectsGroup.addObject(frameObject)
        }
        frameObject
    }

    /**
     * Content is centred at its natural size with centeredOptions, whatever the transformation or
     * contentOptions. The template child uses the template id, not the root media id. Any object
     * with the same id is replaced in place.
     */
    private fun addTemplate(
        bitmap: Bitmap,
        options: ObjectOptions?,
        size: Size?,
        contentOptions: ObjectOptions?,
        viewTransformation: ObjectTransformation,
        frameBitmap: Bitmap?,
        editMode: ObjectEditMode,
        id: String,
        alpha: Float,
        movable: Boolean,
        deletable: Boolean
    ): CompleteResultListener = postResult {
        val viewSize = ViewSize(this)
        val frameSize = size ?: Size(bitmap.width, bitmap.height)
        val frameObject = newFrame(frameSize, viewSize, id, MediaType.Template, frameBorderColor, frameBitmap)
        frameObject.setFillColor(frameBackgroundColor)
        setChangeListeners(frameObject)
        frameObject.setFrameWidth(frameBorderWidth)
        frameObject.setTransformation(viewTransformation)
        frameObject.contentOptions = contentOptions
        frameObject.setMovable(movable)
        frameObject.previewMode = mode == StoryMode.Preview
        frameObject.updatePosition()
        val templateObject = TemplateObject(
            bitmap,
            viewSize,
            factor,
            context,
            ChildObjectPositionCalculator(frameObject),
            templateBackgroundColor,
            idFactory.getTemplateObjectId()
        )
        frameObject.addObject(templateObject)
        val frameOptions = options ?: defaultFrameOptions(width, height)
        val contentPlacement = centeredOptions(frameSize, Size(bitmap.width, bitmap.height))
        templateObject.applyOptions(contentPlacement)
        frameObject.setOptions(frameOptions)
        frameObject.applyOptions(frameOptions)
        frameObject.updatePosition()
        frameObject.setEditMode(editMode)
        frameObject.setVisible(true)
        frameObject.setAlpha(alpha)
        frameObject.deletable = deletable
        frameObject.setStoryMode(mode)
        imageControllersFactory?.createControllers(frameObject)?.let { frameObject.addControllers(it) }
        setDeleteActionListener(frameObject)
        setDoubleClickActionListener(frameObject)
        val index = objectsGroup.indexOfObject(id)
        if (index != -1) {
            objectsGroup.removeObjectAt(index)
            objectsGroup.addObject(index, frameObject)
        } else {
            objectsGroup.addObject(frameObject)
        }
        frameObject
    }

    /**
     * Returns null when the id does not name a FrameObject. The queued task throws if the frame
     * has no root media child or that child is not a TextObject.
     */
    fun editFrameById(id: String): CompleteResultListener? {
        val frameObject = allObjects.findById(id) as? FrameObject ?: return null
        return editFrame(frameObject).addCompleteCallback { }
    }

    /**
     * Re-renders the text bitmap from the TextObject's current text.
     */
    private fun editFrame(frameObject: FrameObject): CompleteResultListener = postResult {
        val textObject = frameObject.findById(idFactory.getRootMediaObjectId())!!
        (textObject as TextObject).redrawBitmap()
        frameObject
    }

    /**
     * Reads the old frame's settings on the calling thread, then adds a new image frame at the
     * same index. contentOptions is null, so content placement is recomputed from the
     * transformation. The frame bitmap is copied because the old frame, which owns the original,
     * is destroyed afterwards. Returns null when the id is not a FrameObject.
     */
    fun replaceBitmap(id: String, bitmap: Bitmap): CompleteResultListener? {
        val frameObject = allObjects.findById(id) as? FrameObject ?: return null
        val frameBitmap = frameObject.getBitmap()
        return addBitmap(
            bitmap,
            frameObject.getCurrentOptions(),
            frameObject.getSize(),
            null,
            frameObject.getTransformation(),
            frameObject.getFillColor(),
            frameObject.getFrameColor(),
            frameObject.getFrameWidth(),
            frameBitmap?.copy(frameBitmap.config ?: Bitmap.Config.ARGB_8888, false),
            frameObject.getEditMode(),
            frameObject.getId(),
            frameObject.isSelected(),
            allObjects.indexOfObject(id),
            frameObject.getAlpha(),
            frameObject.isMovable(),
            frameObject.deletable
        ).addCompleteCallback { created -> val newObject = created as FrameObject
            // Runs on the GL thread after the new frame has replaced the old one. State that
            // addBitmap does not take is copied here.
            newObject.startTime = frameObject.startTime
            newObject.endTime = frameObject.endTime
            newObject.setRotation(frameObject.getRotation())
            newObject.setAnimations(frameObject.getAnimations())
            newObject.previewMode = mode == StoryMode.Preview
            newObject.setLocked(frameObject.isLocked())
            newObject.setHidden(frameObject.isHidden())
            newObject.setStoryMode(frameObject.getStoryMode())
            newObject.setZIndex(frameObject.getZIndex())
            newObject.setAnimator(frameObject.getAnimator())
            newObject.setSource(frameObject.getSource())
            copySlot(frameObject, newObject)
            // The old frame was already removed from the group by removeObjectAt, so destroying it
            // only releases its own resources.
            frameObject.destroy()
        }
    }

    /**
     * Works like replaceBitmap and also carries over the tint and looping.
     */
    fun replaceGif(id: String, gif: GifImage): CompleteResultListener? {
        val frameObject = allObjects.findById(id) as? FrameObject ?: return null
        val frameBitmap = frameObject.getBitmap()
        return addGif(
            gif,
            frameObject.getCurrentOptions(),
            frameObject.getSize(),
            null,
            frameObject.getTransformation(),
            frameObject.getFillColor(),
            frameObject.getFrameColor(),
            frameObject.getFrameWidth(),
            frameBitmap?.copy(frameBitmap.config ?: Bitmap.Config.ARGB_8888, false),
            frameObject.getEditMode(),
            frameObject.getId(),
            frameObject.isSelected(),
            allObjects.indexOfObject(id),
            frameObject.getAlpha(),
            frameObject.getTint(),
            frameObject.isMovable(),
            frameObject.isLooping(),
            frameObject.deletable
        ).addCompleteCallback { created -> val newObject = created as FrameObject
            newObject.startTime = frameObject.startTime
            newObject.endTime = frameObject.endTime
            newObject.setAnimations(frameObject.getAnimations())
            newObject.previewMode = mode == StoryMode.Preview
            newObject.setRotation(frameObject.getRotation())
            newObject.setLocked(frameObject.isLocked())
            newObject.setHidden(frameObject.isHidden())
            newObject.setStoryMode(frameObject.getStoryMode())
            newObject.setZIndex(frameObject.getZIndex())
            newObject.setAnimator(frameObject.getAnimator())
            newObject.setSource(frameObject.getSource())
            copySlot(frameObject, newObject)
            frameObject.destroy()
        }
    }

    /**
     * The video track is checked on the calling thread before anything is queued. When there is
     * none, the extractor is released, the error is reported and null is returned.
     */
    fun replaceVideo(id: String, path: String): CompleteResultListener? {
        val frameObject = allObjects.findById(id) as? FrameObject ?: return null
        val extractorData = VideoObject.ExtractorData(path = path, context = context)
        if (!extractorData.hasVideoTrack()) {
            extractorData.release()
            errorListener?.onError(IllegalStateException("Invalid format. Unable to load media $id"))
            return null
        }
        val frameBitmap = frameObject.getBitmap()
        return addVideo(
            extractorData,
            frameObject.getCurrentOptions(),
            frameObject.getSize(),
            null,
            frameObject.getTransformation(),
            frameObject.getFillColor(),
            frameObject.getFrameColor(),
            frameObject.getFrameWidth(),
            frameBitmap?.copy(frameBitmap.config ?: Bitmap.Config.ARGB_8888, false),
            frameObject.getEditMode(),
            frameObject.getId(),
            frameObject.isSelected(),
            allObjects.indexOfObject(id),
            frameObject.getAlpha(),
            frameObject.getTint(),
            frameObject.isMovable(),
            deletable = frameObject.deletable
        ).addCompleteCallback { created -> val newObject = created as FrameObject
            newObject.startTime = frameObject.startTime
            newObject.endTime = frameObject.endTime
            newObject.setAnimations(frameObject.getAnimations())
            newObject.previewMode = mode == StoryMode.Preview
            newObject.setRotation(frameObject.getRotation())
            newObject.setLocked(frameObject.isLocked())
            newObject.setHidden(frameObject.isHidden())
            newObject.setStoryMode(frameObject.getStoryMode())
            newObject.setZIndex(frameObject.getZIndex())
            newObject.setAnimator(frameObject.getAnimator())
            newObject.setSource(frameObject.getSource())
            copySlot(frameObject, newObject)
            frameObject.destroy()
        }
    }

    /** A frame for one media object, of the given size and border. */
    private fun newFrame(frameSize: Size, viewSize: ViewSize, id: String, type: MediaType, borderColor: Int, bitmap: Bitmap?) =
        FrameObject(frameSize.width, frameSize.height, viewSize, factor, context, idFactory, id = id, type = type, frameColor = borderColor, bitmap = bitmap)

    /** Tells onActionWithObjectListener when the frame is selected, moved or scaled. */
    private fun setChangeListeners(frameObject: FrameObject) {
        // Only a gain of selection triggers SELECT; losing it reports nothing.
        frameObject.setOnFocusChangedListener { isObjectSelected ->
            if (isObjectSelected) {
                onActionWithObjectListener?.onAction(OnActionWithObjectListener.Action.SELECT, frameObject)
            }
        }
        frameObject.setMoveListener { onActionWithObjectListener?.onObjectUpdated(frameObject) }
        frameObject.setScaledListener { onActionWithObjectListener?.onObjectUpdated(frameObject) }
    }

    /**
     * The close controller exists only if the controllers factory created one; the safe casts make
     * this a no-op otherwise.
     */
    private fun setDeleteActionListener(frameObject: FrameObject) {
        val deleteControllerObject = frameObject.findById(idFactory.getCloseControllerId()) as ImageObject?
        val deleteListener = deleteControllerObject?.getTouchListener() as DeleteObjectListener?
        deleteListener?.addDeleteListener {
            onActionWithObjectListener?.onAction(OnActionWithObjectListener.Action.DELETE, frameObject)
        }
    }

    /**
     * What the user may put in the slot, and where its media is kept, stay with a slot whose
     * content is replaced.
     */
    private fun copySlot(from: FrameObject, to: FrameObject) {
        to.setStorageType(from.getStorageType())
        to.setPath(from.getPath())
        to.setBackupStorageType(from.getBackupStorageType())
        to.setEditable(from.isEditable())
        to.setAllowImage(from.acceptsImage())
        to.setAllowVideo(from.acceptsVideo())
        to.setAllowGif(from.acceptsGif())
        to.setRemoveBackground(from.isRemoveBackground())
    }

    /**
     * Every frame reports DOUBLE_CLICK to onActionWithObjectListener.
     */
    private fun setDoubleClickActionListener(frameObject: FrameObject) {
        frameObject.getDoubleTouchListener().addListener {
            onActionWithObjectListener?.onAction(OnActionWithObjectListener.Action.DOUBLE_CLICK, frameObject)
        }
    }

    // Places the content inside the frame according to the requested transformation.
    private fun calculateContentOptions(
        transformation: ObjectTransformation,
        options: ObjectOptions?,
        frameOptions: ObjectOptions,
        contentSize: Size,
        frameSize: Size
    ): ObjectOptions {
        // Explicit content options always win over the transformation.
        if (options != null) {
            return options
        }
        return when (transformation) {
            // Content stays at the frame's origin at scale 1.
            ObjectTransformation.NONE -> ObjectOptions(0, 0, 1f, 0f)
            // Scales content so it covers the frame and centres the overflow. For 1920×1080
            // content in a 1000×1000 frame, contentRatio 1.78 ≥ 1, so scale = 1000/1080 ≈ 0.926
            // and the x offset is (1000 − 1777.8)/2 ≈ −389. A negative offset crops both sides.
            ObjectTransformation.CENTER_CROP -> {
                if (contentSize == frameSize) {
                    fittedFrameOptions(width, height, frameOptions)
                }
                val contentWidth = contentSize.width.toFloat()
                val contentHeight = contentSize.height.toFloat()
                val frameWidth = frameSize.width.toFloat()
                val frameHeight = frameSize.height.toFloat()
                val contentRatio = contentWidth / contentHeight
                val frameRatio = frameWidth / frameHeight
                // A narrower content ratio is scaled to the frame width; otherwise it is scaled to
                // the frame height.
                val scale = if (contentRatio < frameRatio) frameWidth / contentWidth else frameHeight / contentHeight
                if (contentRatio < frameRatio) {
                    ObjectOptions(0, ((frameHeight - contentHeight * scale) / 2).roundToInt(), scale, 0f)
                } else {
                    ObjectOptions(((frameWidth - contentWidth * scale) / 2).roundToInt(), 0, scale, 0f)
                }
            }
            // Scales content so it fits inside the frame and centres the gap. For 1920×1080
            // content in a 1000×1000 frame, scale = 1000/1920 ≈ 0.521 and the y offset is (1000 −
            // 1000/1.78)/2 ≈ 219.
            ObjectTransformation.CENTER_FIT -> {
                if (contentSize == frameSize) {
                    fittedFrameOptions(width, height, frameOptions)
                }
                val contentWidth = contentSize.width.toFloat()
                val contentHeight = contentSize.height.toFloat()
                val contentRatio = contentWidth / contentHeight
                val frameWidth = frameSize.width.toFloat()
                val frameHeight = frameSize.height.toFloat()
                val frameRatio = frameWidth / frameHeight
                val scale = if (contentRatio < frameRatio) frameHeight / contentHeight else frameWidth / contentWidth
                if (contentRatio < frameRatio) {
                    ObjectOptions(((frameWidth - frameHeight * contentRatio) / 2).roundToInt(), 0, scale, 0f)
                } else {
                    ObjectOptions(0, ((frameHeight - frameWidth / contentRatio) / 2).roundToInt(), scale, 0f)
                }
            }
        }
    }

    /**
     * Always gives offset 0,0, scale 1 and rotation 0.
     */
    private fun defaultFrameOptions(width: Int, height: Int): ObjectOptions =
        ObjectOptions(0, 0, 1f, 0f)

    private fun fittedFrameOptions(width: Int, height: Int, options: ObjectOptions): ObjectOptions =
        ObjectOptions(0, 0, 1f, 0f)

    /**
     * Centres content at scale 1. A 300×200 template in a 500×500 frame gets offset 100,150;
     * content larger than the frame gets negative offsets.
     */
    private fun centeredOptions(frameSize: Size, contentSize: Size): ObjectOptions =
        ObjectOptions(
            ((frameSize.width - contentSize.width) / 2f).roundToInt(),
            ((frameSize.height - contentSize.height) / 2f).roundToInt(),
            1f,
            0f
        )

    /**
     * Applied to the tree directly on the calling thread.
     */
    fun setObjectDuration(id: String, durationInMillis: Int) {
        objectsGroup.setObjectDuration(id, durationInMillis)
    }

    /**
     * Blocks the calling thread while a silent video of the story is rendered to a temporary file.
     * On completion GifEncoding decodes that file at fps and hands each frame to the GIF encoder.
     * Finishing, or an error from either stage, closes the encoder and deletes the temporary file.
     * Duration and frame rate are chosen here the same way renderVideo chooses them.
     */
    @Throws(IOException::class)
    fun saveGif(
        file: File,
        listener: GifExportListener?
    ) {
        // Named with elapsedRealtimeNanos, so each export gets its own temporary file in filesDir.
        val tmpFile = File(
            context.filesDir,
            "${SystemClock.elapsedRealtimeNanos()}_video.mp4"
        )
        tmpFile.createNewFile()

        // The live objects are copied under saveLock so the list cannot change while the GL thread
        // is drawing.
        val allLiveMediaObjects = synchronized(saveLock) {
            objectsGroup.liveMediaObjects().toList()
        }
        // durationInMillis of 5000 gives 5,000,000 µs. Without it, the longest media duration is
        // used, or FALLBACK_DURATION when there are no live objects.
        val durationInMicroseconds = durationInMillis?.times(MICROSECONDS_IN_MILLISECOND)
            ?: allLiveMediaObjects.maxOfOrNull { liveMediaObject -> liveMediaObject.getFormat()?.duration ?: 0L }
            ?: FALLBACK_DURATION
        // Takes the frame rate of the live object with the highest one.
        val fps = frameRate
            ?: allLiveMediaObjects.maxByOrNull { liveMediaObject ->
                liveMediaObject.getFormat()?.frameRate ?: 0
            }?.getFormat()?.frameRate
            ?: FALLBACK_FPS
        // At 30 fps each GIF frame lasts 1000/30 ≈ 33.3 ms, which setDelay rounds to 33.
        val gifFrameLength = MILLISECONDS_IN_SECOND / fps
        val gifEncoder = AnimatedGifEncoder()

        gifEncoder.setRepeat(0)
        gifEncoder.start(file.outputStream())
        gifEncoder.setDelay(gifFrameLength.roundToInt())

        val extractor = object : GifEncodingListener {
            override fun onFrame(currentFrame: GifFrame) {
                // copyPixelsFromBuffer throws if the buffer holds fewer than width × height × 4
                // bytes for this ARGB_8888 bitmap.
                val frame = Bitmap.createBitmap(currentFrame.width, currentFrame.height, Bitmap.Config.ARGB_8888)
                frame.copyPixelsFromBuffer(currentFrame.buffer)
                gifEncoder.addFrame(frame)
            }

            override fun onFinished() {
                gifEncoder.finish()
                tmpFile.delete()
                listener?.onFinished()
            }

            override fun onProgress(progress: Float) {
                listener?.onProgress(progress)
            }

            override fun onError(e: Exception) {
                gifEncoder.finish()
                tmpFile.delete()
                listener?.onError(e)
            }
        }
        // The GIF length is the same microsecond duration the video render uses.
        val gifEncoding = GifEncoding(durationInMicroseconds, extractor)

        val videoListener = object : ObjectRenderer.Listener {
            override fun onProgress(progress: Float) {
                listener?.onFrameProgress(progress)
            }

            // A cancel request from the GIF listener also stops the video render.
            override fun isCanceled(): Boolean = listener?.isCanceled() ?: false

            // Decoding starts only after the temporary video is complete.
            override fun onComplete() {
                gifEncoding.setFrameRate(fps)
                gifEncoding.decodeFile(tmpFile.path)
            }

            override fun onError(e: Exception) {
                gifEncoder.finish()
                tmpFile.delete()
                listener?.onError(e)
            }
        }

        renderVideo(
            isImage = true,
            outputFile = tmpFile,
            forceDurationInMicroseconds = null,
            outputListener = videoListener
        )
    }

    /**
     * Renders a one-second silent video to a temporary file, takes a frame from it with
     * MediaMetadataRetriever and writes it as PNG. PNG is lossless, so the quality of 100 has no
     * effect. The temporary file is deleted on completion and on error.
     */
    fun saveImage(
        file: File,
        listener: ObjectRenderer.Listener?
    ) {
        val tmpFile = File(
            context.filesDir,
            "${SystemClock.elapsedRealtimeNanos()}_video.mp4"
        )
        tmpFile.createNewFile()

        val videoListener = object : ObjectRenderer.Listener {
            override fun onProgress(progress: Float) {
                listener?.onProgress(progress)
            }

            override fun isCanceled(): Boolean = listener?.isCanceled() ?: false

            override fun onComplete() {
                val retriever = MediaMetadataRetriever()
                // The retriever is released even if reading the frame throws. That exception then
                // leaves onComplete, and renderVideo's catch reports it.
                val frame = try {
                    retriever.setDataSource(tmpFile.absolutePath)
                    retriever.frameAtTime
                } finally {
                    retriever.release()
                }
                file.outputStream().use { stream ->
                    frame?.compress(Bitmap.CompressFormat.PNG, 100, stream)
                }
                tmpFile.delete()
                listener?.onComplete()
            }

            override fun onError(e: Exception) {
                tmpFile.delete()
                listener?.onError(e)
            }
        }

        renderVideo(
            isImage = true,
            outputFile = tmpFile,
            forceDurationInMicroseconds = IMAGE_DURATION,
            outputListener = videoListener
        )
    }

    /**
     * Writes straight to the target file, with audio tracks included.
     */
    fun saveVideo(
        file: File,
        listener: ObjectRenderer.Listener?
    ) {
        renderVideo(
            isImage = false,
            outputFile = file,
            forceDurationInMicroseconds = null,
            outputListener = listener,
        )
    }

    // Renders the current story state offscreen into outputFile; audio tracks are skipped for images.
    private fun renderVideo(
        isImage: Boolean,
        outputFile: File,
        forceDurationInMicroseconds: Long?,
        outputListener: ObjectRenderer.Listener?
    ) {
        // Runs entirely on the calling thread. The outer finally clears the saving flag even if
        // preparing the renderer throws.
        try {
            // The on-screen objects are paused and then stopped so nothing plays while the export
            // renders its own copy of the tree.
            pauseObjectsAndTimer()
            pauseAll()
            synchronized(saveLock) {
                saving = true
                System.gc()
            }

            val allLiveMediaObjects = objectsGroup.liveMediaObjects().toList()

            // saveImage forces 1,000,000 µs. Otherwise durationInMillis × 1000 applies, then the
            // longest media duration, then FALLBACK_DURATION.
            val durationInMicroseconds = forceDurationInMicroseconds
                ?: durationInMillis?.times(MICROSECONDS_IN_MILLISECOND)
                ?: allLiveMediaObjects.maxOfOrNull { liveMediaObject -> liveMediaObject.getFormat()?.duration ?: 0L }
                ?: FALLBACK_DURATION

            val fps = frameRate
                ?: allLiveMediaObjects.maxByOrNull { liveMediaObject ->
                    liveMediaObject.getFormat()?.frameRate ?: 0
                }?.getFormat()?.frameRate
                ?: FALLBACK_FPS

            val viewSize = ViewSize(this)
            // The output size is used if set, otherwise the view's current size.
            val containerSize = SpecificContainerSize(
                videoOutputSize?.width ?: width,
                videoOutputSize?.height ?: height
            )
            // The same clock goes to StateParser and ObjectRenderer, so parsed objects follow
            // render time. The aggregator likewise collects audio from the outputs the factory
            // creates.
            val clock = ObjectRenderer.ObjectRendererClock()
            val aggregator = VideoRendererAudioOutputAggregator()
            // With CurrentThreadExecutor, content reading for the export copy runs inline on this
            // thread.
            val stateParser = StateParser(
                context,
                viewSize,
                factor,
                idFactory,
                CurrentThreadExecutor(),
                clock,
                RendererAudioOutputFactory(aggregator, context)
            )
            val videoFormat = createVideoFormat(
                containerSize.width,
                containerSize.height,
                fps,
                bitrate
            )
            // Adds one audio format per live object that has audio, and gives each either the
            // story bitrate or its own default.
            val audioFormats = if (isImage) {
                emptyList()
            } else {
                allLiveMediaObjects.mapNotNull { liveMediaObject ->
                    liveMediaObject.getFormat()?.audioFormat
                }.onEach { audioFormat ->
                    audioFormat.setInteger(
                        MediaFormat.KEY_BIT_RATE,
                        bitrate ?: audioFormat.defaultAudioBitrate()
                    )
                }
            }
            val objectRenderer = ObjectRenderer(
                durationInMicroseconds,
                outputFile,
                videoFormat,
                audioFormats,
                outputListener,
                clock,
                aggregator
            )

            // The export works from a snapshot of the state and a freshly parsed tree, so the
            // on-screen objects are not drawn into the file.
            val storyState = state

            // A failure in prepare, parse or render is reported through onError. A failure in
            // release is reported too, so a listener can get onError after onComplete.
            try {
                objectRenderer.prepare()
                val rootObject = parseStory(stateParser, storyState)
                objectRenderer.render(rootObject)
                rootObject.destroy()
                outputListener?.onComplete()
            } catch (e: Exception) {
                e.printStackTrace()
                outputListener?.onError(e)
            } finally {
                try {
                    objectRenderer.release()
                } catch (e: Exception) {
                    e.printStackTrace()
                    outputListener?.onError(e)
                }
            }
        } finally {
            synchronized(saveLock) {
                saving = false
            }
        }
    }

    /**
     * Parses the root with no parent, builds its children recursively, switches off editing and
     * starts every top-level child before positions are updated.
     */
    @Throws(IOException::class)
    private fun parseStory(stateParser: StateParser, storyState: ObjectState): MediaObjectGroup {
        val rootObject = stateParser.parse(storyState, null) as MediaObjectGroup
        parseChildren(rootObject, storyState.children, stateParser)
        rootObject.setEditMode(ObjectEditMode.Nothing)
        for (child in rootObject.getObjects()) {
            child.play()
        }
        rootObject.updatePosition()
        return rootObject
    }

    @Throws(IOException::class)
    private fun parseChildren(group: MediaObjectGroup, states: List<ObjectState>, stateParser: StateParser) {
        // Builds depth-first in state order. A state the parser cannot handle throws
        // NullPointerException, which aborts the export through renderVideo's catch.
        for (childState in states) {
            val child = stateParser.parse(childState, group)
                ?: throw NullPointerException("Cannot parse state '$childState'")
            group.addObject(child)
            if (child is MediaObjectGroup) {
                parseChildren(child, childState.children, stateParser)
            }
        }
    }

    /**
     * Creates an AVC encoder only to read its capabilities, and releases it on both paths. If the
     * size is unsupported in both orientations, each side is rounded down to the encoder's
     * alignment; with a width alignment of 16, 1085 becomes 1072.
     */
    fun setOutputSizeForCodec(width: Int, height: Int) {
        val codec = MediaCodec.createEncoderByType("video/avc")
        val videoCapabilities = codec.codecInfo.getCapabilitiesForType("video/avc").videoCapabilities
        if (!videoCapabilities.isSizeSupported(width, height) && !videoCapabilities.isSizeSupported(height, width)) {
            val widthAlignedSize =
                width / videoCapabilities.widthAlignment * videoCapabilities.widthAlignment
            val heightAlignedSize =
                height / videoCapabilities.heightAlignment * videoCapabilities.heightAlignment

            videoOutputSize = Size(widthAlignedSize, heightAlignedSize)
            codec.release()
            return
        }
        codec.release()
        videoOutputSize = Size(width, height)
    }

    /**
     * Does nothing in Editing mode or without a duration. A new controller replaces any old one,
     * and it does not run until playAll starts it.
     */
    private fun startPreviewTimer() {
        if (mode == StoryMode.Editing) return
        val duration = durationInMillis ?: return
        playTimeController = PlayTimeController(
            SystemClockUs(),
            duration * MICROSECONDS_IN_MILLISECOND,
            { previewCompleteListener?.onPreviewComplete() }
        )
    }

    /**
     * Fits the output into the view. For output 1080×1920 in a 600×960 view, the view aspect 0.625
     * exceeds 0.5625, so factor = 960/1920 = 0.5. In a 540×960 view the aspects are equal, so
     * factor = 540/1080 = 0.5. The new factor reaches the tree through the GL queue.
     */
    private fun updateOutputScale() {
        val outputSize = videoOutputSize
        if (outputSize == null || (width == 0 && height == 0)) {
            factor = 1f
            return
        }

        val outputAspect = outputSize.width / outputSize.height.toFloat()
        val viewAspect = width / height.toFloat()
        factor = if (viewAspect > outputAspect) {
            height / outputSize.height.toFloat()
        } else {
            width / outputSize.width.toFloat()
        }

        postSynchronized {
            objectsGroup.updateZoom(factor)
        }
    }

    /**
     * Blending uses source alpha so transparent objects composite over what is behind them. Queued
     * changes run before the draw, so they show in this frame.
     */
    override fun onDrawFrame(gl: GL10?) {
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        drainPendingActions()
        synchronized(saveLock) {
            objectsGroup.updatePosition()
            objectsGroup.draw()

            if (mode == StoryMode.Preview && playTimeController?.isFinished() == true) {
                resetObjects()
            }
        }
    }

    /**
     * Shrinks one side to the output's aspect ratio. For output 1080×1920 and a measured size of
     * 600×960, 0.625 > 0.5625, so the width becomes round(960 × 0.5625) = 540.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val outputSize = videoOutputSize ?: return
        val measuredWidth = this.measuredWidth
        val measuredHeight = this.measuredHeight
        val ratio = outputSize.width / outputSize.height.toFloat()
        if (measuredWidth / measuredHeight.toFloat() > ratio) {
            setMeasuredDimension((measuredHeight * ratio).roundToInt(), measuredHeight)
        } else {
            setMeasuredDimension(measuredWidth, (measuredWidth / ratio).roundToInt())
        }
    }

    /**
     * The view size changes factor, so it is recomputed here.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateOutputScale()
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        GLES20.glViewport(0, 0, width, height)
        drainPendingActions()
    }

    /**
     * A new EGL context has no GL resources from the previous one, so the tree reloads them before
     * queued work runs.
     */
    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        objectsGroup.reloadGl()
        drainPendingActions()
    }

    /**
     * In Editing mode a consumed gesture wins and cancels any pending long click. Otherwise
     * ACTION_UP within 100 px of the down point gives a click under 300 ms and a long click at 300
     * ms or more. Other actions go to the superclass.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) return super.onTouchEvent(event)
        if (mode == StoryMode.Editing && objectsGesturesDetector.onTouchEvent(event)) {
            touchDownPoint = null
            removeCallbacks(longClickRunnable)
            return true
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchDownPoint = Point(event.x.roundToInt(), event.y.roundToInt())
                // The long click fires after 300 ms unless a gesture or ACTION_UP removes it
                // first.
                postDelayed(longClickRunnable, 300)
            }

            MotionEvent.ACTION_UP -> {
                // event.downTime is on the uptimeMillis clock, so the difference is the press
                // length in milliseconds.
                val elapsedTime = SystemClock.uptimeMillis() - event.downTime
                val touchDownPoint = touchDownPoint
                if (touchDownPoint != null &&
                    abs(touchDownPoint.x - event.x) < 100f &&
                    abs(touchDownPoint.y - event.y) < 100f
                ) {
                    removeCallbacks(longClickRunnable)
                    if (elapsedTime < 300) {
                        performClick()
                    } else {
                        performLongClick()
                    }
                }
            }

            else -> return super.onTouchEvent(event)
        }

        return true
    }

    // Queues work to run on the GL thread before the next frame.
    fun postSynchronized(r: Runnable): CompleteListener {
        // The returned listener is triggered on the GL thread right after r runs.
        val listener = SynchronizedCompleteListener()
        synchronized(queueLock) {
            pendingActions.add(Runnable {
                r.run()
                listener.runPendingActions()
            })
        }
        return listener
    }

    /**
     * Callbacks added to the returned listener get the created object on the GL thread. A null
     * result from r means they never run.
     */
    fun postResult(r: Callable<MediaObject?>): CompleteResultListener {
        val listener = SynchronizedResultCompleteListener()
        synchronized(queueLock) {
            pendingActions.add(Runnable {
                val result = r.call()
                if (result != null) {
                    listener.notifyComplete(result)
                }
            })
        }
        return listener
    }

    /**
     * Holds queueLock for the whole drain, so a thread that posts meanwhile waits until it
     * finishes.
     */
    private fun drainPendingActions() {
        synchronized(queueLock) {
            for (task in pendingActions) {
                task.run()
            }
            pendingActions.clear()
        }
    }

    companion object {
        /**
         * Is in microseconds: 1,000,000 µs is the one-second render used by saveImage.
         */
        private const val IMAGE_DURATION = 1000000L
        /**
         * Is 10,000,000 µs, or 10 s, used when no duration is known.
         */
        private const val FALLBACK_DURATION = 10_000_000L
        private const val FALLBACK_FPS = 30
        private const val MICROSECONDS_IN_MILLISECOND = 1000L
        private const val MILLISECONDS_IN_SECOND = 1000f

        /**
         * Throws IllegalStateException for any context that is not a ComponentActivity.
         */
        private fun requireLifecycle(context: Context): Lifecycle {
            val activity = context as? ComponentActivity ?: throw IllegalStateException(
                "${GlStoryView::class.java.simpleName} requires to be attached to ${ComponentActivity::class.java.name}, or created passing lifecycle to a constructor"
            )
            return activity.lifecycle
        }
    }
}
