package com.example.application.objects

import com.example.application.ObjectOptions
import com.example.application.ObjectTransformation
import com.example.application.StorageType
import com.example.application.StoryMode
import com.example.application.media.text.Text
import com.example.application.objects.animation.Animation
import com.example.application.objects.state.ObjectState
import com.example.application.position.listener.TouchEventListener

/**
 * A scene element that adds playback, layering, editing flags and state capture on top of the
 * geometry in Object.
 */
interface MediaObject : Object {
    fun getId(): String
    fun getType(): MediaType

    /**
     * Snapshot used to restore the object later.
     */
    fun getState(): ObjectState

    /**
     * Draws the current frame on the GL thread. Returns whether everything was drawn.
     */
    fun draw(): Boolean
    fun reloadGl()
    fun destroy()

    fun play()
    fun pause()
    fun stop()
    fun reset()

    /**
     * Milliseconds; 0 for objects without a time line.
     */
    fun getDuration(): Long
    fun isLooping(): Boolean
    fun setLooping(looping: Boolean)

    fun getTouchListener(): TouchEventListener?
    fun isSelected(): Boolean
    fun setSelected(selected: Boolean)

    /**
     * Marks the object as the one the current gesture edits.
     */
    fun setActive(active: Boolean)
    fun getEditMode(): ObjectEditMode
    fun setEditMode(mode: ObjectEditMode)
    fun setStoryMode(storyMode: StoryMode)
    fun getTransformation(): ObjectTransformation
    fun setTransformation(transformation: ObjectTransformation)
    fun setOptions(options: ObjectOptions?)
    fun setRotation(rotation: Float)

    /**
     * Top-left corner of the unrotated box, and the box size, in story pixels.
     */
    fun getTranslateXValue(): Float
    fun getTranslateYValue(): Float
    fun getObjectWidth(): Int
    fun getObjectHeight(): Int
    fun setTranslateXValue(x: Float) = translate(x - getTranslateXValue(), 0f)
    fun setTranslateYValue(y: Float) = translate(0f, y - getTranslateYValue())
    fun setObjectWidth(width: Int) = postScale(width / getObjectWidth().toFloat(), 1f)
    fun setObjectHeight(height: Int) = postScale(1f, height / getObjectHeight().toFloat())

    fun getText(): Text?
    fun setText(text: Text?)
    fun setAnimations(animations: List<Animation>)

    fun getOpacity(): Float
    fun setOpacity(opacity: Float)
    fun setAlpha(alpha: Float)

    /**
     * The colour drawn transparent, or null.
     */
    fun getTint(): Int?
    fun setTint(color: Int?)
    fun isLocked(): Boolean
    fun setLocked(locked: Boolean)
    fun isHidden(): Boolean
    fun setHidden(hidden: Boolean)
    fun isEditable(): Boolean
    fun setEditable(editable: Boolean)

    /**
     * The media file ("file" in the project) and where it is stored.
     */
    fun getSource(): String
    fun setSource(source: String)
    fun getStorageType(): StorageType
    fun setStorageType(storageType: StorageType)

    /**
     * The mask file ("maskFile" in the project) and where it is stored.
     */
    fun getPath(): String
    fun setPath(path: String)
    fun getBackupStorageType(): StorageType
    fun setBackupStorageType(storageType: StorageType)

    /**
     * Frame-level settings; content objects keep the defaults.
     */
    fun setFillColor(color: Int) {}
    fun setZIndex(order: Int?) {}
    fun setTouchable(isTouchable: Boolean) {}
    fun setRotatable(isRotatable: Boolean) {}
    fun setAnimationEnabled(enabled: Boolean) {}
    fun setAllowImage(allow: Boolean) {}
    fun setAllowVideo(allow: Boolean) {}
    fun setAllowGif(allow: Boolean) {}
    fun acceptsVideo(): Boolean = false
    fun acceptsGif(): Boolean = false
    fun setRemoveBackground(remove: Boolean) {}
    fun isRemoveBackground(): Boolean = false

    /**
     * A slot the user may fill with picked media.
     */
    fun isReplaceable(): Boolean = getType() == MediaType.Template ||
            isEditable() && getType() in listOf(MediaType.Image, MediaType.Video, MediaType.Gif)
}
