/*
 * Rasterizes a Text model into an ARGB_8888 bitmap sized by the calculator's width and height, and
 * draws it through a BitmapDrawer using the calculator's bounds, rotation and pivot. Changing the
 * text or a scale callback from the calculator sets needsRedraw, and the next draw() rebuilds the
 * bitmap before drawing. Nearly all geometry queries and edits (translate, scale, rotate, corners,
 * matrices, listeners) go straight to the shared calculator, so the calculator holds the object's
 * transform. Everything else (storage types, flags, opacity, tint) is plain state kept here,
 * except the edit mode, whose setter also turns the touch listener on or off.
 */
package com.example.application.objects

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import com.example.application.ObjectOptions
import com.example.application.ObjectTransformation
import com.example.application.StorageType
import com.example.application.StoryMode
import com.example.application.media.image.BitmapDrawer
import com.example.application.media.text.GenerateText
import com.example.application.media.text.Text
import com.example.application.objects.animation.Animation
import com.example.application.objects.state.ObjectState
import com.example.application.objects.state.TextState
import com.example.application.position.ContainerSize
import com.example.application.position.Point
import com.example.application.position.TextObjectPositionCalculator
import com.example.application.position.getScaleX
import com.example.application.position.getTranslateX
import com.example.application.position.getTranslateY
import com.example.application.position.listener.TouchEventListener
import com.example.application.position.listener.TwoPointerObjectEditor
import kotlin.math.roundToInt

// A MediaObject that renders a Text into a bitmap positioned by a TextObjectPositionCalculator.
// The bitmap is recreated when the calculator reports a change.

