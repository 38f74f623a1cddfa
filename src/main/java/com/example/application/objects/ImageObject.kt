/*
 * Presents a still bitmap as a movable, drawable object inside a container. Geometry and its
 * listeners are forwarded to the PositionCalculator, and rendering is done by a BitmapDrawer built
 * on the given bitmap. Objects whose id StringIdFactory marks as a controller id follow different
 * rules: their touch listener tracks frame editing rather than content editing, they ignore zoom,
 * opacity and alpha updates, and destroy recycles their bitmap. Playback calls do nothing and
 * duration stays 0. draw renders the bitmap at the container size divided by zoom, with opacity
 * times the alpha factor.
 */
package com.example.application.objects

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import com.example.application.ObjectOptions
import com.example.application.ObjectTransformation
import com.example.application.StorageType
import com.example.application.StoryMode
import com.example.application.media.image.BitmapDrawer
import com.example.application.media.text.Text
import com.example.application.objects.id.StringIdFactory
import com.example.application.objects.state.ImageState
import com.example.application.objects.animation.Animation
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
 * The constructor without a listener argument creates a TwoPointerObjectEditor bound to this
 * object; the other accepts any listener, or null.
 */
class ImageObject : MediaObject, Object {

    private var tint: Int? = null
    private var options : ObjectOptions? = null
    /**
     * The size used by draw and getState; getContainer instead reports calculator.rootSize.
     */
    private val container: ContainerSize
    /**
     * Replaced by the constructor argument; divides the container size in draw.
     */
    private var zoom = 1f
    private var touchListener: TouchEventListener? = null
    private val calculator: PositionCalculator
    private val objectId: String
    private var name = ""
    /**
     * Holds the current bitmap; getBitmap, setBitmap, getState and destroy all go through it.
     */
    private val drawer: BitmapDrawer
    private val mediaType = MediaType.Image
    private var text: Text? = null
    private var storageType = StorageType.defaultType
    private var sourcePath = ""
    private var fallbackStorage = StorageType.defaultType
    private var active = false
    private var flipped = false;
    private var visible = true
    /**
     * Changed only by setAlpha, and only when the id is not a controller id; multiplied by opacity
     * in draw.
     */
    private var sizeFactor = 1f
    private var opacity = 1f
    private var selected = false;
    private var storyMode = StoryMode.defaultMode
    private var hidden = false;
    private var locked = false;
    private var layer = 0;
    private var transformation = ObjectTransformation.NONE;
    private var draggable = true;
    private var playing = false;
    private var resizable = true;
    private var editable = true;
    private var editMode = ObjectEditMode.defaultMode;
    private var visibilityCallback: ((Boolean) -> Unit)? = null;
    /**
     * Never reassigned in this class, so getDuration always returns 0.
     */
    private var duration = 0L;
    private var looping = false;

    /**
     * The cast holds because the delegated constructor stored the new TwoPointerObjectEditor as
     * touchListener. Binding happens after that constructor's body has run.
     */
    constructor(image: Bitmap, container: ContainerSize, zoom: Float, context: Context, calculator: PositionCalculator, objectId: String):
            this(image, container, zoom, context, calculator, objectId, TwoPointerObjectEditor()) {
        (getTouchListener() as TwoPointerObjectEditor).setEditedObject(this);
    }

    constructor(image: Bitmap, container: ContainerSize, zoom: Float, context: Context, calculator: PositionCalculator, objectId: String, touchListener: TouchEventListener?) {
        this.transformation = ObjectTransformation.NONE;
        this.container = container
        this.zoom = zoom
        this.touchListener = touchListener
        this.drawer = BitmapDrawer(image, context)
        this.calculator = calculator
        this.objectId = objectId
        // Only a fresh 0 x 0 calculator takes the bitmap's size, e.g. 1080 x 720; a calculator
        // that already has a size keeps it.
        if (calculator.width == 0 && calculator.height == 0) {
            calculator.width = image.width
            calculator.height = image.height
        }
        // editMode already holds its default from the field initializer, so the listener starts
        // enabled or disabled according to that default. This call does not apply the controller
        // rule that setEditMode adds.
        this.touchListener?.setEnabled(isContentEditable(getEditMode()));
    }

