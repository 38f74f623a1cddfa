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
 * Canvas object showing a static bitmap through a BitmapDrawer. An object whose id StringIdFactory
 * marks as the frame controller follows separate rules. Its touch listener follows frame editing,
 * it ignores scale, opacity and size factor, and it recycles its bitmap on destroy.
 */
class ImageObject : MediaObject, Object {

    private var tint: Int? = null
    private var options : ObjectOptions? = null
    private val container: ContainerSize
    private var zoom = 1f
    private var touchListener: TouchEventListener? = null
    private val calculator: PositionCalculator
    private val objectId: String
    private var name = ""
    private val drawer: BitmapDrawer
    private val mediaType = MediaType.Image
    private var text: Text? = null
    private var storageType = StorageType.getDefaultType()
    private var sourcePath = ""
    private var fallbackStorage = StorageType.getDefaultType()
    private var active = false
    private var flipped = false;
    private var visible = true
    private var sizeFactor = 1f
    private var opacity = 1f
    private var selected = false;
    private var storyMode = StoryMode.getDefaultMode()
    private var hidden = false;
    private var locked = false;
    private var layer = 0;
    private var transformation = ObjectTransformation.NONE;
    private var draggable = true;
    private var playing = false;
    private var resizable = true;
    private var editable = true;
    private var editMode = ObjectEditMode.getDefaultMode();
    private var visibilityCallback: ((Boolean) -> Unit)? = null;
    /**
     * Stays 0; nothing in this class assigns it.
     */
    private var duration = 0L;
    private var looping = false;

    /**
     * Builds its own TwoPointerObjectEditor. The editor is bound after delegation because Kotlin
     * does not allow this in the delegation call. The cast holds because the listener was just
     * stored and nothing has replaced it yet.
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
        // Size comes from the image only when the calculator has none (both 0). A calculator that
        // already carries a size keeps it.
        if (calculator.getWidth() == 0 && calculator.getHeight() == 0) {
            calculator.setWidth(image.width)
            calculator.setHeight(image.height)
        }
        // Only the content rule is applied here; the frame-controller override runs only in
        // setEditMode.
        this.touchListener?.setEnabled(isContentEditable(getEditMode()));
    }

    private fun isContentEditable(editMode: ObjectEditMode): Boolean {
        return (editMode == ObjectEditMode.Everything || editMode == ObjectEditMode.OnlyContent);
    }

    private fun isFrameEditable(editMode: ObjectEditMode): Boolean {
        return editMode == ObjectEditMode.OnlyFrame || editMode == ObjectEditMode.Everything;
    }

    /**
     * The content rule runs first. For the frame controller, the frame rule then overrides it.
     * With OnlyFrame, the frame controller is enabled and ordinary images are disabled; with
     * Everything, both are enabled.
     */
    override fun setEditMode(newEditMode: ObjectEditMode) {
        this.editMode = newEditMode;
        this.touchListener?.setEnabled(isContentEditable(newEditMode));
        // the frame controller follows the frame editing state instead
        if (StringIdFactory().isFrameControllerId(getId())) {
            this.touchListener?.setEnabled(isFrameEditable(newEditMode));
        }
    }

    override fun setSnapEnabled(snapEnabled: Boolean) {
        calculator.setSnapEnabled(snapEnabled);
    }

    override fun setOnUpdated(callback: (degree: Float) -> Unit) {
        calculator.setOnUpdate(callback);
    }

    override fun getRotation(): Float {
        return calculator.getRotation();
    }

    override fun applyOptions(options : ObjectOptions) {
        calculator.applyOptions(options);
    }

    override fun getX(): Int {
        return calculator.getX();
    }

    override fun getMatrix(): Matrix {
        return calculator.getMatrix();
    }

    override fun setLayer(layer: Int) {
        this.layer = layer;
    }

    override fun setPlaying(playing: Boolean) {
        this.playing = playing;
    }

    override fun translate(x: Float, y: Float) {
        calculator.translate(x, y);
    }

