/*
 * Listener for updates, removals and the DELETE, SELECT or DOUBLE_CLICK actions on a MediaObject.
 */
package com.example.application.objects.listener

import com.example.application.objects.MediaObject

interface OnActionWithObjectListener {
    fun onObjectUpdated(obj: MediaObject)
    fun onAction(action: Action, obj: MediaObject)
    fun onObjectRemoved(obj: MediaObject)

    enum class Action {
        DELETE, SELECT, DOUBLE_CLICK
    }
}
