/*
 * Base of the sealed snapshot hierarchy, keeping the object's id and its child snapshots.
 */
package com.example.application.objects.state

import com.example.application.objects.MediaObject
import java.util.LinkedList

sealed class ObjectState(
    obj: MediaObject,
    val calculator: CalculatorState
) {
    val objectId: String = obj.getId()
    val children: MutableList<ObjectState> = LinkedList()

    /**
     * Appends in insertion order, with no duplicate check.
     */
    fun addChild(obj: ObjectState) {
        children.add(obj)
    }
}