    override fun getTransformation(): ObjectTransformation {
        return this.transformation;
    }

    override fun setLocked(locked: Boolean) {
        this.locked = locked;
    }

    override fun setSkew(skew: Float) {
    }

    override fun getPosition(): Point {
        return calculator.getPosition();
    }

    override fun getLayer(): Int {
        return this.layer;
    }

    override fun getPivotX(): Float {
        return calculator.getTransformMatrix().getTranslateY();
    }

    override fun getTouchListener(): TouchEventListener? {
        return touchListener;
    }

    override fun setText(text: Text?) {
        this.text = text;
    }

    override fun setName(name: String) {
        this.name = name;
    }

    override fun setTint(color: Int?) {
        this.tint = color;
    }

    override fun isEditable(): Boolean {
        return editable;
    }

    override fun getSourcePath() : String {
        return this.sourcePath;
    }

    override fun resetTransform() {
        calculator.resetTransform();
    }

    override fun stop() {
    }

    override fun getPivotY(): Float {
        return calculator.getTransformMatrix().getTranslateX();
    }

    override fun setRotation(degree: Float) {
        calculator.setRotation(degree);
    }

    override fun setScale(scale: Float) {
        // The frame controller ignores scale changes, so its zoom stays at the constructor value.
        if (StringIdFactory().isFrameControllerId(getId())) {
            return;
        }
        this.setZoom(scale);
    }

    override fun getSkewX(): Float {
        return calculator.getSkewX();
    }

    override fun setOptions(options : ObjectOptions?) {
        this.options = options;
    }

    override fun getSkewY(): Float {
        return calculator.getSkewY();
    }

    fun getSizeFactor(): Float {
        return this.sizeFactor;
    }

    override fun getContainer(): ContainerSize {
        return calculator.getContainer();
    }

    override fun getTransformMatrix(): Matrix {
        return calculator.getTransformMatrix();
    }

    override fun getScale(): Float {
        return calculator.getScale();
    }

