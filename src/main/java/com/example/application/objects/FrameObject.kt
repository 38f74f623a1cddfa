/*
 * Draws a rectangular frame with OpenGL ES 2.0 and uses the stencil buffer so its fill, an
 * optional bitmap and its child media objects are masked to the frame's shape. Size, position and
 * rotation come from a PositionCalculator. Most setters store a value on the frame and pass it to
 * each child while holding the child list's monitor. An ObjectAnimator's callbacks copy the
 * animated matrix into the frame and its children, and store AnimatedValues that draw() reads to
 * clear crop and slide strips from the mask. GL objects are created during construction, rebuilt
 * by reloadGl and deleted by destroy, so these calls need a current GL context.
 */
package com.example.application.objects

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF
import android.opengl.GLES20
import android.opengl.GLES20.*
import android.util.Size
import com.example.application.ObjectOptions
import com.example.application.ObjectTransformation
import com.example.application.R
import com.example.application.StorageType
import com.example.application.StoryMode
import com.example.application.media.image.BitmapDrawer
import com.example.application.media.text.Text
import com.example.application.objects.animation.AnimatedValues
import com.example.application.objects.animation.Animation
import com.example.application.objects.animation.ObjectAnimator
import com.example.application.objects.id.IdFactory
import com.example.application.objects.state.FrameState
import com.example.application.objects.state.ObjectState
import com.example.application.position.ContainerSize
import com.example.application.position.ObjectPositionCalculator
import com.example.application.position.Point
import com.example.application.position.PositionCalculator
import com.example.application.position.listener.DoubleTouchGestureListener
import com.example.application.position.listener.MoveObjectListener
import com.example.application.position.listener.SingleTouchGestureListener
import com.example.application.position.listener.TouchEventMultiListener
import com.example.application.position.mapRectCorners
import com.example.application.position.getScaleX
import com.example.application.position.getScaleY
import com.example.application.position.getTranslateX
import com.example.application.position.getTranslateY
import com.example.application.time.Clock
import com.example.application.time.SystemClockUs
import com.example.application.util.MatrixData
import com.example.application.util.extractAlpha
import com.example.application.util.extractBlue
import com.example.application.util.calculateTransformMatrix
import com.example.application.util.findById
import com.example.application.util.extractGreen
import com.example.application.util.loadProgram
import com.example.application.util.extractRed
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import kotlin.math.roundToInt

/**
 * width and height are used only to build the default calculator. The id defaults to a fresh id
 * from idFactory. The init block loads shaders and uploads vertex buffers, so constructing a
 * FrameObject needs a current GL context on the calling thread.
 */
