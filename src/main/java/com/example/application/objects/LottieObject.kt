/*
 * Wraps a LottieMovie as a placed, drawable media object. Each frame, the movie renders into a
 * private bitmap, BitmapDrawer uploads that bitmap, and it is drawn at the root container size
 * divided by the zoom ratio. Geometry goes to the shared PositionCalculator: size, rotation,
 * pivots, corners, matrices and listeners. Playback calls go to the movie. The secondary
 * constructor supplies a TwoPointerObjectEditor bound to this object as the touch listener, and
 * changing the edit mode turns that listener on or off. Looping and edit mode use custom setters
 * so that every change reaches the movie or the listener.
 */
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
import com.example.application.objects.animation.Animation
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
 * scaleRatio is the divisor applied to the root size in draw, and updateZoom can replace it later.
 */
class LottieObject(
    lottieMovie: LottieMovie,
    private val root: ContainerSize,
    private var scaleRatio: Float,
    context: Context,
    touchEventListener: TouchEventListener?,
    private val positionCalculator: PositionCalculator,
    private val objectId: String
) : LiveMediaObject, Object {

    /**
     * The JvmName keeps this private setter from clashing on the JVM with the setLooping override.
     * Each assignment made through it is forwarded to the movie.
     */
    @set:JvmName("changeLooping")
    private var isLooping: Boolean = false
        set(value) {
            field = value
            movie.setLooping(value)
        }

    /**
     * The focused setter calls this with the new value. Its setter is private, so only this class
     * can install it.
     */
    var changeListener: ((Boolean) -> Unit)? = null
        private set

    /**
     * Supplies a TwoPointerObjectEditor as the touch listener. Once all properties are
     * initialized, the body points the editor at this instance so its gestures edit this object.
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

    private var movie = lottieMovie
    private val drawer = BitmapDrawer(createBitmap(lottieMovie), context)
    /**
     * This canvas draws straight into the drawer's bitmap, so movie.draw in draw fills the
     * drawer's texture source.
     */
    private val canvas = Canvas(drawer.bitmap)

    init {
        // A calculator that has neither width nor height takes the movie's size. If either is
        // already non-zero, both are kept as they are.
        if (positionCalculator.width == 0 && positionCalculator.height == 0) {
            positionCalculator.height = lottieMovie.height
            positionCalculator.width = lottieMovie.width
        }
        // The isLooping initializer writes the field without running its setter, so the initial
        // false is pushed to the movie here.
        lottieMovie.setLooping(isLooping)
    }

    private var selected: Boolean = false
    private var locked: Boolean = false
    private var hidden = false

    private var text: Text? = null

    var layer: Int = 0

    private var backgroundColor: Int? = null

    private var options: ObjectOptions? = null

    var focused: Boolean = false
        set(value) {
            field = value
            changeListener?.invoke(value)
        }
    var pinned: Boolean = false

    var dragging: Boolean = false

    var interactive: Boolean = true

    private var storyMode: StoryMode = StoryMode.defaultMode

    private var editable: Boolean = true

    var persistent: Boolean = true

    var touchEnabled: Boolean = true

    private var label: String = ""

    private var sourcePath: String = ""

    private var storageType: StorageType = StorageType.defaultType

    private var sourceStorage: StorageType = StorageType.defaultType

    /**
     * Multiplied with baseScale in draw to form the scale value handed to the drawer, and setAlpha
     * sets it.
     */
    var scaleFactor: Float = 1f

    override fun getObjectWidth(): Int =
        positionCalculator.boundWidth

    override fun getObjectHeight(): Int =
        positionCalculator.boundHeight

    private var baseScale: Float = 1f

    private var transformation: ObjectTransformation = ObjectTransformation.NONE

    private val touchListener: TouchEventListener? = touchEventListener

    private fun createBitmap(movie: LottieMovie): Bitmap {
        // The bitmap matches the drawable's intrinsic size, and ARGB_8888 keeps transparency.
        // Bitmap.createBitmap throws if either size is zero or negative.
        return Bitmap.createBitmap(movie.drawable.intrinsicWidth,
            movie.drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
    }

    /**
     * Only flags the calculator. The new geometry is computed when updatePosition calls
     * updateIfDirty.
     */
    override fun setDirty(mirrored: Boolean) { positionCalculator.isDirty = mirrored }

    override fun addRotationListener(onUpdated: (Float) -> Unit) = positionCalculator.addRotationListener(onUpdated)

    override fun getRotation(): Float =
        positionCalculator.rotation
    override fun setRotation(value: Float) {
            // The calculator rotates only relatively, so the difference is applied: going from 30
            // to 90 degrees calls rotateBy(60).
            positionCalculator.rotateBy(value - positionCalculator.rotation)
        }

    override fun applyOptions(options: ObjectOptions) = positionCalculator.applyOptions(options)

    override fun getBoundHeight(): Int =
        positionCalculator.boundHeight

    override fun getPositionMatrix(): Matrix =
        positionCalculator.matrix

    override fun translate(x: Float, y: Float) = positionCalculator.translateBy(x, y)

    override fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    /**
     * Stored in baseScale, which draw multiplies by scaleFactor before passing it to the drawer.
     */
    override fun setOpacity(opacity: Float) {
        baseScale = opacity
    }

    override fun getTopRight(): Point =
        positionCalculator.topRight

    /**
     * Works on a copy of the position matrix so the calculator's matrix stays unchanged. It adds
     * the rotation about the pivot, then reads the X translation.
     */
    override fun getTranslateXValue(): Float = Matrix(getPositionMatrix()).apply { postRotate(getRotation(), getPivotX(), getPivotY()) }.getTranslateX()

    override fun updatePosition() = positionCalculator.updateIfDirty()

    /**
     * The same steps as getTranslateXValue, reading the Y translation instead.
     */
    override fun getTranslateYValue(): Float = Matrix(getPositionMatrix()).apply { postRotate(getRotation(), getPivotX(), getPivotY()) }.getTranslateY()

    override fun stop() {
        movie.stop2()
    }

    override fun getPivotY(): Float =
        positionCalculator.pivotY

    override fun setOptions(options: ObjectOptions?) {
        this.options = options
    }

    override fun getPivotX(): Float =
        positionCalculator.pivotX

    override fun getMatrix(): Matrix =
        positionCalculator.baseMatrix

    fun getBaseScale(): Float = baseScale

    override fun setAnimations(animations: List<Animation>) {
    }

    override fun addExtraRotationListener(onChanged: (Float) -> Unit) = positionCalculator.addExtraRotationListener(onChanged)

    fun setCornerRadius(cornerRadius: Float) {

    }

    override fun postScale(x: Float, y: Float) = positionCalculator.scaleBy(x, y)

    override fun addResetListener(onRedraw: () -> Unit) = positionCalculator.addResetListener(onRedraw)

    override fun addScaleListener(onResized: (Float, Float) -> Unit) = positionCalculator.addScaleListener(onResized)

    override fun addOptionsListener(onPositioned: (ObjectOptions) -> Unit) = positionCalculator.addOptionsListener(onPositioned)

    override fun getBottomRight(): Point =
        positionCalculator.bottomRight

    override fun getContainer(): ContainerSize =
        positionCalculator.rootSize

    override fun getTopLeft(): Point =
        positionCalculator.topLeft

    override fun getHeight(): Int =
        positionCalculator.height

    override fun getId(): String = objectId

    /**
     * The snapshot combines the movie's own state, the calculator's geometry relative to root and
     * the current looping flag.
     */
    override fun getState(): ObjectState {
        return LottieState(
            this,
            movie.state,
            positionCalculator.createState(root),
            isLooping
        )
    }

    override fun getScale(): Float =
        positionCalculator.scale

    override fun getType(): MediaType {
        return MediaType.Lottie
    }

    override fun getWidth(): Int =
        positionCalculator.width

    /**
     * Built once from the constructor's movie: its duration times 1000, a frame rate of 30, an
     * empty MediaFormat and no audio format.
     */
    private val format: ObjectFormat = ObjectFormat(lottieMovie.duration * 1000, 30, MediaFormat(), null)
    val movieId = lottieMovie.duration

    override fun getBoundWidth(): Int =
        positionCalculator.boundWidth

    override fun getBottomLeft(): Point =
        positionCalculator.bottomLeft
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
        movie.stop2()
    }

    override fun addTranslateListener(onTransformed: (Float, Float) -> Unit) =
        positionCalculator.addTranslateListener(onTransformed)

    // Draws the current animation frame into the bitmap and renders it sized to the root container.
    override fun draw(): Boolean {
        // CLEAR mode wipes the previous frame to fully transparent pixels. Drawing TRANSPARENT in
        // the default blend mode would leave the old frame visible under the new one.
        canvas.drawColor(android.graphics.Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        movie.draw(canvas)

        // The bitmap was changed on the CPU side, so the drawer reloads its texture before
        // drawing.
        drawer.reloadTexture()
        // A 1080 by 1920 root at scaleRatio 2 gives a target of 540 by 960.
        val bitmapWidth = (root.width / scaleRatio).roundToInt()
        val bitmapHeight = (root.height / scaleRatio).roundToInt()
        return drawer.draw(
            bitmapWidth, bitmapHeight, getBoundWidth(), getBoundHeight(),
            getRotation(), getPivotX(), getPivotY(), getBaseScale() * scaleFactor, backgroundColor
        )
    }

    // Touch editing is only enabled for modes that allow changing the content.
    private fun canEdit(mode: ObjectEditMode): Boolean {
        return mode == ObjectEditMode.Everything || mode == ObjectEditMode.OnlyContent
    }

    /**
     * JvmName avoids a JVM clash with the setEditMode override. Every mode assigned through the
     * setter enables the listener only when canEdit allows it, so JustSelect disables it. The
     * default initializer bypasses the setter, so the listener is not touched at construction.
     */
    @set:JvmName("changeEditMode")
    private var editMode: ObjectEditMode = ObjectEditMode.defaultMode
        set(value) {
            field = value
            touchListener?.setEnabled(canEdit(editMode))
        }

    override fun setStoryMode(storyMode: StoryMode) {
        this.storyMode = storyMode
    }

    fun setPadding(padding: Int) {

    }

    fun setShadow(shadow: Float) {
    }

    fun setBaseScale(baseScale: Float) {
        this.baseScale = baseScale
    }

    fun setLoopCount(count: Int) {

    }

    override fun reloadGl() {
        drawer.initGl()
    }

    override fun getOpacity(): Float = baseScale

    override fun setAlpha(alpha: Float) {
        scaleFactor = alpha
    }

    /**
     * Returns the same scaleRatio that draw divides the root size by.
     */
    override fun getZoom(): Float = scaleRatio

    override fun updateZoom(zoom: Float) {
        scaleRatio = zoom
    }

    override fun postRotate(angle: Float) = positionCalculator.rotateBy(angle)

    override fun setAnimationRotation(rotation: Float) = positionCalculator.setExtraRotation(rotation)

    override fun getFormat(): ObjectFormat = format

    override fun getDuration(): Long = movie.duration

    override fun getTouchListener(): TouchEventListener? = touchListener

    override fun isSelected(): Boolean = selected

    override fun setActive(active: Boolean) {}

    override fun getEditMode(): ObjectEditMode = editMode

    override fun setEditMode(mode: ObjectEditMode) {
        editMode = mode
    }

    override fun getTransformation(): ObjectTransformation = transformation

    override fun setTransformation(transformation: ObjectTransformation) {
        this.transformation = transformation
    }

    override fun getText(): Text? = text

    override fun setText(text: Text?) {
        this.text = text
    }

    override fun isLooping(): Boolean = isLooping

    /**
     * Goes through the property setter, so the movie's looping changes as well.
     */
    override fun setLooping(looping: Boolean) {
        isLooping = looping
    }

    override fun getTint(): Int? = backgroundColor

    override fun setTint(color: Int?) {
        backgroundColor = color
    }

    override fun isLocked(): Boolean = locked

    override fun setLocked(locked: Boolean) {
        this.locked = locked
    }

    override fun isHidden(): Boolean = hidden

    override fun setHidden(hidden: Boolean) {
        this.hidden = hidden
    }

    override fun isEditable(): Boolean = editable

    override fun setEditable(editable: Boolean) {
        this.editable = editable
    }

    override fun getSource(): String = sourcePath

    override fun setSource(tag: String) {
        sourcePath = tag
    }

    override fun getStorageType(): StorageType = storageType

    override fun setStorageType(storageType: StorageType) {
        this.storageType = storageType
    }

    override fun getPath(): String = label

    override fun setPath(path: String) {
        label = path
    }

    override fun getBackupStorageType(): StorageType = sourceStorage

    override fun setBackupStorageType(storageType: StorageType) {
        sourceStorage = storageType
    }
}