    fun getBitmap(): Bitmap {
        return drawer.getBitmap()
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
     * Only the drawer's bitmap changes. Calculator width and height keep their previous values.
     */
    fun setBitmap(image: Bitmap) {
        drawer.setBitmap(image);
    }

    override fun setAnimations(animations: List<ObjectAnimation>) {
    }

    fun setTouchListener(listener: TouchEventListener?) {
        this.touchListener = listener;
    }

    override fun setOnMove(callback: (position: Point) -> Unit) {
        calculator.setOnMove(callback);
    }

    override fun getName(): String {
        return name;
    }

    override fun getText(): Text? {
        return this.text;
    }



    override fun getZoom(): Float {
        return this.zoom;
    }

    override fun isActive(): Boolean {
        return this.active;
    }

    override fun setSourcePath(path: String) {
        this.sourcePath = path;
    }

    override fun setElevation(degree: Float) {
    }

    override fun isResizable(): Boolean {
        return this.resizable;
    }

    override fun getStorageType(): StorageType {
        return storageType;
    }

    override fun setOpacity(opacity: Float) {
        // The frame controller's opacity therefore always stays at its initial 1.
        if (StringIdFactory().isFrameControllerId(getId())) {
            return;
        }
        this.opacity = opacity
    }

    override fun destroy() {
        // Only the frame controller's bitmap is recycled, and this happens before the drawer is
        // released. No other bitmap is recycled by this method.
        if (StringIdFactory().isFrameControllerId(getId())) {
            this.getBitmap().recycle();
        }
        drawer.release();
        // After destroy, getTouchListener returns null.
        setTouchListener(null);
    }

    override fun getDuration() : Long {
        return this.duration;
    }

    override fun setVisible(visible: Boolean) {
        this.visible = visible
    }

    override fun move(x: Float, y: Float) {
        calculator.move(x, y);
    }

    override fun setOnChanged(callback: () -> Unit) {
        calculator.setOnChanged(callback);
    }

    override fun setOnDrag(callback: (x: Float, y: Float) -> Unit) {
        calculator.setOnDrag(callback);
    }

    override fun getEditMode(): ObjectEditMode {
        return editMode;
    }

    override fun getId(): String {
        return this.objectId;
    }

    override fun getState(): ObjectState {
        // Independent copy, so a later setBitmap or redraw cannot change the snapshot. Bitmap.copy
        // returns null when the config cannot be copied, and !! then throws NullPointerException.
        val  copy = this.getBitmap().copy(this.getBitmap().config, this.getBitmap().isMutable)!!;
        val calculatorState = calculator.createState(container);
        return ImageState(this, copy, calculatorState);
    }

    override fun getType(): MediaType {
        return mediaType;
    }

    override fun getWidth(): Int {
        return calculator.getWidth();
    }

    override fun setSelected(selected: Boolean) {
        this.selected = selected;
    }

    override fun setStoryMode(storyMode: StoryMode) {
        this.storyMode = storyMode;
    }

    override fun getHeight(): Int {
        return calculator.getHeight();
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

    override fun setOnResize(callback: (factor: Float, degree: Float) -> Unit) {
        calculator.setOnResize(callback);
    }

    override fun setDraggable(draggable : Boolean) {
        this.draggable = draggable;
    }

    override fun setFallbackStorage(fallbackStorage: StorageType) {
        this.fallbackStorage = fallbackStorage;
    }

    override fun getSizeWidth(): Int {
        return this.getWidth();
    }

    override fun getRotationAngle(): Int {
        return calculator.getRotationAngle();
    }

    override fun getFallbackStorage(): StorageType {
        return this.fallbackStorage;
    }

    override fun getTint(): Int? {
        return this.tint;
    }

    override fun getOrigin(): Point {
        return calculator.getOrigin();
    }

    override fun setFlipped(flip: Boolean) {
        this.flipped = flip;
    }

    override fun getSizeHeight(): Int {
        return this.getHeight();
    }

    override fun setActive(active: Boolean) {
        this.active = active;
        getOnVisibilityChanged()?.invoke(active);
    }

    override fun isFlipped(): Boolean {
        return this.flipped;
    }

    override fun setLayerOrder(layerOrder: Int) {
    }

    override fun setSizeFactor(factor: Float) {
        // The frame controller's size factor always stays 1. Together with its fixed opacity, it
        // always draws at alpha 1.
        if (StringIdFactory().isFrameControllerId(getId())) {
            return;
        }
        this.sizeFactor = factor
    }

    override fun setAngle(angle: Float) {
    }

    override fun setHidden(hidden: Boolean) {
        this.hidden = hidden;
    }

    override fun release() {
        drawer.initGl();
    }

    override fun setEditable(editable: Boolean) {
        this.editable = editable;
    }

    override fun isVisible(): Boolean {
        return this.visible;
    }

    override fun setResizable(resizable: Boolean) {
        this.resizable = resizable;
    }

    override fun setBlend(blend: Int) {
    }

    override fun isDraggable(): Boolean {
        return this.draggable;
    }

    override fun getAnchor(): Point {
        return calculator.getAnchor();
    }

    override fun setOnMoved(callback: (position: Point) -> Unit) {
        calculator.setOnMoved(callback);
    }

    override fun getCenter(): Point {
        return calculator.getCenter();
    }

    override fun isLooping(): Boolean {
        return looping;
    }

    override fun isPlaying(): Boolean {
        return playing;
    }

    override fun play() {
    }

    override fun reset() {
    }

    override fun pause() {
    }

    override fun draw(): Boolean {
        // Width and height are container size over zoom, rounded: 1080 / 1.5 gives 720. Alpha is
        // opacity times sizeFactor, e.g. 1 × 0.5 = 0.5.
        return drawer.draw( (container.getWidth() / zoom).roundToInt(), (container.getHeight() / zoom).roundToInt(), getRotationAngle(), getX(), getRotation(), getSkewY(), getSkewX(), getOpacity() * getSizeFactor());
    }
}
