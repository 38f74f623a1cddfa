/*
 * Routes touch events from one MediaObjectGroup to the objects under the finger. On a first-finger
 * down it clears its tracking and deactivates objects not under the point. It then records as
 * selected the last editable object in the list whose listener takes the event. Every event is
 * then offered to the recorded objects, and one that handles a later event becomes the only active
 * object. The result is true while any recorded object is still marked selected.
 */
package com.example.application.position.listener

import android.view.MotionEvent
import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_POINTER_DOWN
import com.example.application.objects.MediaObject
import com.example.application.objects.MediaObjectGroup
import com.example.application.objects.ObjectEditMode
import com.example.application.position.Point
import com.example.application.util.isPointInObject
import kotlin.math.roundToInt

class ObjectsGestureDetector(
    private val objectGroup: MediaObjectGroup,
): TouchEventListener {

    private var enabled = true

    /**
     * Objects picked at the last down; the value turns false when such an object rejects a down.
     */
    private val objectStates: MutableMap<MediaObject, Boolean> = mutableMapOf()
    /**
     * For each group, the children under the point that took its latest down or pointer-down
     * event.
     */
    private val groupTouches: MutableMap<MediaObjectGroup, MutableList<MediaObject>> = mutableMapOf()

    fun isEnabled(): Boolean = enabled

    /**
     * Deactivates every direct child of objectGroup except the one with the given id.
     */
    private fun deselectAllExcept(id: String) {
        objectGroup.getObjects()
            .filter { it.getId() != id }
            .forEach {
                it.setActive(false)
            }
    }

    private fun dispatchToObjects(event: MotionEvent, point: Point, objects: List<MediaObject>) {
        // Walks from the end of the list, so objects later in the list are tried first.
        for (obj in objects.asReversed()) {
            // Objects in edit mode Nothing are skipped even when the point is inside them.
            if (isPointInObject(obj, point) && obj.getEditMode() != ObjectEditMode.Nothing) {
                // A group's children under the point are tried first, and the first one that
                // handles the event records the group and ends the search.
                if (obj is MediaObjectGroup) {
                    for (child in obj.getObjects()) {
                        if (isPointInObject(child, point)) {
                            val isTouched = child.getTouchListener()?.onTouchEvent(event)
                            if (isTouched == true) {
                                objectStates[obj] = true
                                return
                            }
                        }
                    }
                }

                // A missing listener counts as not handled.
                val isTouched = obj.getTouchListener()?.onTouchEvent(event) ?: false
                if (isTouched) {
                    objectStates[obj] = true
                    break
                }
            }
        }
    }

    private fun dispatchToGroupChildren(group: MediaObjectGroup, point: Point, event: MotionEvent) {
        // The list is stored for the group only once a child handles the event, and it replaces
        // any earlier list.
        val touchList = mutableListOf<MediaObject>()
        group.getObjects().forEach { child ->
            if (isPointInObject(child, point)) {
                if (child.getTouchListener()?.onTouchEvent(event) == true) {
                    touchList.add(child)
                    groupTouches[group] = touchList
                }
            }
        }
    }

    /**
     * @return the top child of the stack if it handles the event, otherwise null
     * */
    private fun firstTouched(children: List<MediaObject>, event: MotionEvent): MediaObject? {
        // Only the last child is asked, e.g. for children [a, b] only b's listener sees the event.
        val top = children.asReversed().firstOrNull() ?: return null
        return if (top.getTouchListener()?.onTouchEvent(event) == true) top else null
    }

    private fun dispatchToSelected(event: MotionEvent, point: Point) {
        // Snapshot of the selected keys, so marking one false inside the loop does not change what
        // is iterated.
        val selected = objectStates.filter { it.value }.map { it.key }

        for (obj in selected) {
            if (obj is MediaObjectGroup) {
                // On down events the group's children are collected again. On other events only
                // the last collected child is asked, and if it handles the event the group becomes
                // the only active object.
                if (event.actionMasked == ACTION_DOWN || event.actionMasked == ACTION_POINTER_DOWN) {
                    dispatchToGroupChildren(obj, point, event)
                } else if (firstTouched(groupTouches[obj] ?: mutableListOf(), event) != null) {
                    deselectAllExcept(obj.getId())
                    obj.setActive(true)
                    break
                }
            }

            // Groups reach this point too, unless the branch above ended the loop.
            val isTouched = obj.getTouchListener()?.onTouchEvent(event) ?: false
            if (isTouched) {
                // Unmasked check: a handled first-finger down only keeps the selection, while any
                // other handled event makes this object the only active one and stops the loop.
                if (event.action != ACTION_DOWN) {
                    deselectAllExcept(obj.getId())
                    obj.setActive(true)
                    break
                }
            } else if (event.action == ACTION_DOWN) {
                objectStates[obj] = false
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled()) return false

        // Copy of the children taken before dispatch, so changes to the group during dispatch do
        // not alter this iteration.
        val objects = objectGroup.getObjects().toList()
        // Touch coordinates are rounded to whole pixels, e.g. (10.6, 3.4) becomes (11, 3).
        val point = Point(event.x.roundToInt(), event.y.roundToInt())

        // Only the first finger's down starts a new selection; pointer-down events go straight to
        // the selected objects.
        if (event.action == MotionEvent.ACTION_DOWN) {
            objectStates.clear()
            groupTouches.clear()

            objectGroup.getObjects()
                .filter { !isPointInObject(it, point) }
                .forEach { it.setActive(false) }

            dispatchToObjects(event, point, objects)
        }

        dispatchToSelected(event, point)

        // True if any object recorded at the last down is still marked selected.
        return objectStates.map { it.value }.contains(true)
    }

    override fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }
}
