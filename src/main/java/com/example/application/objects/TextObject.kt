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
import com.example.application.objects.state.ObjectState
import com.example.application.objects.state.TextState
import com.example.application.position.ContainerSize
import com.example.application.position.Point
import com.example.application.position.TextObjectPositionCalculator
import com.example.application.position.getScaleX
import com.example.application.position.getScaleY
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
    override var touchListener: TouchEventListener? = null
) : MediaObject, Object {

    private val objectId: String = id
    override var zOrder: Int = 0
    override var index: Int? = null
    override var transformation: ObjectTransformation = ObjectTransformation.NONE
    override var storageType: StorageType = StorageType.defaultType
    private var options: ObjectOptions? = null
    override var source: String = ""
    override var editMode: ObjectEditMode = ObjectEditMode.defaultMode
        set(value) {
            field = value
            // This runs on every assignment, even when the mode is unchanged. Once touchListener
            // is null, mode changes reach no controller.
            touchListener?.setEnabled(allowsTouch(field))
        }
    override var initialized: Boolean = true
    override var active: Boolean = true
    override var ready: Boolean = true
    override var storyMode: StoryMode = StoryMode.defaultMode
    override var contentVisible: Boolean = true
    override var opacity: Float = 1f
    override var backupStorageType: StorageType = StorageType.defaultType
    override var pixelScale: Float = 1f
    override var label: String = ""
    override var editable: Boolean = false
    override var selected: Boolean = false
    var updateCallback: ((Boolean) -> Unit)? = null
    override var visible: Boolean = false
        set(visible) {
            field = visible
            // The callback fires on every assignment, including repeats of the same value, but not
            // for the initial false.
            updateCallback?.invoke(visible)
        }
    override var locked: Boolean = false
    override var highlighted: Boolean = false
    override var modified: Boolean = false
    private var interactive = false

    override var scaleFactor: Float = scaleFactor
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
     * Set by onPositionChanged and cleared right after each deferred or immediate rebuild.
     */
    private var needsRedraw: Boolean = false

    // Text model used to render
    override var text: Text? = text
    override val type: MediaType = MediaType.Text

    init {
        // Property initial values never run their setters, so the default editMode has to be
        // applied to the touch controller here.
        touchListener?.setEnabled(allowsTouch(editMode))
        // The calculator is brought up to date first because redrawBitmap sizes the bitmap from
        // its width and height.
        calculator.updateIfDirty()
        redrawBitmap()
        // The listener is registered after the first render, so building the object never triggers
        // onPositionChanged. The lambda's this is the TextObject being constructed.
        calculator.addResizeListener { angle, spread -> onPositionChanged(this, angle, spread) }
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


    override val timestamp: Long = 0L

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
        val savedMatrix = drawer?.matrixData
        // Release the old drawer.
        drawer?.recycle()
        drawer?.release()
        // Allocate a fresh bitmap sized to the calculator's width and height.
        val bm = Bitmap.createBitmap(calculator.getWidth(), calculator.getHeight(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bm)
        val newDrawer = BitmapDrawer(bm, context)
        drawer = newDrawer
        // Re-apply the saved matrix data if there was any.
        savedMatrix?.let { newDrawer.matrixData = it }

        // Draw the text into the canvas, then reload the drawer's texture.
        text?.let { t ->
            textGenerator.drawText(canvas, t, calculator.getWidth(), calculator.getHeight())
            // A fresh ARGB_8888 bitmap starts fully transparent. With a null text nothing is drawn
            // and the texture is not reloaded.
            drawer?.reloadTexture()
        }
    }

    /** Draws the object using the calculator's transform and size. Returns false if there is no drawer. */
    override fun draw(): Boolean {
        // Position changes only set needsRedraw, so several changes between frames cost a single
        // bitmap rebuild here.
        if (needsRedraw) {
            this.redrawBitmap()
            needsRedraw = false
        }
        // The target size is the root size divided by scaleFactor and rounded. For example, a
        // 1080x1920 root with scaleFactor 2 gives 540x960. A scaleFactor of 0 yields infinity
        // (Int.MAX_VALUE after rounding), or NaN when a root side is also 0, which makes
        // roundToInt throw.
        return drawer?.draw(
            ((root.getWidth() / scaleFactor).roundToInt()),
            (root.getHeight() / scaleFactor).roundToInt(),
            viewportWidth,
            getAngle(),
            rotation,
            getPivotY(),
            getPivotX(),
            opacity * pixelScale
        ) ?: false
    }

    override fun setFlag(enabled: Boolean) {
        calculator.setDirty(enabled)
    }

    override fun setOnChangeListener(listener: (Float) -> Unit) {
        calculator.addRotationListener(listener)
    }

    override var rotation: Float
        get() = calculator.getRotation()
        set(value) { calculator.rotateBy(value) }

    override fun getAngle(): Int {
        return calculator.getBoundHeight()
    }

    override fun getMatrix(): Matrix {
        return calculator.getBaseMatrix()
    }

    override fun moveBy(dx: Float, dy: Float) {
        calculator.scaleBy(dx,dy)
    }

    override fun setInteractive(flag: Boolean) {
        interactive = flag
    }

    override fun setSpacing(spacing: Float) {

    }

    override fun getCenter(): Point {
        return calculator.getTopRight()
    }

    override fun setLayoutListener(listener: (Float) -> Unit) {
        calculator.addOptionsListener(listener)
    }

    override fun setExtraRotationListener(listener: (Float) -> Unit) {
        calculator.addExtraRotationListener(listener)
    }

    override fun resetLayout() {
        calculator.updateIfDirty()
    }

    override fun release() {
    }

    override fun getDisplayScale(): Float {
        return getScaleX(getTransformMatrix())
    }

    override fun getPivotX(): Float {
        return calculator.getPivotY()
    }

    override fun setOptions(options: ObjectOptions?) {
        this.options = options
    }

    /**
     * A new TextState is built on each read, pairing the current text with a calculator state
     * taken against root.
     */
    override val state: ObjectState
        get() = TextState(this,text, calculator.createState(root) )

    override fun getPivotY(): Float {
        return calculator.getPivotX()
    }

    override fun getTransformMatrix(): Matrix {
        return calculator.getMatrix()
    }

    /** For text, the current viewport width equals the bound width computed by the calculator. */
    override val viewportWidth: Int
        get() = calculator.getBoundWidth()

    override fun applyScaleFactor(newScaleFactor: Float) {
        // This goes through the scaleFactor setter. The new value takes effect on the next draw()
        // call and does not rebuild the bitmap.
        this.scaleFactor = newScaleFactor
    }

    override fun setAnimations(list: List<AnimationSetting>) {
    }

    override fun setBlur(value: Float) {
    }

    override fun setOnRelease(listener: () -> Unit) {
        calculator.addResetListener(listener)
    }

    override fun setPosition(dx: Float, dy: Float) {
        calculator.translateBy(dx, dy)
    }

    override fun destroy() {
        drawer?.recycle()
        drawer?.release()
        // Clearing the listener stops later editMode changes from toggling touch, because the
        // setter calls it through a safe call.
        touchListener = null
    }

    override fun pause() {
    }

    override fun play() {
    }

    override fun reset() {
    }

     override fun getWidth(): Int {
        return calculator.getWidth()
    }

    override fun setBorderWidth(borderWidth: Float) {
    }

    override fun clearDrawing() {
        drawer?.initGl()
    }

    override fun getOrigin(): Point {
        return calculator.getBottomRight()
    }

    override fun getContainerSize(): ContainerSize {
        return calculator.getRootSize()
    }

    override fun setMarginTop(margin: Int) {
    }

    override fun setOnDrag(resetListener: (Float, Float) -> Unit) {
        calculator.addTranslateListener(resetListener)
    }

    override fun setOnScale(listener: (Float, Float) -> Unit) {
        calculator.addScaleListener(listener)
    }

    override fun getPosition(): Point {
        return calculator.getTopLeft()
    }

    companion object {
        // Marks the bitmap for redraw; while editing with hidden content it is redrawn right away.
        private fun onPositionChanged(
            textObject: TextObject,
            angle: Float,
            spread: Float
        ) {
            textObject.needsRedraw = true
            // In every other state the rebuild waits for the next draw() call.
            if (!textObject.contentVisible && textObject.storyMode == StoryMode.Editing) {
                textObject.redrawBitmap()
                textObject.needsRedraw = false
            }
        }

    }

    override fun getDisplayAngle(): Float {
        return getScaleY(getTransformMatrix())
    }

    override fun getHeight(): Int {
        return calculator.getHeight()
    }

    override fun getSize(): Point {
        return calculator.getBottomLeft()
    }

    override fun getDisplayWidth(): Int {
        return getWidth()
    }

    override fun setMarginLeft(margin: Int) {
    }
    override fun getDisplayHeight(): Int {
        return getHeight()
    }

    override fun getScale(): Float {
        return calculator.getScale()
    }

    private fun allowsTouch(mode: ObjectEditMode): Boolean {
        // Touch is enabled only for these two modes. Every other ObjectEditMode disables it.
        return mode == ObjectEditMode.Everything || mode == ObjectEditMode.OnlyContent
    }
}
