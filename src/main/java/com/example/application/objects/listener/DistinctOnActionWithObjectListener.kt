/*
 * Wraps another OnActionWithObjectListener and passes each call through, except that actions in
 * allowedActions drop repeats on the same object id. Updates and removals always pass through.
 */
package com.example.application.objects.listener

import com.example.application.objects.MediaObject

class DistinctOnActionWithObjectListener(
    private val listener: OnActionWithObjectListener,
    private val allowedActions: List<OnActionWithObjectListener.Action>
) : OnActionWithObjectListener {

    /**
     * Last forwarded object id for each listed action; an action with no entry yet always
     * forwards.
     */
    private val lastObjectIds = mutableMapOf<OnActionWithObjectListener.Action, String>()

    override fun onObjectUpdated(obj: MediaObject) {
        listener.onObjectUpdated(obj)
    }

    override fun onAction(action: OnActionWithObjectListener.Action, obj: MediaObject) {
        if (!allowedActions.contains(action)) {
            listener.onAction(action, obj)
            return
        }

        // Listed actions are forwarded only when the object id differs from the last one seen
        val lastObjectId = lastObjectIds[action]

        // Example with SELECT listed: ids a, a, b, a forward as a, b, a, because only an immediate
        // repeat matches.
        if (lastObjectId == obj.getId()) {
            return
        } else {
            lastObjectIds[action] = obj.getId()
        }

        listener.onAction(action, obj)
    }

    override fun onObjectRemoved(obj: MediaObject) {
        listener.onObjectRemoved(obj)
    }

}