    private fun isContentEditable(editMode: ObjectEditMode): Boolean {
        return (editMode == ObjectEditMode.Everything || editMode == ObjectEditMode.OnlyContent);
    }

    /**
     * Everything satisfies both this check and isContentEditable, so it enables the listener for
     * controller and ordinary objects alike.
     */
    private fun isFrameEditable(editMode: ObjectEditMode): Boolean {
        return editMode == ObjectEditMode.OnlyFrame || editMode == ObjectEditMode.Everything;
    }

    /**
     * Enables the listener by content editing first, then overwrites that with frame editing for a
     * controller id. OnlyFrame enables only controllers, OnlyContent only other objects, and
     * Everything both.
     */
    override fun setEditMode(newEditMode: ObjectEditMode) {
        this.editMode = newEditMode;
        this.touchListener?.setEnabled(isContentEditable(newEditMode));
        // the frame controller follows the frame editing state instead
        if (StringIdFactory().isControllerId(getId())) {
            this.touchListener?.setEnabled(isFrameEditable(newEditMode));
        }
    }

    /**
     * The value is written to calculator.isDirty, which the updateIfDirty call in updatePosition
     * consults.
     */
    override fun setDirty(snapEnabled: Boolean) {
        calculator.isDirty = snapEnabled;
    }

    override fun addRotationListener(callback: (degree: Float) -> Unit) {
        calculator.addRotationListener(callback);
    }

    override fun getRotation(): Float {
        return calculator.rotation;
    }

    override fun applyOptions(options : ObjectOptions) {
        calculator.applyOptions(options);
    }

    override fun getBoundHeight(): Int {
        return calculator.boundHeight;
    }

    override fun getMatrix(): Matrix {
        return calculator.baseMatrix;
    }

    fun setLayer(layer: Int) {
        this.layer = layer;
    }

    fun setPlaying(playing: Boolean) {
        this.playing = playing;
    }

    override fun translate(x: Float, y: Float) {
        calculator.translateBy(x, y);
    }

    override fun getTransformation(): ObjectTransformation {
        return this.transformation;
    }

    override fun setLocked(locked: Boolean) {
        this.locked = locked;
    }

    override fun isLocked(): Boolean = locked

    fun setSkew(skew: Float) {
    }

    override fun getBottomLeft(): Point {
        return calculator.bottomLeft;
    }

    fun getLayer(): Int {
        return this.layer;
    }

    override fun getPivotX(): Float {
        return calculator.pivotX;
    }

    override fun getTouchListener(): TouchEventListener? {
        return touchListener;
    }

    override fun setText(text: Text?) {
        this.text = text;
    }

    override fun setSource(name: String) {
        this.name = name;
    }

    override fun setTint(color: Int?) {
        this.tint = color;
    }

    override fun isEditable(): Boolean {
        return editable;
    }

    override fun getPath() : String {
        return this.sourcePath;
    }

    override fun updatePosition() {
        calculator.updateIfDirty();
    }

    /**
     * stop, play, pause and reset have no effect on a still image.
     */
    override fun stop() {
    }

    override fun getPivotY(): Float {
        return calculator.pivotY;
    }

    /**
     * Converts the absolute angle to a relative turn, e.g. from 30 to 90 the calculator rotates by
     * 60.
     */
    override fun setRotation(degree: Float) {
        calculator.rotateBy(degree - calculator.rotation);
    }

    /**
     * Controller objects keep the zoom given to the constructor, so their draw size does not
     * follow later zoom changes.
     */
    override fun updateZoom(scale: Float) {
        if (StringIdFactory().isControllerId(getId())) {
            return;
        }
        this.setZoom(scale);
    }

    override fun getTranslateXValue(): Float {
        // Works on a copy of calculator.matrix so the calculator's matrix is untouched. The
        // rotation about the pivot is added before the x translation is read; an identity matrix
        // plus 180 degrees about (100, 100) gives 200.
        return Matrix(calculator.matrix).apply { postRotate(calculator.rotation, calculator.pivotX, calculator.pivotY) }.getTranslateX();
    }

