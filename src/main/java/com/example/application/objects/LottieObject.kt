package com.example.application.objects

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PorterDuff
import android.media.MediaFormat
import com.example.application.ObjectOptions
import com.example.application.ObjectTransformation
import com.example.application.StorageType
import com.example.application.StoryMode
import com.example.application.media.image.BitmapDrawer
import com.example.application.media.lottie.LottieMovie
import com.example.application.media.text.Text
import com.example.application.objects.state.LottieState
import com.example.application.objects.state.ObjectState
import com.example.application.position.ContainerSize
import com.example.application.position.Point
import com.example.application.position.PositionCalculator
import com.example.application.position.getTranslateX
import com.example.application.position.getTranslateY
import com.example.application.position.listener.TouchEventListener
import com.example.application.position.listener.TwoPointerObjectEditor
import kotlin.math.roundToInt

/**
 * Places a Lottie animation in the scene. Each frame is drawn into an offscreen bitmap, and all
 * geometry (size, position, rotation, skew) goes through positionCalculator.
 */
class LottieObject(
    lottieMovie: LottieMovie,
    private val root: ContainerSize,
    override var scaleRatio: Float,
    context: Context,
    touchEventListener: TouchEventListener?,
    private val positionCalculator: PositionCalculator,
    private val objectId: String
) : LiveMediaObject, Object {

    /**
     * The setter forwards every change to the movie so playback follows the flag. The init block
     * pushes the starting value.
     */
    override var isLooping: Boolean = false
        set(value) {
            field = value
            movie.setLooping(value)
        }

    var changeListener: ((Boolean) -> Unit)? = null
        private set

    /**
     * `this` cannot be passed while the primary constructor's arguments are being evaluated. So
     * the editor is created first and bound here. The cast holds because this constructor always
     * passes a TwoPointerObjectEditor.
     */
    constructor(
        lottieMovie: LottieMovie, root: ContainerSize, scaleRatio: Float, context: Context,
        id: String, positionCalculator: PositionCalculator
    ) : this(
        lottieMovie,
        root,
        scaleRatio,
        context,
        TwoPointerObjectEditor(),
        positionCalculator,
        id
    ) {
        (touchListener as TwoPointerObjectEditor).setEditedObject(this)
    }

    /**
     * Initializers and init blocks run in declaration order. The drawer must exist before the
     * canvas, because the canvas wraps drawer.bitmap.
     */
    private var movie = lottieMovie
    private val drawer = BitmapDrawer(createBitmap(lottieMovie), context)
    private val canvas = Canvas(drawer.bitmap)

    /**
     * This only applies when both sides are zero, meaning no size was given. The calculator then
     * takes the movie's size. A size with just one side at zero is left unchanged.
     */
    init {
        if (positionCalculator.width == 0 && positionCalculator.height == 0) {
            positionCalculator.setHeight(lottieMovie.height)
            positionCalculator.setWidth(lottieMovie.width)
        }
        lottieMovie.setLooping(isLooping)
    }

    private var selected: Boolean = false
    override var locked: Boolean = false
    override var hidden = false

    override var text: Text? = null

    override var layer: Int = 0

    override var backgroundColor: Int? = null

    private var options: ObjectOptions? = null

    override var focused: Boolean = false
        set(value) {
            field = value
            changeListener?.invoke(value)
        }
    override var pinned: Boolean = false

    override var dragging: Boolean = false

    override var interactive: Boolean = true

    private var storyMode: StoryMode = StoryMode.defaultMode

    override var editable: Boolean = true

    override var persistent: Boolean = true

    override var touchEnabled: Boolean = true

    override var label: String = ""

    override var sourcePath: String = ""

    override var storageType: StorageType = StorageType.defaultType

    override var sourceStorage: StorageType = StorageType.defaultType

    override var scaleFactor: Float = 1f

    /**
     * These equal the unscaled size. scaleFactor is applied only when render() draws.
     */
    override val scaledWidth: Int
        get() = width

    override val scaledHeight: Int
        get() = height

    private var baseScale: Float = 1f

    override var transformation: ObjectTransformation = ObjectTransformation.NONE

    override val touchListener: TouchEventListener? = touchEventListener

    /**
     * The bitmap follows the drawable's intrinsic size, not the on-screen size.
     * Bitmap.createBitmap throws if either side is zero or negative.
     */
    private fun createBitmap(movie: LottieMovie): Bitmap {
        return Bitmap.createBitmap(movie.drawable.intrinsicWidth,
            movie.drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
    }

    override fun setMirrored(mirrored: Boolean) = positionCalculator.setMirrored(mirrored)

    override fun setOnUpdated(onUpdated: (Matrix) -> Unit) = positionCalculator.setOnUpdated(onUpdated)

    override var rotation: Float
        get() = positionCalculator.rotation
        set(value) {
            positionCalculator.rotation = value
        }

    override fun setOptions(options: ObjectOptions) = positionCalculator.setOptions(options)

    override val layerRotation: Int
        get() = positionCalculator.layerRotation

    override val matrix: Matrix
        get() = positionCalculator.matrix

    override fun translate(x: Float, y: Float) = positionCalculator.translate(x, y)

    override fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    override fun setOpacity(opacity: Float) {

    }

    override val center: Point
        get() = positionCalculator.center

    override fun getCenterX(): Float = inverseMatrix.getTranslateY()

    override fun recalculate() = positionCalculator.recalculate()

    override fun getCenterY(): Float = inverseMatrix.getTranslateX()

    /**
     * rewind() and reset() both stop the movie.
     */
    override fun rewind() {
        movie.stop()
    }

    override val skewX: Float
        get() = positionCalculator.skewX

    override fun setObjectOptions(options: ObjectOptions?) {
        this.options = options
    }

    override val skewY: Float
        get() = positionCalculator.skewY

    override val inverseMatrix: Matrix
        get() = positionCalculator.inverseMatrix

    fun getBaseScale(): Float = baseScale

    override fun setAnimations(animations: List<*>) {
    }

    override fun setOnChanged(onChanged: (Float) -> Unit) = positionCalculator.setOnChanged(onChanged)

    override fun setCornerRadius(cornerRadius: Float) {

    }

    override fun setPosition(x: Float, y: Float) = positionCalculator.setPosition(x, y)

    override fun setOnRedraw(onRedraw: () -> Unit) = positionCalculator.setOnRedraw(onRedraw)

    override fun setOnResized(onResized: (Int, Int) -> Unit) = positionCalculator.setOnResized(onResized)

    override fun setOnPositioned(onPositioned: (Point) -> Unit) = positionCalculator.setOnPositioned(onPositioned)

    override val pivot: Point
        get() = positionCalculator.pivot

    override val containerSize: ContainerSize
        get() = positionCalculator.containerSize

    override val topLeft: Point
        get() = positionCalculator.topLeft

    override val height: Int
        get() = positionCalculator.height

    override fun getId(): String = objectId

    /**
     * The position is stored relative to root so it can be rebuilt against the same container.
     */
    override fun getState(): ObjectState {
        return LottieState(
            this,
            movie.getState(),
            positionCalculator.createState(root),
            isLooping
        )
    }

    override val scale: Float
        get() = positionCalculator.scale

    override fun getType(): MediaType {
        return MediaType.Lottie
    }

    override val width: Int
        get() = positionCalculator.width

    /**
     * The frame rate is fixed at 30. There is an empty video format and no audio format.
     */
    override val format: ObjectFormat = ObjectFormat(lottieMovie.duration, 30, MediaFormat(), null)
    override val movieId = lottieMovie.duration

    override val radius: Int
        get() = positionCalculator.radius

    override val position: Point
        get() = positionCalculator.position
    override fun destroy() {
        drawer.release()
    }

    override fun pause() {
        movie.pause()
    }

    override fun play() {
        movie.play()
    }

    override fun reset() {
        movie.stop()
    }

    override fun setOnTransformed(onTransformed: (Float, Float) -> Unit) =
        positionCalculator.setOnTransformed(onTransformed)

    // Draws the current animation frame into the bitmap and renders it sized to the root container.
    override fun render(): Boolean {
        // The bitmap is reused between frames. Without this clear, transparent areas of the new
        // frame would still show the previous frame's pixels.
        canvas.drawColor(android.graphics.Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        movie.draw(canvas)

        // This must follow movie.draw so the reload picks up this frame's pixels.
        drawer.reloadTexture()
        // For example, a 1080x1920 root with scaleRatio 2 gives 540x960. scaleRatio must not be
        // zero.
        val bitmapWidth = (root.width / scaleRatio).roundToInt()
        val bitmapHeight = (root.height / scaleRatio).roundToInt()
        return drawer.draw(
            bitmapWidth, bitmapHeight, radius, layerRotation,
            rotation, skewY, skewX, getBaseScale() * scaleFactor, backgroundColor
        )
    }

    // Touch editing is only enabled for modes that allow changing the content.
    private fun canEdit(mode: ObjectEditMode): Boolean {
        // OnlyFrame, JustSelect and Nothing all disable touch editing.
        return mode == ObjectEditMode.Everything || mode == ObjectEditMode.OnlyContent
    }

    /**
     * The touch listener is updated on every assignment. Until the first assignment, the listener
     * keeps whatever enabled state it already had.
     */
    override var editMode: ObjectEditMode = ObjectEditMode.defaultMode
        set(value) {
            field = value
            touchListener?.setEnabled(canEdit(editMode))
        }

    override fun setStoryMode(storyMode: StoryMode) {
        this.storyMode = storyMode
    }

    override fun setPadding(padding: Int) {

    }

    override fun setShadow(shadow: Float) {
    }

    override fun setBaseScale(baseScale: Float) {
        this.baseScale = baseScale
    }

    override fun setLoopCount(count: Int) {

    }

    override fun release() {
        drawer.initGl()
    }

}
