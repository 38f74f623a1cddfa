/*
 * Supplies fixed ids for the controllers, the root media and frame objects and the template
 * object, recognises controller ids and makes new ones.
 */
package com.example.application.objects.id

interface IdFactory {
    fun getScaleControllerId(): String
    fun getMuteControllerId(): String
    fun getCloseControllerId(): String
    fun getRootFrameObjectId(): String
    fun isControllerId(id: String): Boolean
    fun getRootMediaObjectId(): String
    fun getRotateControllerId(): String
    fun generateId(): String
    fun getTemplateObjectId(): String
}
