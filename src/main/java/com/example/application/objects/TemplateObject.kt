/*
 * Draws a template: an OpenGL ES 2.0 quad filled with one solid color, with a bitmap painted on
 * top of it through BitmapDrawer. Position, size, rotation, scale and their listeners are all
 * handed to ChildObjectPositionCalculator, while flags such as selection, lock, visibility and
 * storage types are plain fields read back by getters. The shader program, its uniform and
 * attribute locations and the vertex buffer are created while the object is constructed. reloadGl
 * rebuilds them in the same order on a new context, and destroy deletes them. draw issues GL
 * calls, so it needs a current GL context. Zoom scales the parent's bounds and pivot for the color
 * quad, and divides the container size for the bitmap.
 */
package com.example.application.objects

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.opengl.GLES20
import com.example.application.ObjectOptions
import com.example.application.ObjectTransformation
import com.example.application.R
import com.example.application.StorageType
import com.example.application.StoryMode
import com.example.application.media.image.BitmapDrawer
import com.example.application.media.text.Text
import com.example.application.objects.animation.Animation
import com.example.application.objects.state.ObjectState
import com.example.application.objects.state.TemplateState
import com.example.application.position.ChildObjectPositionCalculator
import com.example.application.position.ContainerSize
import com.example.application.position.Point
import com.example.application.position.getTranslateX
import com.example.application.position.getTranslateY
import com.example.application.position.listener.TouchEventListener
import com.example.application.util.calculateTransformMatrix
import com.example.application.util.extractAlpha
import com.example.application.util.extractBlue
import com.example.application.util.extractGreen
import com.example.application.util.extractRed
import com.example.application.util.loadProgram
import com.example.application.util.MatrixData
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.roundToInt

