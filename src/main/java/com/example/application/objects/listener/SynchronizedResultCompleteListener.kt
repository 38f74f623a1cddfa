package com.example.application.objects.listener

import com.example.application.objects.MediaObject
import java.util.LinkedList

class SynchronizedResultCompleteListener : CompleteResultListener {

    private var callbacks: MutableList<(MediaObject) -> Unit> = LinkedList()

    @Synchronized
    override fun addCompleteCallback(action: (MediaObject) -> Unit): CompleteResultListener {
        callbacks.add(action)
        return this
    }

    @Synchronized
    fun notifyComplete(obj: MediaObject) {
        callbacks.forEach { it.invoke(obj) }
        // Cleared after notifying, so each callback fires once; later notifications reach only
        // callbacks added afterwards.
        callbacks.clear()
    }

}