class TextObject(
    /* text */ text: Text?,
    /* container size */ private val root: ContainerSize,
    /* scale factor */ scaleFactor: Float,
    // Android context used by GenerateText and the bitmap drawer
    private val context: Context,
    // Transform calculator for this object (position/rotation/scale)
    private val calculator: TextObjectPositionCalculator,
    // Identifier of this object
    id: String,
    // Touch controller; only active when touch is allowed for the current edit mode
    private var touchListener: TouchEventListener? = null
) : MediaObject, Object {

    /**
     * Kept apart from the constructor parameter so getId returns the value fixed at construction.
     */
    private val objectId: String = id
    var zOrder: Int = 0
    var index: Int? = null
    private var transformation: ObjectTransformation = ObjectTransformation.NONE
    private var storageType: StorageType = StorageType.defaultType
    private var options: ObjectOptions? = null
    private var source: String = ""
    /**
     * Gives the custom setter its own JVM name, so it does not clash with the overridden
     * setEditMode(ObjectEditMode) method, which goes through this setter.
     */
    @set:JvmName("changeEditMode")
    private var editMode: ObjectEditMode = ObjectEditMode.defaultMode
        set(value) {
            field = value
            // Touch is enabled only for the Everything and OnlyContent modes; any other mode
            // disables the listener, if there is one.
            touchListener?.setEnabled(allowsTouch(field))
        }
    var initialized: Boolean = true
    private var active: Boolean = true
    var ready: Boolean = true
    private var storyMode: StoryMode = StoryMode.defaultMode
    var contentVisible: Boolean = true
    private var opacity: Float = 1f
    private var backupStorageType: StorageType = StorageType.defaultType
    var pixelScale: Float = 1f
    private var label: String = ""
    private var editable: Boolean = false
    private var selected: Boolean = false
    var updateCallback: ((Boolean) -> Unit)? = null
    /**
     * Every assignment, even one that repeats the current value, passes the new value to
     * updateCallback.
     */
    var visible: Boolean = false
        set(visible) {
            field = visible
            updateCallback?.invoke(visible)
        }
    private var locked: Boolean = false
    var highlighted: Boolean = false
    var modified: Boolean = false
    private var interactive = false

    /**
     * Divides the root size in draw() to give the viewport, so root width 1080 at factor 2.0
     * becomes 540; updateZoom replaces it and getZoom returns it.
     */
    var scaleFactor: Float = scaleFactor
        set(factor) {
            field = factor
        }

    // Drawer for the bitmap containing the rasterized text
    private var drawer: BitmapDrawer? = null
        set(drawer) {
            field = drawer
        }

    // Draws a Text model onto a canvas
    private val textGenerator: GenerateText = GenerateText(context)

    /**
     * Set by setText and by the calculator's scale callback, and cleared once the bitmap has been
     * rebuilt, so repeated changes between frames cost only one rebuild.
     */
    private var needsRedraw: Boolean = false

    // Text model used to render
    private var text: Text? = text
    private val type: MediaType = MediaType.Text

    /**
     * Runs before the secondary constructor's body, so the touch listener is enabled for the
     * default mode before it is bound to this object.
     */
    init {
        touchListener?.setEnabled(allowsTouch(editMode))
        // The calculator is brought up to date first, because redrawBitmap sizes the bitmap from
        // its width and height.
        calculator.updateIfDirty()
        redrawBitmap()
        // The angle and spread values are passed along but ignored; any scale change only
        // schedules a rebuild of the bitmap.
        calculator.addScaleListener { angle, spread -> onPositionChanged(this, angle, spread) }
    }

    // Uses a TwoPointerObjectEditor as touch listener and binds it to this object
    constructor(
        /* text */ text: Text,
        /* container size */ root: ContainerSize,
        /* scale factor */ scaleFactor: Float,
        context: Context,
        calculator: TextObjectPositionCalculator,
        id: String
    ) : this(
        text,
        root,
        scaleFactor,
        context,
        calculator,
        id,
        TwoPointerObjectEditor()
    ) {
        (touchListener as TwoPointerObjectEditor).setEditedObject(this)
    }


    val timestamp: Long = 0L

    override fun getId(): String {
        return objectId
    }

    /**
     * Recreates the bitmap and its drawer. The matrix data of the previous
     * drawer is applied to the new one, then the text is drawn into the
     * new bitmap.
     */
    fun redrawBitmap() {
        // Snapshot current matrix so we can re-apply it to the new drawer.
        val savedMatrix = drawer?.getMatrixData
        // Release the old drawer.
        drawer?.recycle()
        // The old drawer's matrix was read before this release, because the new drawer takes over
        // that matrix.
        drawer?.release()
        // Allocate a fresh bitmap sized to the calculator's width and height.
        val bm = Bitmap.createBitmap(calculator.width, calculator.height, Bitmap.Config.ARGB_8888)
        // The canvas writes into the same bitmap the new drawer wraps, so text drawn here is what
        // the drawer shows after reloading its texture.
        val canvas = Canvas(bm)
        val newDrawer = BitmapDrawer(bm, context)
        // Assigned before the text is drawn so that reloadTexture below acts on the new drawer and
        // not the released one.
        drawer = newDrawer
        // Re-apply the saved matrix data if there was any.
        savedMatrix?.let { newDrawer.setMatrixData(it) }

        // Draw the text into the canvas, then reload the drawer's texture.
        text?.let { t ->
            textGenerator.drawText(canvas, t, calculator.width, calculator.height)
            // With a null text this step is skipped, the drawer still holds the new bitmap, and no
            // text is drawn into it.
            drawer?.reloadTexture()
        }
    }

    /** Draws the object using the calculator's transform and size. Returns false if there is no drawer. */
    override fun draw(): Boolean {
        // The deferred rebuild happens here, on the drawing path, so setText and scale changes
        // take effect on the next frame.
        if (needsRedraw) {
            this.redrawBitmap()
            needsRedraw = false
        }
        // The final alpha is opacity times pixelScale, e.g. 0.5 × 0.8 = 0.4; the result is false
        // only when no drawer exists.
        return drawer?.draw(
            ((root.width / scaleFactor).roundToInt()),
            (root.height / scaleFactor).roundToInt(),
            getBoundWidth(),
            getBoundHeight(),
            getRotation(),
            getPivotX(),
            getPivotY(),
            opacity * pixelScale
        ) ?: false
    }

    /**
     * This only flags the calculator; the new position is computed when updatePosition calls
     * updateIfDirty.
     */
    override fun setDirty(enabled: Boolean) {
        calculator.isDirty = enabled
    }

    override fun addRotationListener(listener: (Float) -> Unit) {
        calculator.addRotationListener(listener)
    }

    override fun getRotation(): Float =
        calculator.rotation
    /**
     * Rotates by a relative amount, unlike setRotation below, which takes an absolute angle.
     */
    override fun postRotate(value: Float) { calculator.rotateBy(value) }

    /**
     * The bound height given to the drawer in draw(), which is not the same value as getHeight,
     * the bitmap height.
     */
    override fun getBoundHeight(): Int {
        return calculator.boundHeight
    }

    override fun getMatrix(): Matrix {
        return calculator.baseMatrix
    }

    override fun postScale(dx: Float, dy: Float) {
        calculator.scaleBy(dx,dy)
    }

    fun setInteractive(flag: Boolean) {
        interactive = flag
    }

    fun setSpacing(spacing: Float) {

    }

    override fun getTopRight(): Point {
        return calculator.topRight
    }

    override fun addOptionsListener(listener: (ObjectOptions) -> Unit) {
        calculator.addOptionsListener(listener)
    }

    override fun addExtraRotationListener(listener: (Float) -> Unit) {
        calculator.addExtraRotationListener(listener)
    }

    override fun updatePosition() {
        calculator.updateIfDirty()
    }

    fun release() {
    }

    /**
     * Reads the X scale of the calculator's position matrix, so it reflects scaling applied
     * through postScale and scale listeners.
     */
    fun getDisplayScale(): Float {
        return getPositionMatrix().getScaleX()
    }

    override fun getPivotX(): Float {
        return calculator.pivotX
    }

    /**
     * The options are only stored; applyOptions is the call that hands options to the calculator.
     */
    override fun setOptions(options: ObjectOptions?) {
        this.options = options
    }

    /**
     * Captures the current text together with the calculator's state measured against the root
     * container.
     */
    override fun getState(): ObjectState =
        TextState(this,text, calculator.createState(root) )

    override fun getPivotY(): Float {
        return calculator.pivotY
    }

    override fun getPositionMatrix(): Matrix {
        return calculator.matrix
    }

    /** For text, the current viewport width equals the bound width computed by the calculator. */
    override fun getBoundWidth(): Int =
        calculator.boundWidth

    override fun updateZoom(newScaleFactor: Float) {
        this.scaleFactor = newScaleFactor
    }

    override fun setAnimations(list: List<Animation>) {
    }

    fun setBlur(value: Float) {
    }

    override fun addResetListener(listener: () -> Unit) {
        calculator.addResetListener(listener)
    }

    override fun translate(dx: Float, dy: Float) {
        calculator.translateBy(dx, dy)
    }

    /**
     * The drawer is recycled and released but not set to null; clearing touchListener makes
     * getTouchListener return null and later edit-mode changes skip the touch listener.
     */
    override fun destroy() {
        drawer?.recycle()
        drawer?.release()
        touchListener = null
    }

    override fun pause() {
    }

    override fun play() {
    }

    override fun reset() {
    }

     override fun getWidth(): Int {
        return calculator.width
    }

    fun setBorderWidth(borderWidth: Float) {
    }

    /**
     * Delegates GL setup to the drawer; it does nothing when no drawer exists.
     */
    override fun reloadGl() {
        drawer?.initGl()
    }

    override fun getBottomRight(): Point {
        return calculator.bottomRight
    }

    override fun getContainer(): ContainerSize {
        return calculator.rootSize
    }

    fun setMarginTop(margin: Int) {
    }

    override fun addTranslateListener(resetListener: (Float, Float) -> Unit) {
        calculator.addTranslateListener(resetListener)
    }

    override fun addScaleListener(listener: (Float, Float) -> Unit) {
        calculator.addScaleListener(listener)
    }

    override fun getTopLeft(): Point {
        return calculator.topLeft
    }

    /**
     * The callback receives the instance explicitly and can reach its private state because it is
     * declared inside the class.
     */
    companion object {
        // Marks the bitmap for redraw; while editing with hidden content it is redrawn right away.
        private fun onPositionChanged(
            textObject: TextObject,
            angle: Float,
            spread: Float
        ) {
            textObject.needsRedraw = true
            if (!textObject.contentVisible && textObject.storyMode == StoryMode.Editing) {
                textObject.redrawBitmap()
                // The flag is cleared after the immediate rebuild, so the next draw() does not
                // rebuild the same bitmap again.
                textObject.needsRedraw = false
            }
        }

    }

    fun getDisplayAngle(): Float {
        return getRotation()
    }

    override fun getHeight(): Int {
        return calculator.height
    }

    override fun getBottomLeft(): Point {
        return calculator.bottomLeft
    }

    /**
     * Same value as getWidth, the bitmap width from the calculator, not the bound width used for
     * drawing.
     */
    override fun getObjectWidth(): Int {
        return getWidth()
    }

    fun setMarginLeft(margin: Int) {
    }
    override fun getObjectHeight(): Int {
        return getHeight()
    }

    override fun getScale(): Float {
        return calculator.scale
    }

    /**
     * Shared by the edit-mode setter and init, so both decide touch enablement the same way.
     */
    private fun allowsTouch(mode: ObjectEditMode): Boolean {
        return mode == ObjectEditMode.Everything || mode == ObjectEditMode.OnlyContent
    }

    private var looping = false
    private var hidden = false
    private var tint: Int? = null

    override fun getType(): MediaType = type

    override fun getTouchListener(): TouchEventListener? = touchListener

    override fun getText(): Text? = text

    /**
     * The bitmap is drawn again from the new text at the next draw.
     */
    override fun setText(text: Text?) {
        // The text is only stored here; rasterizing is deferred through needsRedraw, so several
        // calls before a frame cost one rebuild.
        this.text = text
        needsRedraw = true
    }

    override fun getTransformation(): ObjectTransformation = transformation

    override fun setTransformation(transformation: ObjectTransformation) {
        this.transformation = transformation
    }

    override fun getStorageType(): StorageType = storageType

    override fun setStorageType(storageType: StorageType) {
        this.storageType = storageType
    }

    override fun getBackupStorageType(): StorageType = backupStorageType

    override fun setBackupStorageType(storageType: StorageType) {
        backupStorageType = storageType
    }

    override fun getSource(): String = source

    override fun setSource(tag: String) {
        source = tag
    }

    /**
     * The path is kept in the label field, and setPath writes the same field.
     */
    override fun getPath(): String = label

    override fun setPath(path: String) {
        label = path
    }

    override fun getEditMode(): ObjectEditMode = editMode

    override fun setEditMode(mode: ObjectEditMode) {
        editMode = mode
    }

    override fun setStoryMode(mode: StoryMode) {
        storyMode = mode
    }

    override fun setActive(active: Boolean) {
        this.active = active
    }

    override fun getOpacity(): Float = opacity

    override fun setOpacity(opacity: Float) {
        this.opacity = opacity
    }

    /**
     * Stored as pixelScale, which draw() multiplies with opacity, so alpha and opacity scale each
     * other rather than replace each other.
     */
    override fun setAlpha(alpha: Float) {
        pixelScale = alpha
    }

    override fun isEditable(): Boolean = editable

    override fun setEditable(editable: Boolean) {
        this.editable = editable
    }

    override fun isSelected(): Boolean = selected

    override fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    override fun isLocked(): Boolean = locked

    override fun setLocked(locked: Boolean) {
        this.locked = locked
    }

    override fun isHidden(): Boolean = hidden

    override fun setHidden(hidden: Boolean) {
        this.hidden = hidden
    }

    override fun isLooping(): Boolean = looping

    override fun setLooping(looping: Boolean) {
        this.looping = looping
    }

    override fun getTint(): Int? = tint

    override fun setTint(color: Int?) {
        tint = color
    }

    override fun getZoom(): Float = scaleFactor

    override fun getDuration(): Long = 0L

    override fun stop() {}

    /**
     * Unlike setOptions, the options go straight to the calculator and are not stored here.
     */
    override fun applyOptions(options: ObjectOptions) = calculator.applyOptions(options)

    /**
     * Turns an absolute angle into a relative step: at 30 degrees, setRotation(90) calls
     * rotateBy(60).
     */
    override fun setRotation(rotation: Float) = calculator.rotateBy(rotation - calculator.rotation)

    /**
     * Extra rotation is held separately in the calculator, so animation rotation does not change
     * the value getRotation reports.
     */
    override fun setAnimationRotation(rotation: Float) = calculator.setExtraRotation(rotation)

    /**
     * The calculator's matrix is copied before rotating, so the shared matrix is left unchanged;
     * with a rotation of 0 the result is simply the matrix's X translation.
     */
    override fun getTranslateXValue(): Float =
        Matrix(calculator.matrix).apply { postRotate(calculator.rotation, calculator.pivotX, calculator.pivotY) }.getTranslateX()

    /**
     * Same copy-and-rotate-about-pivot step as the X value, reading the Y translation instead.
     */
    override fun getTranslateYValue(): Float =
        Matrix(calculator.matrix).apply { postRotate(calculator.rotation, calculator.pivotX, calculator.pivotY) }.getTranslateY()
}
