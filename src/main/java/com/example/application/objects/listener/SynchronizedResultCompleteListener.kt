package com.example.application.objects.listener

import com.example.application.objects.MediaObject
import java.util.LinkedList

class SynchronizedResultCompleteListener : CompleteResultListener {

    private var callbacks: MutableList<(MediaObject) -> Unit> = LinkedList()
    private var result: MediaObject? = null

    @Synchronized
    override fun addCompleteCallback(action: (MediaObject) -> Unit): CompleteResultListener {
        result?.let(action) ?: callbacks.add(action)
        return this
    }

    @Synchronized
    fun notifyComplete(obj: MediaObject) {
        // A callback added after this runs at once with the same object.
        result = obj
        callbacks.forEach { it.invoke(obj) }
        // Cleared after notifying, so each callback fires once.
        callbacks.clear()
    }

}
