package com.example.application.objects

import com.example.application.ObjectOptions
import com.example.application.ObjectTransformation
import com.example.application.StorageType
import com.example.application.StoryMode
import com.example.application.media.text.Text
import com.example.application.objects.state.ObjectState
import com.example.application.position.listener.TouchEventListener

/**
 * A scene element that adds playback, layering, editing flags and state capture on top of the
 * geometry in Object.
 */
interface MediaObject : Object {
    var editMode: ObjectEditMode
    var layer: Int
    var hidden: Boolean
    var transformation: ObjectTransformation

    fun setSelected(selected: Boolean)
    fun setOpacity(opacity: Float)

    val touchListener: TouchEventListener?

    var text: Text?

    var label: String

    var backgroundColor: Int?

    var touchEnabled: Boolean

    fun rewind()

    fun getCenterY(): Float
    fun setObjectOptions(options: ObjectOptions?)

    var sourcePath: String

    /**
     * Implementations pass this flag to their player. LottieObject forwards it to the movie on
     * every set.
     */
    var isLooping: Boolean

    var locked: Boolean

    fun setAnimations(animations: List<*>)

    var focused: Boolean

    fun setCornerRadius(cornerRadius: Float)

    var persistent: Boolean

    var storageType: StorageType

    var scaleFactor: Float

    fun destroy()

    val movieId: Long

    var interactive: Boolean

    var editable: Boolean

    fun setStoryMode(storyMode: StoryMode)

    var pinned: Boolean

    var sourceStorage: StorageType

    val scaledWidth: Int
    val scaledHeight: Int

    var dragging: Boolean

    fun pause()
    fun play()

    /**
     * LottieObject clears, redraws and returns the drawer's draw result for the current frame.
     */
    fun render(): Boolean

    fun setPadding(padding: Int)

    fun reset()

    fun setShadow(shadow: Float)

    fun setBaseScale(baseScale: Float)

    fun setLoopCount(count: Int)

    fun release()

    fun getId(): String

    /**
     * Snapshot used to restore the object later.
     */
    fun getState(): ObjectState

    fun getType(): MediaType

    fun getCenterX(): Float
}
