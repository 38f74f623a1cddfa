package com.example.application.objects

/**
 * A media object that contains other media objects. addChild accepts null.
 */
interface MediaObjectGroup : MediaObject {
    fun getChildren(): List<*>
    fun addChild(child: MediaObject?)
    fun removeChild(child: MediaObject)

    fun getObjects(): List<*>
}
