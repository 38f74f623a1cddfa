/*
 * Presents an animated GIF as a movable, drawable object inside a container. All geometry (size,
 * rotation, scale, translation, pivot, corner points and the matching listeners) is read from and
 * forwarded to the PositionCalculator. Playback goes to the GifImage, and pixels go through a
 * BitmapDrawer whose GIF-sized bitmap is also wrapped by a Canvas. Each draw clears that bitmap,
 * paints the image's current frame onto it, reloads the drawer's texture and draws it at the
 * container size divided by zoom. Most other fields are flags and metadata that the setters store
 * and the getters return unchanged.
 */
package com.example.application.objects

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PorterDuff
import android.media.MediaFormat
import com.example.application.ObjectOptions
import com.example.application.ObjectTransformation
import com.example.application.StorageType
import com.example.application.StoryMode
import com.example.application.media.gif.GifImage
import com.example.application.media.image.BitmapDrawer
import com.example.application.media.text.Text
import com.example.application.objects.state.GifState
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
 * The constructor without a touch listener argument creates a TwoPointerObjectEditor bound back to
 * this object. The other constructor accepts any listener, or null, and binds nothing.
 */
class GifObject : LiveMediaObject, Object {

    /**
     * Stored as is and handed to the drawer as the last argument of draw; getTint returns the same
     * value.
     */
    private var tint: Int? = null
    private var options: ObjectOptions? = null
    private var looping : Boolean = false;
    private  var playing = false;
    /**
     * The size used by draw and getState; getContainer instead returns calculator.rootSize.
     */
    private val container : ContainerSize;
    /**
     * Divides the container size in draw, so a container 1080 wide at zoom 2 draws into 540.
     */
    private var zoom : Float;
    private val touchListener: TouchEventListener?;
    private val calculator: PositionCalculator;
    private val objectId: String;
    private var name = "";
    private var storageType = StorageType.defaultType;
    private var sourcePath = "";
    private var fallbackStorage = StorageType.defaultType;
    private val format: ObjectFormat;
    private val mediaType = MediaType.Gif;
    /**
     * gif.duration divided by 1000 with integer truncation, so 2500 becomes 2, while format keeps
     * the undivided 2500.
     */
    private val duration : Long;
    private val gifImage : GifImage;
    private val drawer: BitmapDrawer;
    /**
     * Wraps drawer.bitmap, so anything gifImage paints here lands in the bitmap the drawer draws.
     */
    private val canvas : Canvas;
    private var visible = true;
    private var active = false;
    /**
     * Set by setAlpha and multiplied with opacity in draw; opacity 0.8 with factor 0.5 gives 0.4.
     */
    private var sizeFactor = 1f;
    private var locked = false;
    private var hidden = false;
    private var flipped = false;
    private var layer: Int = 0;
    private var text: Text? = null;
    private var selected = false;
    private var transformation = ObjectTransformation.NONE;
    private var storyMode = StoryMode.defaultMode;
    private var draggable = true;
    private var resizable = true;
    private var editable = true;
    private var editMode = ObjectEditMode.defaultMode;
    private var opacity = 1f;

    /**
     * Invoked by setActive with the new flag whenever it is non-null.
     */
    private var visibilityCallback: ((Boolean) -> Unit)? = null;