    override fun setOptions(options : ObjectOptions?) {
        this.options = options;
    }

    override fun getTranslateYValue(): Float {
        // Same steps as getTranslateXValue, reading the y translation instead.
        return Matrix(calculator.matrix).apply { postRotate(calculator.rotation, calculator.pivotX, calculator.pivotY) }.getTranslateY();
    }

    fun getSizeFactor(): Float {
        return this.sizeFactor;
    }

    override fun getContainer(): ContainerSize {
        return calculator.rootSize;
    }

    override fun getPositionMatrix(): Matrix {
        return calculator.matrix;
    }

    override fun getScale(): Float {
        return calculator.scale;
    }

    /**
     * Returns the drawer's own bitmap, not a copy, so recycling or editing it changes the drawer's
     * bitmap.
     */
    fun getBitmap(): Bitmap {
        return drawer.bitmap
    }

    override fun setLooping(looping: Boolean) {
        this.looping = looping;
    }

    fun getOnVisibilityChanged(): ((Boolean) -> Unit)? {
        return visibilityCallback;
    }

    fun setZoom(scale: Float) {
        this.zoom = scale
    }

    override fun isSelected(): Boolean {
        return selected;
    }

    /**
     * Swaps the drawer's bitmap only; calculator width and height keep their earlier values.
     */
    fun setBitmap(image: Bitmap) {
        drawer.setBitmap(image);
    }

    override fun setAnimations(animations: List<Animation>) {
    }

    /**
     * Re-applies the current edit mode so a new listener starts with the matching enabled state.
     * With null, every setEnabled call is skipped by the safe call.
     */
    fun setTouchListener(listener: TouchEventListener?) {
        this.touchListener = listener;
        setEditMode(editMode);
    }

    override fun addExtraRotationListener(callback: (Float) -> Unit) {
        calculator.addExtraRotationListener(callback);
    }

    override fun getSource(): String {
        return name;
    }

    override fun getText(): Text? {
        return this.text;
    }



    override fun getZoom(): Float {
        return this.zoom;
    }

    fun isActive(): Boolean {
        return this.active;
    }

    override fun setPath(path: String) {
        this.sourcePath = path;
    }

    override fun setAnimationRotation(degree: Float) {
        calculator.setExtraRotation(degree);
    }

    fun isResizable(): Boolean {
        return this.resizable;
    }

    override fun getStorageType(): StorageType {
        return storageType;
    }

    /**
     * Ignored when the id is a controller id, so such objects keep opacity 1.
     */
    override fun setOpacity(opacity: Float) {
        if (StringIdFactory().isControllerId(getId())) {
            return;
        }
        this.opacity = opacity
    }

    /**
     * For a controller id, the bitmap is recycled before the drawer is released, because getBitmap
     * reads it through the drawer; other bitmaps are not recycled here. Clearing the listener goes
     * through setTouchListener, whose setEditMode call does nothing on the null listener.
     */
    override fun destroy() {
        if (StringIdFactory().isControllerId(getId())) {
            this.getBitmap().recycle();
        }
        drawer.release();
        setTouchListener(null);
    }

    override fun getDuration() : Long {
        return this.duration;
    }

    fun setVisible(visible: Boolean) {
        this.visible = visible
    }

    override fun postScale(x: Float, y: Float) {
        calculator.scaleBy(x, y);
    }

    override fun addResetListener(callback: () -> Unit) {
        calculator.addResetListener(callback);
    }

    override fun addTranslateListener(callback: (x: Float, y: Float) -> Unit) {
        calculator.addTranslateListener(callback);
    }

    override fun getEditMode(): ObjectEditMode {
        return editMode;
    }

    override fun getId(): String {
        return this.objectId;
    }

    /**
     * Snapshots the bitmap so that later setBitmap or recycle calls do not alter the saved state.
     * A null config falls back to ARGB_8888 and mutability is kept; !! throws NullPointerException
     * if copy returns null.
     */
    override fun getState(): ObjectState {
        val  copy = this.getBitmap().copy(this.getBitmap().config ?: Bitmap.Config.ARGB_8888, this.getBitmap().isMutable)!!;
        val calculatorState = calculator.createState(container);
        return ImageState(this, copy, calculatorState);
    }

