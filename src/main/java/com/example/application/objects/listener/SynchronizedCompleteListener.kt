/*
 * Runs queued actions once under the instance lock; the list then becomes null, so later runs do
 * nothing.
 */
package com.example.application.objects.listener

import java.util.LinkedList

class SynchronizedCompleteListener : CompleteListener {

    private var pendingActions: MutableList<() -> Unit>? = LinkedList()

    @Synchronized
    fun runPendingActions() {
        pendingActions?.forEach { it.invoke() }
        pendingActions = null
    }

}