    /**
     * Creates the empty ARGB_8888 target at 4 bytes per pixel, so a 480 x 270 GIF needs 518,400
     * bytes. Bitmap.createBitmap throws IllegalArgumentException if either dimension is 0 or less.
     */
    private fun createBitmap2(image: GifImage) : Bitmap {
        val bitmap = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888)
        return bitmap;
    }

    /**
     * Only Everything and OnlyContent allow content edits. Every other mode yields false, and
     * setEditMode then disables the touch listener.
     */
    private fun isContentEditable(editMode: ObjectEditMode): Boolean {
        return editMode == ObjectEditMode.Everything || editMode == ObjectEditMode.OnlyContent;
    }

    override fun setEditMode(newMode: ObjectEditMode) {
        editMode = newMode;
        touchListener?.setEnabled(isContentEditable(editMode));
    }

    /**
     * Despite the parameter name, the value is written to calculator.isDirty, which the
     * updateIfDirty call in updatePosition consults.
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

    override fun getFormat(): ObjectFormat? {
        return format;
    }

    /**
     * Delegates with a fresh TwoPointerObjectEditor, then binds that editor to this object. The
     * cast holds because getTouchListener returns the editor just passed as touchListener.
     */
    constructor(
        gif: GifImage,
        container: ContainerSize,
        zoom: Float,
        context: Context,
        objectId : String,
        calculator: PositionCalculator
    ): this(gif, container, zoom, context, TwoPointerObjectEditor(), calculator, objectId) {
        (getTouchListener() as TwoPointerObjectEditor).setEditedObject(this);
    }

    constructor(
        gif: GifImage,
        container: ContainerSize,
        zoom: Float,
        context: Context,
        touchListener: TouchEventListener?,
        calculator: PositionCalculator,
        objectId : String
    ) {
        this.transformation = ObjectTransformation.NONE;
        // The format keeps the image's full duration value, unlike the duration field set on the
        // next line.
        this.format = ObjectFormat(gif.duration, 30, MediaFormat(), null);
        this.duration = gif.duration / 1000;
        this.container = container;
        this.zoom = zoom;
        this.gifImage = gif;
        // The drawer owns the blank GIF-sized bitmap. The canvas must be built from drawer.bitmap
        // so that frames painted later reach what the drawer renders.
        this.drawer = BitmapDrawer(createBitmap2(gif), context);
        this.canvas = Canvas(this.drawer.bitmap);
        // The listener's enabled state is left as it is until setEditMode is called.
        this.touchListener = touchListener;
        this.calculator = calculator;
        this.objectId = objectId;
        // Only a calculator with both dimensions 0 takes the GIF size, e.g. 480 x 270. A
        // calculator that already carries a size, even 0 x 200, keeps it.
        if (calculator.width == 0 && calculator.height == 0) {
            calculator.height = gif.height;
            calculator.width = gif.width;
        }
        // Field initializers run before this body, so isLooping() is false here and the image
        // receives false until setLooping is called.
        gif.setVisible(this.isLooping());
    }

    override fun applyOptions(options: ObjectOptions) {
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
        return layer;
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
        return this.editable;
    }

    override fun updatePosition() {
        calculator.updateIfDirty();
    }

    /**
     * stop, pause and reset all just pause the image; none of them rewinds it here.
     */
    override fun stop() {
        gifImage.pause();
    }


    override fun getPivotY(): Float {
        return calculator.pivotY;
    }

    /**
     * Converts the absolute angle to a relative turn. Going from 30 to 90, the calculator rotates
     * by 60; going from 30 to -10, it rotates by -40.
     */
    override fun setRotation(degree: Float) {
        calculator.rotateBy(degree - calculator.rotation);
    }

    override fun updateZoom(float: Float) {
        this.setZoom(float);
    }

    /**
     * Copies calculator.matrix first so the calculator's own matrix is not changed. It then
     * applies the rotation about the pivot and reads the x translation. With an identity matrix,
     * 180 degrees about pivot (100, 100) gives 200.
     */
    override fun getTranslateXValue(): Float {
        return Matrix(calculator.matrix).apply { postRotate(calculator.rotation, calculator.pivotX, calculator.pivotY) }.getTranslateX();
    }

    override fun setOptions(options : ObjectOptions?) : Unit {
        this.options = options;
    }

    /**
     * Same steps as getTranslateXValue, reading the y translation instead.
     */
    override fun getTranslateYValue(): Float {
        return Matrix(calculator.matrix).apply { postRotate(calculator.rotation, calculator.pivotX, calculator.pivotY) }.getTranslateY();
    }

    /**
     * Comes from the calculator's rootSize, not from the container field used by draw and
     * getState.
     */
    override fun getContainer(): ContainerSize {
        return calculator.rootSize;
    }

    fun getSizeFactor(): Float {
        return sizeFactor;
    }

    override fun getPositionMatrix(): Matrix {
        return calculator.matrix;
    }

    fun getOnVisibilityChanged(): ((Boolean) -> Unit)? {
        return visibilityCallback;
    }

    override fun setLooping(looping: Boolean) {
        this.looping = looping;
        gifImage.setVisible(looping);
    }

    fun setZoom(zoom: Float) {
        this.zoom = zoom;
    }

    override fun isSelected(): Boolean {
        return this.selected;
    }

    override fun setAnimations(animations: List<Animation>) {
    }

    override fun addExtraRotationListener(callback: (Float) -> Unit) {
        calculator.addExtraRotationListener(callback);
    }

    override fun getSource(): String {
        return this.name;
    }

    override fun getText(): Text? {
        return this.text;
    }

    override fun getZoom(): Float {
        return this.zoom;
    }

    fun isActive(): Boolean {
        return active;
    }

    override fun setPath(sourcePath: String) {
        this.sourcePath = sourcePath;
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

    override fun setOpacity(opacity: Float) {
        this.opacity = opacity;
    }

    /**
     * Only the drawer is released here.
     */
    override fun destroy() {
        drawer.release();
    }

    override fun getDuration(): Long {
        return duration;
    }

    fun setVisible(visible: Boolean) {
        this.visible = visible;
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
        return this.editMode;
    }

    fun setDraggable(draggable : Boolean) {
        this.draggable = draggable;
    }

    override fun setStoryMode(storyMode: StoryMode) {
        this.storyMode = storyMode;
    }

    override fun isHidden(): Boolean {
       return this.hidden;
    }

    override fun getId(): String {
        return this.objectId;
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

    override fun setSelected(selected: Boolean) {
        this.selected = selected;
    }

    /**
     * Bundles this object, the image's playback state, the calculator's state measured against the
     * container field, and the looping flag.
     */
    override fun getState(): ObjectState {
        return GifState(this, gifImage.state, calculator.createState(container), isLooping());
    }

    override fun getType(): MediaType {
        return mediaType;
    }

    override fun getBottomRight(): Point {
        return calculator.bottomRight;
    }

    fun setFlipped(flip: Boolean) {
        this.flipped = flip;
    }

    override fun setBackupStorageType(fallbackStorage: StorageType) {
        this.fallbackStorage = fallbackStorage;
    }

    override fun getObjectWidth(): Int {
        return this.getWidth();
    }

    fun isFlipped(): Boolean {
        return this.flipped;
    }

    override fun getBoundWidth(): Int {
        return calculator.boundWidth;
    }

    override fun getBackupStorageType(): StorageType {
        return this.fallbackStorage;
    }

    /**
     * Stores the flag before notifying, so a callback that reads isActive sees the new value.
     */
    override fun setActive(active: Boolean) {
        this.active = active;
        getOnVisibilityChanged()?.invoke(active);
    }

    fun setLayerOrder(layerOrder: Int) {
    }

    override fun getTint(): Int? {
        return this.tint;
    }

    /**
     * Returns whatever the drawer's draw reports. With container 1080 x 1920 and zoom 1.5 the
     * target is 720 x 1280. At zoom 0, roundToInt turns a nonzero size into Int.MAX_VALUE, and a
     * zero size becomes NaN, which throws IllegalArgumentException.
     */
    override fun draw(): Boolean {
        // render the current gif frame into the drawer's bitmap before drawing it
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // The clear above is needed because each frame is painted over the same bitmap; without
        // it, transparent areas would keep the previous frame's pixels.
        gifImage.draw(canvas);
        // Runs after painting so the drawer works from this frame's pixels rather than the ones
        // loaded for the last frame.
        drawer.reloadTexture();
        // The alpha passed is opacity times the setAlpha factor, e.g. 0.8 * 0.5 = 0.4, and the
        // tint may be null.
        return drawer.draw(
            (container.width / zoom).roundToInt(),
            (container.height / zoom).roundToInt(),
            getBoundWidth(),
            getBoundHeight(),
            getRotation(),
            getPivotX(),
            getPivotY(),
            getOpacity() * getSizeFactor(),
            getTint()
        );
    }

    override fun getObjectHeight(): Int {
        return getHeight();
    }

    override fun pause() {
        gifImage.pause();
    }

    override fun play() {
        gifImage.play();
    }

    override fun reset() {
        gifImage.pause();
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

    fun isVisible(): Boolean {
        return this.visible;
    }

    override fun getScale(): Float {
        return calculator.scale;
    }

    /**
     * Stores into sizeFactor, not opacity, so alpha and opacity multiply in draw instead of
     * replacing each other.
     */
    override fun setAlpha(factor: Float) {
        this.sizeFactor = factor;
    }

    override fun reloadGl() {
        drawer.initGl();
    }

    fun setBlend(blend: Int) {
    }

    override fun setEditable(editable: Boolean) {
        this.editable = editable;
    }

    fun setResizable(resizable: Boolean) {
        this.resizable = resizable;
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

    override fun getHeight(): Int {
        return calculator.height;
    }

    override fun isLooping(): Boolean {
        return looping;
    }

    fun isPlaying(): Boolean {
        return playing;
    }

    override fun getPath(): String {
        return sourcePath;
    }

    override fun getWidth(): Int {
        return calculator.width;
    }
}
