/*
 * Extends MediaObject with an ordered list of children and group-level settings. Children are
 * added by position, moved and looked up by id, and destroyed by id. The group also carries its
 * animator, visibility, movement and scaling flags, and focus, move and scale callbacks.
 */
package com.example.application.objects

import com.example.application.StoryMode
import com.example.application.objects.animation.Animation
import com.example.application.objects.animation.ObjectAnimator

/**
 * A media object that contains other media objects: the frame around a content object, and the
 * root of the story.
 */
interface MediaObjectGroup : MediaObject {
    /**
     * The return type is mutable, so callers can change the children without going through
     * addObject or removeObject.
     */
    fun getObjects(): MutableList<MediaObject>
    fun addObject(obj: MediaObject)
    fun addObject(index: Int, obj: MediaObject)
    fun removeObject(obj: MediaObject)
    fun removeObjectAt(index: Int)
    /**
     * The child is found by id, and the target is a position in the list.
     */
    fun moveObject(id: String, index: Int)
    fun indexOfObject(id: String): Int

    /**
     * Destroys and removes the child with this id.
     */
    fun destroyObject(id: String)

    fun getAnimations(): List<Animation>
    fun getAnimator(): ObjectAnimator?
    fun setAnimator(animator: ObjectAnimator?)
    fun isAnimationEnabled(): Boolean
    fun getAlpha(): Float
    fun getFillColor(): Int
    fun getStoryMode(): StoryMode
    fun getZIndex(): Int?
    fun setId(id: String)
    fun setZoom(zoom: Float)
    fun isVisible(): Boolean
    fun setVisible(visible: Boolean)
    fun isEnabled(): Boolean
    fun setEnabled(isEnabled: Boolean)
    fun isMovable(): Boolean
    fun setMovable(isMovable: Boolean)
    fun isScalable(): Boolean
    fun setScalable(scalable: Boolean)
    fun isRotatable(): Boolean
    fun isTouchable(): Boolean
    fun isSuppressCallback(): Boolean
    fun setSuppressCallback(value: Boolean)
    fun getOnFocusChanged(): ((Boolean) -> Unit)?
    fun setOnFocusChangedListener(listener: ((Boolean) -> Unit)?)
    fun getOnMoved(): (() -> Unit)?
    fun setMoveListener(listener: (() -> Unit)?)
    fun getOnScaled(): (() -> Unit)?
    fun setScaledListener(listener: (() -> Unit)?)
}
