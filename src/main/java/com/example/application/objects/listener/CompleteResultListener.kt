/*
 * Registers callbacks that take a MediaObject; returning the listener lets calls be chained.
 */
package com.example.application.objects.listener

import com.example.application.objects.MediaObject

interface CompleteResultListener {
    fun addCompleteCallback(action: (MediaObject) -> Unit): CompleteResultListener
}