class TemplateObject(
    image: Bitmap,
    root: ContainerSize,
    initialZoom: Float,
    context: Context,
    calculator: ChildObjectPositionCalculator,
    initialColor: Int,
    id: String
) : MediaObject, Object {

    /**
     * Changed through setReady, which also passes the new value to the update callback.
     */
    private var ready = false
    private var needsRedraw = false
    private var timestamp = 0L

    private val containerSize: ContainerSize = root
    private val calculator: ChildObjectPositionCalculator = calculator

    /**
     * Used two ways: buildMatrix multiplies the parent's bounds and pivot by it, and draw divides
     * the container size by it (zoom 2 turns a 1080 px container into 540).
     */
    private var zoom: Float = initialZoom

    private var objectId = id

    private val bitmapDrawer = BitmapDrawer(image, context)
    private val appContext: Context = context

    private var zIndex = 0
    private var color = initialColor

    private var storageType = StorageType.defaultType
    /**
     * Read and written through get/setBackupStorageType, separate from storageType.
     */
    private var cacheStorageType = StorageType.defaultType

    companion object {

        /**
         * Each vertex is an (x, y) pair, matching the layout of vertices and the size passed to
         * glVertexAttribPointer.
         */
        private const val SIZE_VERTEX = 2
        /**
         * Size of a Java float; the vertex buffer needs 12 floats × 4 = 48 bytes.
         */
        private const val BYTES_PER_FLOAT = 4
    }

    private val mediaType = MediaType.Template

    override fun getTouchListener(): TouchEventListener? {
        return touchListener
    }

    /**
     * A new listener is enabled only if the current edit mode allows touch; destroy passes null
     * here to drop the listener.
     */
    fun setTouchListener(value: TouchEventListener?) {
        touchListener = value
        value?.setEnabled(allowsTouch(editMode))
    }

    /**
     * Holds the single GL buffer name that glGenBuffers writes, both in init and again in
     * reloadGl.
     */
    private val bufferIds = IntArray(1)

    /**
     * Compiled as a property initializer, so the constructor must run with a GL context current;
     * the location lookups below query this program.
     */
    private var program: Int =
        loadProgram(
            context,
            R.raw.vertex_shader,
            R.raw.fragment_shader
        )

    /**
     * GL returns -1 when the name is not an active uniform, and glUniform* calls with -1 are
     * ignored.
     */
    private var colorLocation = GLES20.glGetUniformLocation(
        program, "u_Color"
    )

    private var opacityLocation = GLES20.glGetUniformLocation(
        program, "u_Opacity"
    )

    private var positionLocation = GLES20.glGetAttribLocation(
        program, "a_Position"
    )

    private var matrixLocation = GLES20.glGetUniformLocation(
        program, "u_Matrix"
    )

    /**
     * Two triangles covering the whole -1..1 square: (-1,1),(-1,-1),(1,1) and
     * (-1,-1),(1,-1),(1,1); six vertices, matching the count in glDrawArrays.
     */
    private val vertices = floatArrayOf(
        -1f, +1f,
        -1f, -1f,
        +1f, +1f,
        -1f, -1f,
        +1f, -1f,
        +1f, +1f
    )

    /**
     * GL reads vertex data from a direct buffer in native byte order; position(0) rewinds after
     * put so glBufferData reads from the first float.
     */
    private val vertexBuffer =
        ByteBuffer.allocateDirect(
            vertices.size * BYTES_PER_FLOAT
        )
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer().apply {
                put(vertices)
                position(0)
            }

    private var selectable = false
    private var options: ObjectOptions? = null
    /**
     * Multiplied by alpha for both the color quad and the bitmap, e.g. opacity 0.5 and alpha 0.8
     * draw at 0.4.
     */
    private var opacity = 1f
    private var alpha = 1f
    private var transformation = ObjectTransformation.NONE
    private var title = ""
    private var label = ""
    private var selected = false
    private var hidden = false
    private var highlighted = false
    private var text: Text? = null
    private var touchListener: TouchEventListener? = null
    private var active = true
    private var storyMode = StoryMode.defaultMode
    /**
     * Objects start locked until setLocked changes it.
     */
    private var locked = true
    private var movable: Boolean = false
    private var draggable = true
    private var interactive = true
    private var editMode: ObjectEditMode = ObjectEditMode.defaultMode
    private var updateCallback: ((Boolean) -> Unit)? = null
    private var groupId: Int? = null

    init {

        // The bitmap's size is adopted only when both calculator dimensions are 0; if only one is
        // 0, both stay as they are.
        if (calculator.width == 0 && calculator.height == 0) {
            calculator.width = image.width
            calculator.height = image.height
        }

        touchListener?.setEnabled(allowsTouch(editMode))

        // Copies the 12 floats into a GPU buffer, so drawBackground can point the attribute at
        // offset 0 of the bound buffer instead of client memory.
        GLES20.glGenBuffers(
            1,
            bufferIds,
            0
        )
        GLES20.glBindBuffer(
            GLES20.GL_ARRAY_BUFFER,
            bufferIds[0]
        )
        GLES20.glBufferData(
            GLES20.GL_ARRAY_BUFFER,
            vertices.size * BYTES_PER_FLOAT,
            vertexBuffer,
            GLES20.GL_DYNAMIC_DRAW
        )
    }

    override fun getSource(): String {
        return label
    }

    /**
     * Fills the unit quad with the stored color, transformed by buildMatrix, using the blend
     * factors ONE and ONE_MINUS_SRC_ALPHA.
     */
    private fun drawBackground() {
        GLES20.glBlendFunc(
            GLES20.GL_ONE,
            GLES20.GL_ONE_MINUS_SRC_ALPHA
        )
        GLES20.glUseProgram(program)
        GLES20.glUniformMatrix4fv(
            matrixLocation, 1, false,
            buildMatrix(), 0
        )
        GLES20.glBindBuffer(
            GLES20.GL_ARRAY_BUFFER,
            bufferIds[0]
        )
        GLES20.glEnableVertexAttribArray(
            positionLocation
        )
        // Stride 0 means tightly packed pairs; the last 0 is a byte offset into the bound buffer,
        // not a pointer.
        GLES20.glVertexAttribPointer(
            positionLocation,
            SIZE_VERTEX,
            GLES20.GL_FLOAT,
            false,
            0,
            0
        )
        GLES20.glUniform1f(
            opacityLocation,
            getOpacity() * getAlpha()
        )
        // The packed color int is split into four channel floats for the u_Color uniform.
        GLES20.glUniform4f(
            colorLocation,
            extractRed(color),
            extractGreen(color),
            extractBlue(color),
            extractAlpha(color)
        )
        GLES20.glDrawArrays(
            GLES20.GL_TRIANGLES, 0, 6
        )
        GLES20.glBlendFunc(
            GLES20.GL_ONE,
            GLES20.GL_ONE_MINUS_SRC_ALPHA
        )
        // Disabling the array after the draw stops later draws with other programs from reading
        // this attribute.
        GLES20.glDisableVertexAttribArray(
            positionLocation
        )
    }

    /**
     * Scales the parent object's bound width, height and pivot by zoom and rounds the bounds, e.g.
     * a 300 px bound at zoom 1.5 becomes 450. It passes its own rotation with a scale factor of 1,
     * and the shared matrixData instance.
     */
    private fun buildMatrix(): FloatArray {
        val parent = calculator.parentObject
        return calculateTransformMatrix(
            width = containerSize.width,
            height = containerSize.height,
            boundWidth = (parent.getBoundWidth() * getZoom()).roundToInt(),
            boundHeight = (parent.getBoundHeight() * getZoom()).roundToInt(),
            angle = getRotation(),
            scalaFactor = 1f,
            pivotX = parent.getPivotX() * getZoom(),
            pivotY = parent.getPivotY() * getZoom(),
            data = matrixData
        )
    }

    // Touch input is only enabled in modes that allow editing the content
    private fun allowsTouch(mode: ObjectEditMode): Boolean {
        return mode == ObjectEditMode.Everything || mode == ObjectEditMode.OnlyContent
    }

    /**
     * Declared after the init block but only read during drawing; Kotlin runs initializers in
     * declaration order, so it is set long before the first draw.
     */
    private var matrixData = MatrixData(
        -1,
        -1,
        0f,
        FloatArray(0),
        0f,
        0f)

    /**
     * Rebuilds every GL resource that the constructor made, in the same order: program first, then
     * the locations that query it, then the vertex buffer.
     */
    override fun reloadGl() {
        bitmapDrawer.initGl()
        program = loadProgram(
            appContext,
            R.raw.vertex_shader,
            R.raw.fragment_shader
        )
        colorLocation = GLES20.glGetUniformLocation(program, "u_Color")
        opacityLocation = GLES20.glGetUniformLocation(program, "u_Opacity")
        positionLocation = GLES20.glGetAttribLocation(program, "a_Position")
        matrixLocation = GLES20.glGetUniformLocation(program, "u_Matrix")
        GLES20.glGenBuffers(1, bufferIds, 0)
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferIds[0])
        GLES20.glBufferData(
            GLES20.GL_ARRAY_BUFFER,
            vertices.size * BYTES_PER_FLOAT,
            vertexBuffer,
            GLES20.GL_DYNAMIC_DRAW
        )
    }

    /**
     * Releases the drawer, resets the vertex buffer's position and limit, then deletes the GL
     * buffer and program; draw uses these names, so it needs reloadGl before it is called again.
     */
    override fun destroy() {
        bitmapDrawer.release()

        vertexBuffer.clear()
        GLES20.glDeleteBuffers(
            1,
            bufferIds,
            0
        )
        GLES20.glDeleteProgram(program)

        setTouchListener(null)
    }

    fun setNeedsRedraw(value: Boolean) {
        needsRedraw = value
    }

    fun isNeedsRedraw(): Boolean {
        return needsRedraw
    }

    fun getBitmap(): Bitmap {
        return bitmapDrawer.bitmap
    }

    /**
     * Copies the bitmap, keeping its config (ARGB_8888 when the config is null) and mutability, so
     * the state keeps its own pixels; the !! throws if Bitmap.copy returns null.
     */
    override fun getState(): ObjectState {
        val bitmap = getBitmap()
        val copy = bitmap.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, bitmap.isMutable)!!
        val state = calculator.createState(containerSize)
        return TemplateState(this, copy, color, state)
    }

    fun setZIndex(value: Int) {
        zIndex = value
    }

    fun getZIndex(): Int {
        return zIndex
    }

    override fun setAlpha(value: Float) {
        alpha = value
    }

    fun getAlpha(): Float {
        return alpha
    }

    /**
     * The callback runs on every call, even when the value does not change.
     */
    fun setReady(value: Boolean) {
        ready = value
        getUpdateCallback()?.invoke(value)
    }

    override fun getTopLeft(): Point {
        return calculator.topLeft
    }

    override fun getBottomLeft(): Point {
        return calculator.bottomLeft
    }

    override fun getBoundWidth(): Int {
        return calculator.boundWidth
    }

    override fun getBoundHeight(): Int {
        return calculator.boundHeight
    }

    override fun getPivotX(): Float {
        return calculator.pivotX
    }

    override fun getPivotY(): Float {
        return calculator.pivotY
    }

    /**
     * Copies the calculator's matrix before rotating it about the pivot, so the calculator's own
     * matrix is left unchanged; the X translation is read from the rotated copy.
     */
    override fun getTranslateXValue(): Float {
        return Matrix(calculator.matrix).apply { postRotate(calculator.rotation, calculator.pivotX, calculator.pivotY) }.getTranslateX()
    }

    override fun getTranslateYValue(): Float {
        return Matrix(calculator.matrix).apply { postRotate(calculator.rotation, calculator.pivotX, calculator.pivotY) }.getTranslateY()
    }

    override fun getRotation(): Float {
        return calculator.rotation
    }

    override fun postRotate(value: Float) {
        calculator.rotateBy(value)
    }

    override fun getTopRight(): Point {
        return calculator.topRight
    }

    override fun translate(x: Float, y: Float) {
        calculator.translateBy(x, y)
    }

    override fun applyOptions(value: ObjectOptions) {
        calculator.applyOptions(value)
    }

    override fun setText(value: Text?) {
        text = value
    }

    override fun getText(): Text? {
        return text
    }

    override fun isSelected(): Boolean {
        return selected
    }

    override fun setSelected(value: Boolean) {
        selected = value
    }

    override fun setActive(value: Boolean) {
        active = value
    }

    override fun setStoryMode(value: StoryMode) {
        storyMode = value
    }

    fun setHighlighted(value: Boolean) {
        highlighted = value
    }

    fun getTimestamp(): Long {
        return timestamp
    }

    override fun getPositionMatrix(): Matrix {
        return calculator.matrix
    }

    override fun getMatrix(): Matrix {
        return calculator.baseMatrix
    }

    override fun updatePosition() {
        calculator.updateIfDirty()
    }

    override fun getScale(): Float {
        return calculator.scale
    }

    fun isInteractive(): Boolean {
        return interactive
    }

    override fun postScale(dx: Float, dy: Float) {
        calculator.scaleBy(dx, dy)
    }

    /**
     * Only writes the calculator's isDirty flag; updatePosition hands the recalculation to
     * calculator.updateIfDirty.
     */
    override fun setDirty(value: Boolean) {
        calculator.isDirty = value
    }

    /**
     * The color quad is drawn first, so the bitmap ends up on top of it. The bitmap gets the
     * container size divided by zoom, this object's own width, height and rotation, the parent's
     * pivot without zoom, and the combined opacity. The result comes from the drawer.
     */
    override fun draw(): Boolean {
        drawBackground()

        val pivot = calculator.parentObject

        return bitmapDrawer.draw(
            (containerSize.width / getZoom()).roundToInt(),
            (containerSize.height / getZoom()).roundToInt(),
            getWidth(),
            getHeight(),
            getRotation(),
            pivot.getPivotX(),
            pivot.getPivotY(),
            getOpacity() * getAlpha()
        )
    }

    fun setZoom(value: Float) {
        zoom = value
    }

    override fun getZoom(): Float {
        return zoom
    }

    fun setGroupId(value: Int?) {
        groupId = value
    }

    fun getGroupId(): Int? {
        return groupId
    }

    override fun stop() {
    }

    override fun play() {
    }

    override fun reset() {
    }

    override fun getOpacity(): Float {
        return opacity
    }

    fun isReady(): Boolean {
        return ready
    }

    /**
     * The path is stored in title and the source in label; setPath and setSource write these same
     * fields.
     */
    override fun getPath(): String {
        return title
    }

    override fun setSource(value: String) {
        label = value
    }

    override fun setPath(value: String) {
        title = value
    }

    override fun getId(): String {
        return objectId
    }

    override fun getWidth(): Int {
        return calculator.width
    }

    override fun getHeight(): Int {
        return calculator.height
    }

    fun isDraggable(): Boolean {
        return draggable
    }

    override fun getObjectWidth(): Int {
        return getWidth()
    }

    override fun getObjectHeight(): Int {
        return getHeight()
    }

    override fun setOpacity(value: Float) {
        opacity = value
    }

    /**
     * Goes to the calculator's extra rotation, which is kept apart from the rotation changed by
     * postRotate and setRotation.
     */
    override fun setAnimationRotation(value: Float) {
        calculator.setExtraRotation(value)
    }

    /**
     * Read from the calculator's rootSize, not from the containerSize field that drawing uses.
     */
    override fun getContainer(): ContainerSize {
        return calculator.rootSize
    }

    override fun getType(): MediaType {
        return mediaType
    }

    fun setRepeatCount(value: Int) {
    }

    override fun setLocked(value: Boolean) {
        locked = value
    }

    override fun isLocked(): Boolean {
        return locked
    }

    fun setQuality(value: Int) {
    }

    fun setMovable(value: Boolean) {
        movable = value
    }

    fun isMovable(): Boolean {
        return movable
    }

    /**
     * Touch is turned on again or off for the new mode; only Everything and OnlyContent enable it.
     */
    override fun setEditMode(value: ObjectEditMode) {
        editMode = value
        getTouchListener()?.setEnabled(allowsTouch(value))
    }

    override fun setHidden(value: Boolean) {
        hidden = value
    }

    fun setSelectable(value: Boolean) {
        selectable = value
    }

    fun isSelectable(): Boolean {
        return selectable
    }

    override fun getTransformation(): ObjectTransformation {
        return transformation
    }

    override fun setTransformation(value: ObjectTransformation) {
        transformation = value
    }

    override fun setAnimations(value: List<Animation>) {
    }

    override fun addScaleListener(updated: (Float, Float) -> Unit) {
        calculator.addScaleListener(updated)
    }

    override fun getEditMode(): ObjectEditMode {
        return editMode
    }

    /**
     * Only stores the value; the next draw and buildMatrix pick it up.
     */
    override fun updateZoom(value: Float) {
        setZoom(value)
    }

    override fun pause() {
    }

    override fun addTranslateListener(updated: (Float, Float) -> Unit) {
        calculator.addTranslateListener(updated)
    }

    fun getUpdateCallback(): ((Boolean) -> Unit)? {
        return updateCallback
    }

    override fun addOptionsListener(updated: (ObjectOptions) -> Unit) {
        calculator.addOptionsListener(updated)
    }

    override fun isHidden(): Boolean {
        return hidden
    }

    fun isActive(): Boolean {
        return active
    }

    override fun getBottomRight(): Point {
        return calculator.bottomRight
    }

    fun setInteractive(value: Boolean) {
        interactive = value
    }

    fun setStrokeWidth(value: Float) {
    }

    fun setDraggable(value: Boolean) {
        draggable = value
    }

    fun setVolume(value: Float) {
    }

    override fun getStorageType(): StorageType {
        return storageType
    }

    override fun setStorageType(value: StorageType) {
        storageType = value
    }

    override fun setBackupStorageType(value: StorageType) {
        cacheStorageType = value
    }

    override fun getBackupStorageType(): StorageType {
        return cacheStorageType
    }

    override fun setOptions(value: ObjectOptions?) {
        options = value
    }

    override fun addExtraRotationListener(updated: (Float) -> Unit) {
        calculator.addExtraRotationListener(updated)
    }

    override fun addRotationListener(updated: (Float) -> Unit) {
        calculator.addRotationListener(updated)
    }

    override fun addResetListener(updated: () -> Unit) {
        calculator.addResetListener(updated)
    }

    private var looping = false
    private var tint: Int? = null
    private var editable = false

    override fun getDuration(): Long = 0L

    override fun isLooping(): Boolean = looping

    override fun setLooping(looping: Boolean) {
        this.looping = looping
    }

    /**
     * Turns an absolute angle into a relative turn: at 30 degrees, setRotation(90) calls
     * rotateBy(60).
     */
    override fun setRotation(rotation: Float) = calculator.rotateBy(rotation - calculator.rotation)

    override fun getTint(): Int? = tint

    override fun setTint(color: Int?) {
        tint = color
    }

    override fun isEditable(): Boolean = editable

    override fun setEditable(editable: Boolean) {
        this.editable = editable
    }
}