class FrameObject(
    width: Int,
    height: Int,
    private val root: ContainerSize,
    private var zoom: Float,
    private val context: Context,
    private val idFactory: IdFactory,
    private val calculator: PositionCalculator = ObjectPositionCalculator(width, height, root),
    id: String = idFactory.generateId(),
    private val type: MediaType,
    mode: ObjectEditMode = ObjectEditMode.defaultMode,
    private val frameColor: Int = 0,
    bitmap: Bitmap? = null,
    private val clock: Clock = SystemClockUs(),
) : MediaObjectGroup, Object {
    /**
     * True only for OnlyFrame and Everything. Those modes enable the move listener, and together
     * with selection they let draw() render controller children and the frame outline.
     */
    private fun isEditingFrame(isValid: ObjectEditMode): Boolean {
        return isValid == ObjectEditMode.OnlyFrame
                || isValid == ObjectEditMode.Everything
    }

    /**
     * Starts as the constructor id and is replaced only through setId.
     */
    private var objectId = id
    private var selected = false
    private var locked = false
    private var hidden = false
    private var options: ObjectOptions? = null
    private var lineWidth = 0
    private var fillColor = 0
    private var zIndex: Int? = null
    private var text: Text? = null
    private var visible = false
    private var editable = false
    private var enabled = true
    private var movable = true
    private var scalable = true
    private var tag = ""
    private var storageType = StorageType.defaultType
    private var path = ""
    private var backupStorageType = StorageType.defaultType
    /**
     * The child list is also the monitor for every traversal in this class, and getObjects returns
     * this same instance. Outside code that synchronizes on getObjects() therefore shares the
     * lock. Children are drawn in list order.
     */
    private val children: MutableList<MediaObject> = ArrayList(1)
    private var storyMode = StoryMode.defaultMode
    private var touchable = true
    private var animationEnabled = true
    /**
     * alpha is set on each animation update from values.opacity, while opacity comes from
     * setOpacity. Both drawContent and drawBitmap multiply the two.
     */
    private var alpha = 1f
    /**
     * Holds the current ObjectEditMode; getEditMode returns it and setEditMode replaces it.
     */
    private var isValid = mode
    private var opacity = 1f
    private var rotatable = true
    private var transformation = ObjectTransformation.NONE
    /**
     * When true, the next real selection change in setSelected skips onFocusChanged. The flag is
     * cleared only when the selection actually changes.
     */
    private var suppressCallback = false

    /**
     * Guards bitmapDrawer only. The child list uses its own monitor.
     */
    private val lock = Any()
    /**
     * A drawer exists only when a bitmap was passed in; drawBitmap does nothing while this is
     * null.
     */
    private var bitmapDrawer: BitmapDrawer? = bitmap?.let {
        BitmapDrawer(it, context)
    }

    // To‘rtburchak: ikki uchburchak (6 nuqta)
    private val quadCoords = floatArrayOf(
        -1f, 1f,   // Top Left
        -1f, -1f,  // Bottom Left
        1f, 1f,    // Top Right
        -1f, -1f,  // Bottom Left
        1f, -1f,   // Bottom Right
        1f, 1f     // Top Right

    )

    // Ramka: 4 ta chiziq (8 nuqta)
    private val frameCoords = floatArrayOf(
        -1f, 1f,   // Top Left
        -1f, -1f,  // Bottom Left
        -1f, -1f,  // Bottom Left
        1f, -1f,   // Bottom Right
        1f, -1f,   // Bottom Right
        1f, 1f,    // Top Right
        1f, 1f,    // Top Right
        -1f, 1f   // Top Left
    )

    // Buferlar
    private val frameBuffer: FloatBuffer = ByteBuffer.allocateDirect(frameCoords.size * 4)
        .order(ByteOrder.nativeOrder()).asFloatBuffer().apply {
            // Resets the position to 0 after put, so glBufferData reads the vertices from the
            // start of the buffer.
            put(frameCoords)
            position(0)
        }

    /**
     * A direct buffer in native byte order is what glBufferData expects for client data: 12
     * floats, 48 bytes.
     */
    private val quadBuffer: FloatBuffer = ByteBuffer.allocateDirect(quadCoords.size * 4)
        .order(ByteOrder.nativeOrder()).asFloatBuffer().apply {
            put(quadCoords)
            position(0)
        }
    /**
     * -1 means no program has been loaded yet; reloadGl checks this before deleting.
     */
    private var program: Int = -1
    private var colorLocation = -1
    private var opacityLocation = -1
    private var positionLocation = -1
    private var matrixLocation = -1
    /**
     * Content, clip and frame builders each pass their own holder to calculateTransformMatrix, so
     * building one matrix never shares a holder with the other two.
     */
    private var contentMatrix = MatrixData(-1, -1, 0f, floatArrayOf(), 0f, 0f)
    private var clipMatrix = MatrixData(-1, -1, 0f, floatArrayOf(), 0f, 0f)
    private var frameMatrix = MatrixData(-1, -1, 0f, floatArrayOf(), 0f, 0f)

    /**
     * Filled with buffer names by glGenBuffers in initGlBuffers and released in destroy.
     */
    private val frameVbo = IntArray(1)
    private val quadVbo = IntArray(1)

    private var onFocusChanged: ((Boolean) -> Unit)? = null
    private var onMoved: (() -> Unit)? = null
    private var onScaled: (() -> Unit)? = null
    /**
     * Fans touch events out to the move, double-touch and single-touch listeners.
     * updateListenersEnabled switches it and each sub-listener on or off.
     */
    private val touchListener: TouchEventMultiListener
    private val doubleTouchListener = DoubleTouchGestureListener(context)
    private val singleTouchListener = SingleTouchGestureListener(context)
    private val moveListener = MoveObjectListener(this)
    private var animator: ObjectAnimator? = null
    /**
     * The latest values from onAnimationUpdate. draw() reads them to clip by crop and slide
     * offsets, and they are null until the first update.
     */
    private var animatedValues: AnimatedValues? = null

    /**
     * At construction only the combined listener is switched, and only in frame-editing modes. The
     * individual sub-listeners are switched later by updateListenersEnabled.
     */
    init {
        touchListener = TouchEventMultiListener(
            listOf(
                moveListener,
                doubleTouchListener,
                singleTouchListener
            )
        )
        touchListener.setEnabled(isEditingFrame(mode))
        initGlBuffers()
    }

    /**
     * The position matrix rotated about the top-left point. setObjectWidth and setObjectHeight
     * read its scale when the object is not rotatable.
     */
    private fun buildTransformMatrix(): Matrix {
        val result = Matrix()
        result.postConcat(getPositionMatrix())
        result.postRotate(getRotation(), getTopLeft().x.toFloat(), getTopLeft().y.toFloat())
        return result
    }

    /**
     * True for JustSelect, OnlyContent, OnlyFrame and Everything. For any other mode a selected
     * frame draws no outline.
     */
    private fun isSelectable(isValid: ObjectEditMode): Boolean {
        return isValid == ObjectEditMode.JustSelect
                || isValid == ObjectEditMode.OnlyContent
                || isValid == ObjectEditMode.OnlyFrame
                || isValid == ObjectEditMode.Everything
    }

    /**
     * The position matrix rotated about the pivot. Its translation gives getTranslateX/YValue, and
     * it is the transform handed to the animator.
     */
    private fun buildCenterMatrix(): Matrix {
        val result = Matrix()
        result.postConcat(getPositionMatrix())
        result.postRotate(getRotation(), getPivotX(), getPivotY())
        return result
    }

    /**
     * Video, Gif, Audio and Lottie count as timed. getDuration checks this on the frame's own type
     * first and then on its children.
     */
    private fun isMediaTimed(obj: MediaObject) =
        obj.getType() == MediaType.Video ||
                obj.getType() == MediaType.Gif ||
                obj.getType() == MediaType.Audio ||
                obj.getType() == MediaType.Lottie

    /**
     * Runs when the animator starts. It clears any extra rotation, recomputes the position, and
     * then gives the animator the current center matrix, size and rotation, so the animation
     * starts from where the frame is now.
     */
    private fun onAnimationStart(obj: FrameObject) {
        obj.setAnimationRotation(0f)
        obj.setDirty(true)
        obj.updatePosition()
        obj.getAnimator()?.updateTransform(
            obj.buildCenterMatrix(),
            Size(
                obj.getWidth(),
                obj.getHeight()
            ),
            obj.getRotation()
        )
    }

    /**
     * Runs on cancel. It clears the extra rotation and resets the base matrix of the frame and of
     * every child to identity, so no animated transform is left behind.
     */
    private fun onAnimationReset(obj: FrameObject) {
        obj.setAnimationRotation(0f)
        obj.getMatrix().reset()
        synchronized(obj.getObjects()) {
            obj.getObjects().forEach { child ->
                child.getMatrix().reset()
            }
        }
        obj.setDirty(true)
        obj.updatePosition()
    }

    /**
     * Stores the values for draw() and copies the animated matrix into the base matrix of the
     * frame and of each child. Because set() replaces the child matrices first, the slide
     * translations below apply afresh on each update instead of adding up across frames.
     */
    private fun onAnimationUpdate(obj: FrameObject, values: AnimatedValues, matrix: Matrix) {
        obj.animatedValues = values
        obj.getMatrix().set(matrix)
        values.rotation?.let { obj.setAnimationRotation(it.toFloat()) }
        obj.setAlpha(values.opacity)
        synchronized(obj.getObjects()) {
            obj.getObjects().forEach {
                it.getMatrix().set(matrix)
                it.setDirty(true)
            }
        }
        // Content slide is a percentage of the bound size. With a bound width of 200,
        // slideContentX 25 gives 25·2 − 200 = −150. With a bound height of 400, slideContentY 25
        // gives 400 − 100 = 300. At 100 both offsets become 0.
        val offsetY = values.slideContentY
        val offsetX = values.slideContentX
        if (offsetX != null || offsetY != null) {
            obj.translateChildren(
                x = offsetX?.let { it * (obj.getBoundWidth() / 100f) - obj.getBoundWidth() } ?: 0f,
                y = offsetY?.let { obj.getBoundHeight() - it * (obj.getBoundHeight() / 100f) } ?: 0f
            )
        }
        // Slide-in offsets are plain percentages of the bound size: slideInX 50 with a bound width
        // of 200 moves the children by 100. When both kinds of slide are present, the two
        // translations add.
        val slideY = values.slideInY
        val slideX = values.slideInX
        if (slideX != null || slideY != null) {
            obj.translateChildren(
                x = slideX?.let { it * (obj.getBoundWidth() / 100f) } ?: 0f,
                y = slideY?.let { it * (obj.getBoundHeight() / 100f) } ?: 0f
            )
        }
        obj.setDirty(true)
        obj.updatePosition()
    }

    /**
     * In Editing story mode an untouchable frame turns every listener off. Otherwise every
     * listener is on, except the move listener, which follows isEditingFrame for the current edit
     * mode.
     */
    private fun updateListenersEnabled() {
        if (!isTouchable() && getStoryMode() == StoryMode.Editing){
            touchListener.setEnabled(false)
            moveListener.setEnabled(false)
            doubleTouchListener.setEnabled(false)
            singleTouchListener.setEnabled(false)
        }else{
            touchListener.setEnabled(true)
            moveListener.setEnabled(isEditingFrame(getEditMode()))
            doubleTouchListener.setEnabled(true)
            singleTouchListener.setEnabled(true)
        }
    }

    /**
     * Rotates the offset by minus the frame rotation about the origin before adding it to each
     * child's base matrix. With rotation 90, the offset (100, 0) becomes (0, −100).
     */
    private fun translateChildren(x: Float, y: Float) {
        synchronized(getObjects()) {
            getObjects().forEach { obj ->
                val child = Matrix()
                child.postTranslate(x, y)
                child.postRotate(-getRotation())
                obj.getMatrix().postTranslate(
                    child.getTranslateX(),
                    child.getTranslateY()
                )
                obj.setDirty(true)
            }
        }
    }

    /**
     * Loads the shader program from raw resources, looks up the u_Color, u_Opacity and u_Matrix
     * uniforms and the a_Position attribute, and then generates and fills the two vertex buffers.
     * It must run on the GL thread, and it leaves quadVbo bound.
     */
    private fun initGlBuffers() {
        program = loadProgram(
            context,
            R.raw.vertex_shader,
            R.raw.fragment_shader
        )
        colorLocation = glGetUniformLocation(
            program,
            "u_Color"
        )
        opacityLocation = glGetUniformLocation(
            program,
            "u_Opacity"
        )
        positionLocation = glGetAttribLocation(
            program,
            "a_Position"
        )
        matrixLocation =
            glGetUniformLocation(
                program,
                "u_Matrix"
            )
        glBindBuffer(GL_ARRAY_BUFFER, 0)
        // VBO ni yaratish
        glGenBuffers(1, frameVbo, 0)
        glGenBuffers(1, quadVbo, 0)
        glBindBuffer(GL_ARRAY_BUFFER, frameVbo[0])
        // 16 floats of line endpoints, 64 bytes. GL copies the data at this call.
        glBufferData(
            GL_ARRAY_BUFFER, frameCoords.size * Float.SIZE_BYTES,
            frameBuffer, GL_DYNAMIC_DRAW
        )
        glBindBuffer(GL_ARRAY_BUFFER, quadVbo[0])
        glBufferData(
            GL_ARRAY_BUFFER, quadCoords.size * Float.SIZE_BYTES,
            quadBuffer, GL_DYNAMIC_DRAW
        )
    }

    // Har bir ichki ob’yekt chiziladi, natija ularning barchasi chizilganini bildiradi
    private fun allNotInFactory(): Boolean {
        // draw() is called before the && so that every non-controller child still draws after an
        // earlier child returned false. The result is true only if all of them returned true.
        synchronized(getObjects()) {
            var result = true
            getObjects().forEach { obj ->
                if (!idFactory.isControllerId(obj.getId()))
                    result = obj.draw() && result
            }
            return result
        }
    }

    /**
     * Draws only the children whose ids idFactory marks as controllers. draw() calls this only for
     * a selected frame in a frame-editing mode, after the mask has been rebuilt.
     */
    private fun allInFactory(): Boolean {
        synchronized(getObjects()) {
            var result = true
            getObjects().forEach { obj ->
                if (idFactory.isControllerId(obj.getId()))
                    result = obj.draw() && result
            }
            return result
        }
    }

    /**
     * Moves the bound rectangle by (tx, ty) plus the center translation, rotates it by minus the
     * rotation about the pivot, and returns the midpoint of the first and fourth mapped corners.
     * drawStencilQuad uses that point as the center of its clearing quad.
     */
    private fun computeCenter(tx: Float, ty: Float): FloatArray {
        val child = Matrix()
        child.postTranslate(tx, ty)
        child.postTranslate(
            getTranslateXValue(),
            getTranslateYValue()
        )
        child.postRotate(-getRotation(), getPivotX(), getPivotY())
        val points = child.mapRectCorners(
            RectF(
                0f,
                0f,
                getBoundWidth().toFloat(),
                getBoundHeight().toFloat()
            )
        )
        return floatArrayOf(
            (points[0].x + points[3].x) / 2f,
            (points[0].y + points[3].y) / 2f
        )
    }

    /**
     * Only sets the calculator flag. The recomputation happens when updatePosition calls
     * updateIfDirty.
     */
    override fun setDirty(isDirty: Boolean) {
        calculator.isDirty = (
            isDirty
        )
    }

    override fun addExtraRotationListener(updated: (Float) -> Unit) {
        calculator.addExtraRotationListener(
            updated
        )
    }

    override fun getRotation(): Float = calculator.rotation

    /**
     * Empty when no animator is installed.
     */
    override fun getAnimations(): List<Animation> = animator?.animations ?: emptyList()

    override fun applyOptions(options: ObjectOptions) {
        calculator.applyOptions(
            options
        )
    }

    override fun getBoundHeight(): Int = calculator.boundHeight

    /**
     * The base matrix that animation callbacks overwrite and reset. It is a different matrix from
     * getPositionMatrix.
     */
    override fun getMatrix(): Matrix = calculator.baseMatrix

    /**
     * The color is what drawContent fills the frame with; it is also pushed to each child.
     */
    override fun setFillColor(color: Int) {
        fillColor = color
        synchronized(getObjects()) {
            getObjects().forEach { obj ->
                obj.setFillColor(color)
            }
        }
    }

    override fun setEditable(editable: Boolean) {
        this.editable = editable
    }

    override fun postScale(xScale: Float, yScale: Float) {
        calculator.scaleBy(xScale, yScale)
    }

    override fun getTransformation(): ObjectTransformation = transformation

    /**
     * Turns an absolute x into a relative move: with a current center x of 120 and a target of
     * 200, it calls translate(80, 0). It then recomputes the position and fires onMoved.
     */
    override fun setTranslateXValue(x: Float) {
        translate(
            x - (buildCenterMatrix().getTranslateX()),
            0f
        )
        updatePosition()
        onMoved?.invoke()
    }

    override fun getTopRight(): Point = calculator.topRight

    override fun getFillColor(): Int = fillColor

    override fun getTranslateYValue(): Float = buildCenterMatrix().getTranslateY()

    override fun getTouchListener(): TouchEventMultiListener = touchListener

    override fun setText(text: Text?) {
        this.text = text
        synchronized(getObjects()) {
            getObjects().forEach { obj ->
                obj.setText(text)
            }
        }
    }

    override fun setSource(tag: String) {
        this.tag = tag
    }

    /**
     * -1 is ignored, so a not-found result from indexOfObject can be passed straight in. Any other
     * out-of-range index makes ArrayList.removeAt throw.
     */
    override fun removeObjectAt(index: Int) {
        if (index == -1) return
        synchronized(getObjects()) {
            getObjects().removeAt(index)
        }
    }

    /**
     * Only unlinks the child. destroyObject also calls destroy on it.
     */
    override fun removeObject(obj: MediaObject) {
        synchronized(getObjects()) {
            getObjects().remove(obj)
        }
    }

    override fun setZIndex(order: Int?) {
        zIndex = order
        synchronized(getObjects()) {
            getObjects().forEach { obj ->
                obj.setZIndex(order)
            }
        }
    }

    /**
     * An unknown id does nothing. A found child is destroyed first and removed after.
     */
    override fun destroyObject(id: String) {
        synchronized(getObjects()) {
            val list = getObjects()
            val obj = list.find { it.getId() == id } ?: return
            obj.destroy()
            list.remove(obj)
        }
    }

    override fun isScalable(): Boolean = scalable

    /**
     * Recomputes the frame first, then each child in list order.
     */
    override fun updatePosition() {
        calculator.updateIfDirty()
        synchronized(getObjects()) {
            getObjects().forEach { obj ->
                obj.updatePosition()
            }
        }
    }

    /**
     * Calls cancel2 on the animator, if there is one, then stops each child.
     */
    override fun stop() {
        animator?.cancel2()
        synchronized(getObjects()) {
            getObjects().forEach { obj ->
                obj.stop()
            }
        }
    }

    override fun getTranslateXValue(): Float = buildCenterMatrix().getTranslateX()

    override fun postRotate(rotation: Float) {
        calculator.rotateBy(rotation)
    }

    /**
     * Unlike setZoom, this also passes the zoom to each child. Zoom multiplies the bound size and
     * the pivot in every GL draw of the frame.
     */
    override fun updateZoom(zoom: Float) {
        setZoom(zoom)
        synchronized(getObjects()) {
            getObjects().forEach { obj ->
                obj.updateZoom(zoom)
            }
        }
    }

    override fun getPivotY(): Float = calculator.pivotY

    override fun setOptions(options: ObjectOptions?) {
        this.options = options
        synchronized(getObjects()) {
            getObjects().forEach { obj ->
                obj.setOptions(options)
            }
        }
    }

    /**
     * null releases the drawer and drops it. A non-null bitmap reuses the existing drawer or
     * creates a new one. The lock keeps drawBitmap and getBitmap from seeing the drawer while it
     * is being swapped.
     */
    fun setBitmap(bitmap: Bitmap?) {
        synchronized(lock) {
            if (bitmap == null) {
                bitmapDrawer?.release()
                bitmapDrawer = null
            } else {
                val drawer = bitmapDrawer
                if (drawer != null) {
                    drawer.setBitmap(bitmap)
                } else {
                    bitmapDrawer = BitmapDrawer(bitmap, context)
                }
            }
        }
    }

    override fun getPivotX(): Float = calculator.pivotX

    override fun getPath(): String = path

    override fun getPositionMatrix(): Matrix = calculator.matrix

    /**
     * Appended children draw after the others, so they end up on top.
     */
    override fun addObject(obj: MediaObject) {
        synchronized(getObjects()) {
            getObjects().add(obj)
        }
    }

    override fun setHidden(isHidden: Boolean) {
        hidden = isHidden
        synchronized(getObjects()) {
            getObjects().forEach { obj ->
                obj.setHidden(isHidden)
            }
        }
    }

    /**
     * Sets the calculator's extra rotation. Animation start and reset set it back to 0.
     */
    override fun setAnimationRotation(rotation: Float) {
        calculator.setExtraRotation(
            rotation
        )
    }

    override fun isVisible(): Boolean = visible

    override fun addObject(index: Int, obj: MediaObject) {
        synchronized(getObjects()) {
            getObjects().add(index, obj)
        }
    }

    /**
     * An unknown id returns early. The insert index applies to the list after removal: moving A to
     * 2 in [A, B, C] gives [B, C, A].
     */
    override fun moveObject(id: String, index: Int) {
        val obj = findById(id) ?: return
        val currentIndex = indexOfObject(id)
        synchronized(getObjects()) {
            val list = getObjects()
            list.removeAt(currentIndex)
            list.add(index, obj)
        }
    }

    /**
     * An empty list removes the animator. Otherwise a new animator on this frame's clock gets its
     * callbacks from setAnimator, the current center transform, the size and rotation, and the
     * current enabled flag.
     */
    override fun setAnimations(animations: List<Animation>) {
        if (animations.isNotEmpty())
            setAnimator(
                ObjectAnimator(
                    animations,
                    clock
                )
            )
        else
            setAnimator(null)
        animator?.updateTransform(
            buildCenterMatrix(),
            Size(
                getWidth(),
                getHeight()
            ),
            getRotation()
        )
        animator?.setEnabled(isAnimationEnabled())
    }

    override fun addRotationListener(updated: (Float) -> Unit) {
        calculator.addRotationListener(
            updated
        )
    }

    override fun getSource(): String = tag


    override fun getText(): Text? = text

    override fun getZoom(): Float = zoom

    override fun isSelected(): Boolean = selected

    override fun setPath(path: String) {
        this.path = path
    }

    /**
     * The y counterpart of setTranslateXValue: it moves by the difference between the target and
     * the current center y, then updates the position and fires onMoved.
     */
    override fun setTranslateYValue(y: Float) {
        translate(
            0f,
            y - buildCenterMatrix().getTranslateY()
        )
        updatePosition()
        onMoved?.invoke()
    }

    override fun isMovable(): Boolean = movable

    override fun getStorageType(): StorageType = storageType

    override fun setOpacity(opacity: Float) {
        this.opacity = opacity
        synchronized(getObjects()) {
            getObjects().forEach { obj ->
                obj.setOpacity(opacity)
            }
        }
    }

    /**
     * Must run on the GL thread. It resets the client buffers, releases the bitmap drawer, deletes
     * both VBOs and the program, and then destroys each child. The children stay in the list.
     */
    override fun destroy() {
        synchronized(getObjects()) {
            getObjects().let { copy ->
                frameBuffer.clear()
                quadBuffer.clear()
                setBitmap(null)
                glDeleteBuffers(1, frameVbo, 0)
                glDeleteBuffers(1, quadVbo, 0)
                glDeleteProgram(program)
                copy.forEach { obj -> obj.destroy() }
            }
        }
    }

    /**
     * A set endTime wins: startTime 1000 and endTime 4000 give 3000. Otherwise, only when the
     * frame's own type is timed, it returns the duration of the first timed child, or 0 if there
     * is none.
     */
    override fun getDuration(): Long {
        endTime?.let { return it - startTime }
        return if (isMediaTimed(this))
            synchronized(getObjects()) {
                getObjects().find {
                    isMediaTimed(it)
                }?.let {
                    it.getDuration()
                }
            } ?: 0L
        else
            0L
    }

    /**
     * Passes the flag to the children before switching listeners, because updateListenersEnabled
     * reads isTouchable.
     */
    override fun setTouchable(isTouchable: Boolean) {
        touchable = isTouchable
        synchronized(getObjects()) {
            getObjects().forEach { obj ->
                obj.setTouchable(isTouchable)
            }
        }
        updateListenersEnabled()
    }

    /**
     * A relative move; setTranslateX/YValue build absolute positioning on top of it.
     */
    override fun translate(tx: Float, ty: Float) {
        calculator.translateBy(
            tx,
            ty
        )
    }

    override fun addResetListener(updated: () -> Unit) {
        calculator.addResetListener(
            updated
        )
    }

    override fun addTranslateListener(updated: (Float, Float) -> Unit) {
        calculator.addTranslateListener(
            updated
        )
    }

    /**
     * Returns the mode held in isValid.
     */
    override fun getEditMode(): ObjectEditMode = isValid

    /**
     * The base height from the calculator. getObjectHeight and getBoundHeight give the bound
     * height instead.
     */
    override fun getHeight(): Int = calculator.height

    override fun getId() = objectId

    override fun getScale(): Float = calculator.scale

    /**
     * The bitmap is copied, so the state keeps its own pixels. Controllers are left out of the
     * child states.
     */
    override fun getState(): ObjectState {
        var result: FrameState
        getBitmap().let {
            // A bitmap with no config is copied as ARGB_8888, and the copy keeps the original's
            // mutability. Child states are added after the frame state, in list order.
            result = FrameState(
                this,
                getFillColor(),
                frameColor,
                it?.copy(it.config ?: Bitmap.Config.ARGB_8888, it.isMutable),
                isLocked(),
                getType(),
                animator?.animations,
                calculator.createState(root)
            )
        }
        synchronized(getObjects()) {
            getObjects().forEach { obj ->
                if (!idFactory.isControllerId(obj.getId())) {
                    result.addChild(
                        obj.getState()
                    )
                }
            }
        }
        return result
    }

    /**
     * Fixed at construction. getDuration checks it through isMediaTimed.
     */
    override fun getType(): MediaType = type

    override fun getWidth(): Int = calculator.width

    /**
     * Only stored; nothing in this class reads it except isEnabled.
     */
    override fun setEnabled(isEnabled: Boolean) {
        enabled = isEnabled
    }

    /**
     * Animations run only in Preview, so any other story mode disables them on the frame and its
     * children. The listeners are then recomputed, since Editing can turn them off.
     */
    override fun setStoryMode(value: StoryMode) {
        storyMode = value
        setAnimationEnabled(value == StoryMode.Preview)
        synchronized(getObjects()) {
            getObjects().forEach { obj ->
                obj.setStoryMode(value)
            }
        }
        updateListenersEnabled()
    }

    override fun isLocked(): Boolean = locked

    override fun setStorageType(storageType: StorageType) {
        this.storageType = storageType
    }

    /**
     * The live child list, not a copy; callers iterating it should synchronize on it as this class
     * does.
     */
    override fun getObjects(): MutableList<MediaObject> = children

    override fun setTransformation(value: ObjectTransformation) {
        this.transformation = value
        synchronized(getObjects()) {
            getObjects().forEach { obj ->
                obj.setTransformation(value)
            }
        }
    }

    override fun getOpacity(): Float = opacity

    override fun addScaleListener(updated: (Float, Float) -> Unit) {
        calculator.addScaleListener(
            updated
        )
    }

    /**
     * Only stored on this frame, not passed to the children.
     */
    override fun setVisible(visible: Boolean) {
        this.visible = visible
    }

    override fun setBackupStorageType(storageType: StorageType) {
        backupStorageType = storageType
    }

    /**
     * The bound width, which setObjectWidth compares against the requested width.
     */
    override fun getObjectWidth(): Int = getBoundWidth()

    override fun getBoundWidth(): Int = calculator.boundWidth

    override fun getBackupStorageType(): StorageType = backupStorageType

    override fun getZIndex(): Int? = zIndex

    /**
     * Returns -1 when findById gives null. Otherwise it returns the position of that object in the
     * list.
     */
    override fun indexOfObject(id: String): Int {
        val obj = findById(id) ?: return -1
        synchronized(getObjects()) {
            return getObjects().indexOf(obj)
        }
    }

    override fun getTopLeft(): Point = calculator.topLeft

    override fun getObjectHeight(): Int = getBoundHeight()

    override fun getAlpha(): Float = alpha

    override fun isRotatable(): Boolean = rotatable

    /**
     * Calls pause2 on the animator, if there is one, then pauses each child.
     */
    override fun pause() {
        animator?.pause2()
        synchronized(getObjects()) {
            getObjects().forEach { obj ->
                obj.pause()
            }
        }
    }

    /**
     * Starts the animator, if there is one, and then each child.
     */
    override fun play() {
        animator?.play()
        synchronized(getObjects()) {
            getObjects().forEach { obj ->
                obj.play()
            }
        }
    }

    /**
     * Also decides which formula setObjectWidth and setObjectHeight use.
     */
    override fun setRotatable(isRotatable: Boolean) {
        rotatable = isRotatable
        synchronized(getObjects()) {
            getObjects().forEach { obj ->
                obj.setRotatable(isRotatable)
            }
        }
    }

    /**
     * Children are updated even when this frame's selection does not change. The callback fires
     * only on a real change and only when not suppressed, and that change also clears the suppress
     * flag.
     */
    override fun setSelected(isSelected: Boolean) {
        synchronized(getObjects()) {
            getObjects().forEach { obj ->
                obj.setSelected(isSelected)
            }
        }
        if (selected == isSelected)
            return
        selected = isSelected
        if (!isSuppressCallback())
            onFocusChanged?.invoke(isSelected)
        suppressCallback = false
    }

    /**
     * Skips all drawing, reporting success, for an untouchable frame in Editing mode. updateFrame
     * on the animator comes first, so the mask steps below read the current animatedValues.
     */
    override fun draw(): Boolean {
        val isCurrentMode = isTouchable()
        if (!isCurrentMode && getStoryMode() == StoryMode.Editing) return true
        animator?.updateFrame()
        // --- 1. Mask: shakl stencil bufferga yoziladi ---
        beginStencilWrite()
        // Writes the frame rectangle into the stencil: the rectangle becomes 1 and everything else
        // 0.
        drawContent()
        resetStencilState()
        // --- 2. Bitmap ---
        drawBitmap()
        // Animatsiyadagi crop
        clipByOffsets()
        // Fills the frame with its color only where the stencil is still 1. drawBitmap restarts
        // the stencil: it clears it and draws the bitmap while beginStencilWrite has color writes
        // off, so with a drawer the mask becomes the bitmap's drawn area. With no drawer, the
        // rectangle from the first step stays.
        drawContent()
        // --- 3. Animatsiya siljishlari ---
        applyAnimationOffsets()
        // --- 4. Ichki ob’yektlar va Frame / Select box chizish ---
        var result = allNotInFactory()
        // Rebuilds the full rectangle mask, since the crop and slide quads cleared parts of it,
        // before controllers and the outline are drawn.
        beginStencilWrite()
        drawContent()
        resetStencilState()
        // In OnlyFrame and Everything both this branch and the next one run for a selected frame.
        if (isEditingFrame(getEditMode()) && isSelected()) {
            result = allInFactory() && result
            drawFrame()
        }
        if (isSelectable(getEditMode()) && isSelected()) {
            drawFrame()
        }
        return result
    }

    /**
     * A rotatable object scales its own Y axis by the new height over the current one, so its
     * width stays: height 300 from 200 gives 1.5. A non-rotatable object scales only Y, by the new
     * height over the base height, relative to the Y scale of the current transform.
     */
    override fun setObjectHeight(height: Int) {
        // Requesting the current bound height does nothing and fires no callback.
        if (height != getObjectHeight()) {
            // Base-height ratio, used only in the non-rotatable branch. Base 100, target 300 and a
            // current Y scale of 2 give 3 / 2 = 1.5.
            val scale = height / calculator.height.toFloat()
            if (isRotatable()) {
                postScale(1f, height / getObjectHeight().toFloat())
            } else
                postScale(
                    1f,
                    scale / buildTransformMatrix().getScaleY()
                )
            updatePosition()
            onScaled?.invoke()
        }
    }

    /**
     * Calls cancel2 on the animator, if there is one, then resets each child.
     */
    override fun reset() {
        animator?.cancel2()
        synchronized(getObjects()) {
            getObjects().forEach { obj ->
                obj.reset()
            }
        }
    }

    override fun setMovable(isMovable: Boolean) {
        movable = isMovable
    }

    /**
     * Also read by getState for the saved state.
     */
    override fun setLocked(isLocked: Boolean) {
        locked = isLocked
        synchronized(getObjects()) {
            getObjects().forEach { obj ->
                obj.setLocked(isLocked)
            }
        }
    }

    override fun isTouchable(): Boolean = touchable

    /**
     * With rotation 30 and r 45, it calls rotateBy(-30) and then rotateBy(45).
     */
    override fun setRotation(r: Float) {
        postRotate(-getRotation())
        postRotate(r)
        updatePosition()
    }

    /**
     * Called on every animation update with values.opacity, so an animation overrides values set
     * here.
     */
    override fun setAlpha(a: Float) {
        alpha = a
        synchronized(getObjects()) {
            getObjects().forEach { obj ->
                obj.setAlpha(a)
            }
        }
    }

    override fun addOptionsListener(updated: (ObjectOptions) -> Unit) {
        calculator.addOptionsListener(
            updated
        )
    }

    override fun getBottomLeft(): Point = calculator.bottomLeft

    override fun isHidden(): Boolean = hidden

    override fun getContainer(): ContainerSize = calculator.rootSize

    /**
     * Rotatable objects scale by the new width over the bound width: 200 to 300 gives 1.5.
     * Otherwise the factor is the new width over the base width, divided by the current X scale:
     * base 100, target 300, X scale 2 gives 1.5. An unchanged width does nothing.
     */
    override fun setObjectWidth(width: Int) {
        if (width != getObjectWidth()) {
            val scale = width / calculator.width.toFloat()
            if (isRotatable())
                postScale(width / getObjectWidth().toFloat(), 1f)
            else
                postScale(
                    scale / buildTransformMatrix().getScaleX(),
                    1f
                )
            updatePosition()
            onScaled?.invoke()
        }
    }

    override fun setScalable(scalable: Boolean) {
        this.scalable = scalable
    }

    override fun isEnabled(): Boolean = enabled

    /**
     * Deletes the loaded program, then re-runs initGlBuffers, which creates a new program and new
     * VBO names, and then asks each child to reload.
     */
    override fun reloadGl() {
        if (program != -1) GLES20.glDeleteProgram(program)
        initGlBuffers()
        synchronized(getObjects()) {
            getObjects().forEach { obj ->
                obj.reloadGl()
            }
        }
    }

    override fun getBottomRight(): Point = calculator.bottomRight

    override fun isEditable(): Boolean = editable

    /**
     * Children get the same mode. Listener states are recomputed, and draw() reads the mode on
     * every frame.
     */
    override fun setEditMode(value: ObjectEditMode) {
        isValid = value
        synchronized(getObjects()) {
            getObjects().forEach { obj ->
                obj.setEditMode(getEditMode())
            }
        }
        updateListenersEnabled()
    }

    /**
     * After this call, any drawn fragment sets the stencil to 1, and nothing reaches the color or
     * depth buffers. glClear empties the whole stencil buffer, so no mask from an earlier draw
     * survives.
     */
    private fun beginStencilWrite() {
        glEnable(GL_STENCIL_TEST)               // Stencil testini yoqamiz
        glClear(GL_STENCIL_BUFFER_BIT or GL_DEPTH_BUFFER_BIT) // Stencil va depth buferlarini tozalash


        glColorMask(false, false, false, false) // Rangni yozmaslik (faqat stencil yoziladi)
        glDepthMask(false)                      // Chuqurlik buferiga yozilmaydi

        glStencilMask(0xFF)                     // Stencil bufferga yozish ruxsat etiladi (barcha bitlar)

        // Chizilgan joyda stencil = 1 bo‘ladi
        glStencilFunc(GL_ALWAYS, 1, 0xFF)
        glStencilOp(GL_REPLACE, GL_REPLACE, GL_REPLACE)
    }

    /**
     * Turns color and depth writes back on and leaves the stencil test enabled. Later draws show
     * only where the stencil is 1, and they never change it.
     */
    private fun resetStencilState() {
        glColorMask(true, true, true, true)
        glDepthMask(true)

        // Keyingi chizish faqat stencil = 1 bo‘lgan joyda
        glStencilFunc(GL_EQUAL, 1, 0xFF)
        glStencilOp(GL_KEEP, GL_KEEP, GL_KEEP)
    }

    /**
     * Fits the bitmap inside the zoomed bound box and keeps its aspect ratio. With a 200×100 box
     * and a 400×400 bitmap, scaleX 0.5 is not below scaleY 0.25, so the height fills: 100×100. A
     * 100×200 bitmap in the same box gives 50×100. Equal scales take the height branch.
     */
    private fun drawBitmap(isMask: Boolean = true) {
        synchronized(lock) {
            val drawer = bitmapDrawer ?: return

            if (isMask) beginStencilWrite()

            val bitmapRatio = drawer.bitmap.width.toFloat() / drawer.bitmap.height
            val boundWidth = getBoundWidth() * getZoom()
            val boundHeight = getBoundHeight() * getZoom()

            val scaleX = boundWidth / drawer.bitmap.width
            val scaleY = boundHeight / drawer.bitmap.height

            val drawWidth: Int
            val drawHeight: Int
            if (scaleX < scaleY) {
                drawWidth = boundWidth.roundToInt()
                drawHeight = (drawWidth / bitmapRatio).roundToInt()
            } else {
                drawHeight = boundHeight.roundToInt()
                drawWidth = (drawHeight * bitmapRatio).roundToInt()
            }

            // Centered on the zoomed pivot, rotated like the frame, with opacity times alpha.
            drawer.draw(
                root.width,
                root.height,
                drawWidth,
                drawHeight,
                getRotation(),
                getPivotX() * getZoom(),
                getPivotY() * getZoom(),
                getOpacity() * getAlpha()
            )
            if (isMask) {
                resetStencilState()
            }
        }
    }

    /**
     * Each crop is a percentage of the bound size. Clearing a frame-sized quad shifted so that it
     * overlaps |crop|% of the frame removes that strip from the mask. With a bound height of 400,
     * cropY 25 shifts by 100 − 400 = −300, an overlap of 100, and −25 shifts by +300 on the other
     * side. A crop of 0 clears nothing; 100 clears the whole frame.
     */
    private fun clipByOffsets() {
        val cropX = animatedValues?.cropX
        val cropY = animatedValues?.cropY
        if (cropY == null && cropX == null) return // hech crop yo‘q — chiqib ket

        if (cropY != null) {
            val clipHeight = ((getBoundHeight() / 100f) * cropY)

            if (cropY < 0f) {
                drawStencilQuad(
                    tx = 0f,
                    ty = clipHeight + getBoundHeight()
                )
            } else {
                drawStencilQuad(
                    tx = 0f,
                    ty = clipHeight - getBoundHeight()
                )
            }
        }
        // Same rule on the x axis, using the bound width.
        if (cropX != null) {
            val clipWidth = ((getBoundWidth() / 100f) * cropX)


            if (cropX < 0f) {
                drawStencilQuad(
                    tx = clipWidth + getBoundWidth(),
                    ty = 0f
                )
            } else {
                drawStencilQuad(
                    tx = clipWidth - getBoundWidth(),
                    ty = 0f
                )
            }
        }
    }

    /**
     * Both steps only clear the stencil. They run after the fill and before the regular children,
     * so they cut only the children.
     */
    private fun applyAnimationOffsets() {
        applyOffsetAnimation()
        applyPositionAnimation()
    }

    /**
     * A single quad shifted by the percentages; y is negated. With a bound width of 200 and
     * slideContentX 25 the quad moves by 50, clearing 150 and leaving a 50-wide strip. When both
     * axes are set, only the overlap of the shifted quad is cleared.
     */
    private fun applyOffsetAnimation() {
        val offsetY = animatedValues?.slideContentY
        val offsetX = animatedValues?.slideContentX
        if (offsetX == null && offsetY == null) return // hech crop yo‘q — chiqib ket

        drawStencilQuad(
            tx = offsetX?.let { ((getBoundWidth() / 100f) * it) } ?: 0f,
            ty = offsetY?.let { -((getBoundHeight() / 100f) * it) } ?: 0f
        )
    }

    /**
     * Uses the crop formula but combines both axes into one quad. A missing axis gets shift 0, so
     * the quad covers that axis fully. slideInX 30 with a bound width of 200 shifts by 60 − 200 =
     * −140, clearing a 60-wide strip.
     */
    private fun applyPositionAnimation() {
        val cropY = animatedValues?.slideInY
        val cropX = animatedValues?.slideInX
        if (cropY == null && cropX == null) return // hech crop yo‘q — chiqib ket
        val clipWidth: Float
        val clipHeight: Float
        if (cropY != null) {
            val offset = cropY * (getBoundHeight() / 100f)
            clipHeight = if (cropY < 0f) {
                offset + getBoundHeight()
            } else {
                offset - getBoundHeight()
            }
        } else {
            clipHeight = 0f
        }
        if (cropX != null) {
            val offset = cropX * (getBoundWidth() / 100f)
            clipWidth = if (cropX < 0f) {
                offset + getBoundWidth()
            } else {
                offset - getBoundWidth()
            }
        } else {
            clipWidth = 0f
        }
        drawStencilQuad(
            tx = clipWidth,
            ty = clipHeight
        )
    }

    /**
     * The reference value is 0 and all three ops are REPLACE, so every fragment under the quad
     * writes 0, whether or not the EQUAL test passes. This clears the mask there without touching
     * color or depth. It ends through resetStencilState.
     */
    private fun drawStencilQuad(tx: Float, ty: Float) {
        // --- 1. Stencil niqobi yozish uchun global holatlar ---
        glColorMask(false, false, false, false) // Rangni o‘chirib, faqat stencilga yozamiz
        glDepthMask(false)                      // Depth yozilmaydi
        glStencilFunc(GL_EQUAL, 0, 0xFF)
        glStencilOp(GL_REPLACE, GL_REPLACE, GL_REPLACE) // Quad ostidagi mask 0 ga qaytariladi

        // --- 2. Shader va buferni tayyorlaymiz ---
        glUseProgram(program)

        // Bu region markazini hisoblash
        val center = computeCenter(tx, ty)

        // Matritsa — endi yangi center asosida
        val matrix = buildClipMatrix(
            width = (getBoundWidth() * getZoom()).roundToInt(),
            height = (getBoundHeight() * getZoom()).roundToInt(),
            centerX = center[0] * getZoom(),
            centerY = center[1] * getZoom()
        )
        // The quad is bound size times zoom, centered on computeCenter times zoom, rotated like
        // the frame, and sized against the root container.
        glUniformMatrix4fv(
            matrixLocation, 1, false, matrix, 0
        )

        // Vertex attribute sozlamalari
        glBindBuffer(GL_ARRAY_BUFFER, quadVbo[0])
        glEnableVertexAttribArray(positionLocation)
        glVertexAttribPointer(
            positionLocation, 2, GL_FLOAT, false, 0, 0
        )

        // --- 3. Maskani yozamiz (shakl chizamiz, lekin rangga ta’sir qilmaydi) ---
        glDrawArrays(GL_TRIANGLES, 0, 6)
        glDisableVertexAttribArray(positionLocation)
        resetStencilState()
    }

    /**
     * The zoomed bound size and the zoomed pivot with unit scale. It passes the same arguments as
     * buildFrameMatrix, but with its own holder.
     */
    private fun buildContentMatrix() = calculateTransformMatrix(
        root.width, root.height,
        (getBoundWidth() * getZoom()).roundToInt(), (getBoundHeight() * getZoom()).roundToInt(),
        getRotation(), 1f,
        getPivotX() * getZoom(), getPivotY() * getZoom(),
        contentMatrix
    )

    /**
     * The size and center come from the caller: drawStencilQuad passes the offset center.
     */
    private fun buildClipMatrix(width: Int, height: Int, centerX: Float, centerY: Float) =
        calculateTransformMatrix(
            root.width, root.height,
            width, height,
            getRotation(), 1f,
            centerX, centerY,
            clipMatrix
        )

    private fun buildFrameMatrix() = calculateTransformMatrix(
        root.width, root.height,
        (getBoundWidth() * getZoom()).roundToInt(),
        (getBoundHeight() * getZoom()).roundToInt(),
        getRotation(), 1f,
        getPivotX() * getZoom(), getPivotY() * getZoom(),
        frameMatrix
    )

    /**
     * Eight vertices drawn as GL_LINES make the four edges. Width comes from setFrameWidth, the
     * alpha is fixed at 1, and the line width goes back to 1 afterwards. The opacity uniform is
     * not set here, so it keeps the value last set on this program.
     */
    private fun drawFrame() {
        glUseProgram(program)
        glUniformMatrix4fv(
            matrixLocation, 1, false,
            buildFrameMatrix(), 0
        )
        glLineWidth(lineWidth.toFloat())
        // VBO ni bog‘lash
        glBindBuffer(GL_ARRAY_BUFFER, frameVbo[0])
        glEnableVertexAttribArray(positionLocation)
        glVertexAttribPointer(
            positionLocation, 2, GL_FLOAT, false, 0, 0
        )
        // Rang va chizish
        glUniform4f(
            colorLocation,
            extractRed(frameColor), extractGreen(frameColor),
            extractBlue(frameColor), 1f
        )
        glDrawArrays(GL_LINES, 0, 8)
        glLineWidth(1f)
    }

    /**
     * Used both as a stencil writer while color writes are off and as the visible fill. The blend
     * function treats source colors as premultiplied by alpha. The fill color's own alpha goes
     * into u_Color, and opacity times alpha goes into u_Opacity.
     */
    private fun drawContent() {
        glBlendFunc(GL_ONE, GL_ONE_MINUS_SRC_ALPHA)
        glUseProgram(program)
        glUniformMatrix4fv(
            matrixLocation, 1, false,
            buildContentMatrix(), 0
        )
        glBindBuffer(GL_ARRAY_BUFFER, quadVbo[0])
        glEnableVertexAttribArray(positionLocation)
        glVertexAttribPointer(
            positionLocation, 2, GL_FLOAT, false, 0, 0
        )
        glUniform1f(
            opacityLocation,
            getOpacity() * getAlpha()
        )
        glUniform4f(
            colorLocation,
            extractRed(fillColor), extractGreen(fillColor),
            extractBlue(fillColor), extractAlpha(fillColor)
        )
        glDrawArrays(GL_TRIANGLES, 0, 6)
        glBlendFunc(GL_ONE, GL_ONE_MINUS_SRC_ALPHA)
        glDisableVertexAttribArray(positionLocation)
    }

    override fun getOnFocusChanged(): ((Boolean) -> Unit)? = onFocusChanged

    override fun getOnMoved(): (() -> Unit)? = onMoved

    override fun getOnScaled(): (() -> Unit)? = onScaled

    override fun getStoryMode(): StoryMode = storyMode

    override fun isSuppressCallback(): Boolean = suppressCallback

    fun getFrameColor(): Int = frameColor

    fun getFrameWidth(): Int = lineWidth

    /**
     * Wires start, cancel and update to the handlers above. Each handler captures this frame, and
     * null simply leaves no animator.
     */
    override fun setAnimator(animator: ObjectAnimator?) {
        this@FrameObject.animator = animator
        animator?.let {
            val obj = this@FrameObject
            it.startAction = {
                onAnimationStart(obj)
            }
            it.cancelAction = {
                onAnimationReset(obj)
            }
            it.setUpdateListener { values, matrix ->
                onAnimationUpdate(obj, values, matrix)
            }
        }
    }

    /**
     * Also applies the flag to the animator and to each child. setStoryMode drives it.
     */
    override fun setAnimationEnabled(enabled: Boolean) {
        this@FrameObject.animationEnabled = enabled
        animator?.setEnabled(animationEnabled)
        synchronized(getObjects()) {
            getObjects().forEach { obj ->
                obj.setAnimationEnabled(animationEnabled)
            }
        }
    }

    /**
     * The outline width that drawFrame passes to glLineWidth.
     */
    fun setFrameWidth(frameWidth: Int) {
        lineWidth = frameWidth
    }

    override fun setId(id: String) {
        this@FrameObject.objectId = id
    }

    override fun setMoveListener(listener: (() -> Unit)?) {
        this@FrameObject.onMoved = listener
    }

    override fun setOnFocusChangedListener(listener: ((Boolean) -> Unit)?) {
        this@FrameObject.onFocusChanged = listener
    }

    /**
     * Stores the zoom for this frame only; updateZoom also passes it to the children.
     */
    override fun setZoom(zoom: Float) {
        this@FrameObject.zoom = zoom
    }

    override fun setScaledListener(listener: (() -> Unit)?) {
        this@FrameObject.onScaled = listener
    }

    /**
     * Read once by setSelected; see the suppressCallback field.
     */
    override fun setSuppressCallback(value: Boolean) {
        this@FrameObject.suppressCallback = value
    }

    /**
     * The pivot's offset from half the base size: pivot (300, 250) with size 200×100 gives (200,
     * 200). The x value is computed in Double before rounding.
     */
    fun getCurrentOptions(): ObjectOptions = ObjectOptions(
        ((getPivotX() - getWidth() * 0.5).roundToInt()),
        (getPivotY() - getHeight() * 0.5f).roundToInt(),
        getScale(),
        getRotation()
    )

    /**
     * The base size from the calculator, not the bound size.
     */
    fun getSize(): Size = Size(
        getWidth(),
        getHeight()
    )

    fun getDoubleTouchListener(): DoubleTouchGestureListener = doubleTouchListener

    override fun isAnimationEnabled(): Boolean = animationEnabled

    fun getBitmap(): Bitmap? {
        synchronized(lock) {
            return bitmapDrawer?.bitmap
        }
    }

    override fun getAnimator(): ObjectAnimator? = animator

    /**
     * looping and tint are passed to the children. The allow flags and removeBackground are only
     * stored.
     */
    private var looping = false
    private var tint: Int? = null
    private var allowImage = true
    private var allowVideo = false
    private var allowGif = false
    private var removeBackground = false

    /**
     * Where the content was placed in the frame; kept for the frame that replaces this one.
     */
    var contentOptions: ObjectOptions? = null

    /**
     * Whether the frame gets a delete controller ("visibleInEdit" in the project).
     */
    var deletable = true

    /**
     * Whether the frame was built while the view showed its preview.
     */
    var previewMode = false

    /**
     * Milliseconds. An end time, when set, fixes the duration at endTime - startTime.
     */
    var startTime = 0L
    /**
     * While null, getDuration falls back to the first timed child.
     */
    var endTime: Long? = null

    /**
     * Acts only when findById returns a FrameObject: startTime 500 with 2000 sets endTime 2500, so
     * that frame's getDuration becomes 2000. Any other result does nothing.
     */
    fun setObjectDuration(id: String, durationInMillis: Int) {
        (findById(id) as? FrameObject)?.let { it.endTime = it.startTime + durationInMillis }
    }

    /**
     * A frame is made active by the gesture that touches it, and that selects it.
     */
    override fun setActive(active: Boolean) = setSelected(active)

    override fun isLooping(): Boolean = looping

    /**
     * Stored and passed to each child.
     */
    override fun setLooping(looping: Boolean) {
        this.looping = looping
        synchronized(getObjects()) {
            getObjects().forEach { it.setLooping(looping) }
        }
    }

    override fun getTint(): Int? = tint

    /**
     * null is stored and passed on like any color.
     */
    override fun setTint(color: Int?) {
        tint = color
        synchronized(getObjects()) {
            getObjects().forEach { it.setTint(color) }
        }
    }

    /**
     * The allow flags are kept on this frame only and are read through the accepts methods.
     */
    override fun setAllowImage(allow: Boolean) {
        allowImage = allow
    }

    fun acceptsImage(): Boolean = allowImage

    override fun setAllowVideo(allow: Boolean) {
        allowVideo = allow
    }

    override fun acceptsVideo(): Boolean = allowVideo

    override fun setAllowGif(allow: Boolean) {
        allowGif = allow
    }

    override fun acceptsGif(): Boolean = allowGif

    /**
     * Only stored; isRemoveBackground reads it back.
     */
    override fun setRemoveBackground(remove: Boolean) {
        removeBackground = remove
    }

    override fun isRemoveBackground(): Boolean = removeBackground
}