    override fun getType(): MediaType {
        return mediaType;
    }

    override fun getWidth(): Int {
        return calculator.width;
    }

    override fun setSelected(selected: Boolean) {
        this.selected = selected;
    }

    override fun setStoryMode(storyMode: StoryMode) {
        this.storyMode = storyMode;
    }

    override fun getHeight(): Int {
        return calculator.height;
    }

    override fun isHidden(): Boolean {
        return this.hidden;
    }

    override fun setStorageType(storageType: StorageType) {
        this.storageType = storageType;
    }

    override fun setTransformation(transformation : ObjectTransformation) {
        this.transformation = transformation;
    }

    override fun getOpacity(): Float {
        return this.opacity;
    }

    override fun addScaleListener(callback: (factor: Float, degree: Float) -> Unit) {
        calculator.addScaleListener(callback);
    }

    fun setDraggable(draggable : Boolean) {
        this.draggable = draggable;
    }

    override fun setBackupStorageType(fallbackStorage: StorageType) {
        this.fallbackStorage = fallbackStorage;
    }

    override fun getObjectWidth(): Int {
        return this.getWidth();
    }

    override fun getBoundWidth(): Int {
        return calculator.boundWidth;
    }

    override fun getBackupStorageType(): StorageType {
        return this.fallbackStorage;
    }

    override fun getTint(): Int? {
        return this.tint;
    }

    override fun getBottomRight(): Point {
        return calculator.bottomRight;
    }

    fun setFlipped(flip: Boolean) {
        this.flipped = flip;
    }

    override fun getObjectHeight(): Int {
        return this.getHeight();
    }

    /**
     * Stores the flag before notifying, so a callback that reads isActive sees the new value.
     */
    override fun setActive(active: Boolean) {
        this.active = active;
        getOnVisibilityChanged()?.invoke(active);
    }

    fun isFlipped(): Boolean {
        return this.flipped;
    }

    fun setLayerOrder(layerOrder: Int) {
    }

    /**
     * Ignored when the id is a controller id; together with setOpacity, this leaves such objects
     * drawn with alpha 1 * 1.
     */
    override fun setAlpha(factor: Float) {
        if (StringIdFactory().isControllerId(getId())) {
            return;
        }
        this.sizeFactor = factor
    }

    /**
     * Adds a relative turn to the current rotation, unlike setRotation, which targets an absolute
     * angle.
     */
    override fun postRotate(angle: Float) {
        calculator.rotateBy(angle);
    }

    override fun setHidden(hidden: Boolean) {
        this.hidden = hidden;
    }

    override fun reloadGl() {
        drawer.initGl();
    }

    override fun setEditable(editable: Boolean) {
        this.editable = editable;
    }

    fun isVisible(): Boolean {
        return this.visible;
    }

    fun setResizable(resizable: Boolean) {
        this.resizable = resizable;
    }

    fun setBlend(blend: Int) {
    }

    fun isDraggable(): Boolean {
        return this.draggable;
    }

    override fun getTopRight(): Point {
        return calculator.topRight;
    }

    override fun addOptionsListener(callback: (ObjectOptions) -> Unit) {
        calculator.addOptionsListener(callback);
    }

    override fun getTopLeft(): Point {
        return calculator.topLeft;
    }

    override fun isLooping(): Boolean {
        return looping;
    }

    fun isPlaying(): Boolean {
        return playing;
    }

    override fun play() {
    }

    override fun reset() {
    }

    override fun pause() {
    }

    /**
     * Unlike GifObject, no tint is passed, so the stored tint is only returned by getTint. With
     * container 1080 x 1920 and zoom 1.5 the target is 720 x 1280, and the alpha is opacity times
     * sizeFactor, e.g. 0.8 * 0.5 = 0.4.
     */
    override fun draw(): Boolean {
        return drawer.draw( (container.width / zoom).roundToInt(), (container.height / zoom).roundToInt(), getBoundWidth(), getBoundHeight(), getRotation(), getPivotX(), getPivotY(), getOpacity() * getSizeFactor());
    }
}
