package com.example.application.media

import com.example.application.objects.FrameObject
import com.example.application.objects.MediaObject

/**
 * Makes the controller objects (buttons pinned to the corners) that GlStoryView adds to a frame.
 */
interface ViewControllersFactory {
    /**
     * The controllers for this frame, or null for none.
     */
    fun createControllers(frame: FrameObject): List<MediaObject>?
}
