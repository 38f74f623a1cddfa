/*
 * Implements IdFactory with constant strings for the four controllers, the two root objects and
 * the template object, and with random UUID strings for new ids. Each getter returns the same
 * companion constant on every call, so ids from different instances compare equal by value.
 */
package com.example.application.objects.id

import java.util.UUID

class StringIdFactory : IdFactory {

    companion object {
        private const val scaleControllerId = "controller_scale"
        private const val muteControllerId = "controller_mute"
        private const val closeControllerId = "controller_close"
        private const val rotateControllerId = "controller_rotate"
        private const val rootMediaObjectId = "root_media_object"
        private const val rootFrameObjectId = "root_frame_object_id"
        private const val templateObjectId = "template_object_id"
    }


    override fun getScaleControllerId(): String {
        return scaleControllerId
    }

    override fun getMuteControllerId(): String {
        return muteControllerId
    }

    override fun getCloseControllerId(): String {
        return closeControllerId
    }

    override fun getRootFrameObjectId(): String {
        return rootFrameObjectId
    }

    /**
     * True only for the scale, mute, close and rotate ids; the root and template ids return false.
     */
    override fun isControllerId(id: String): Boolean {
        return id == scaleControllerId
                || id == muteControllerId
                || id == closeControllerId
                || id == rotateControllerId
    }

    override fun getRootMediaObjectId(): String {
        return rootMediaObjectId
    }

    override fun getRotateControllerId(): String {
        return rotateControllerId
    }

    /**
     * A random UUID prints as 36 hex digits and hyphens, so it can never equal one of the
     * underscore constants above.
     */
    override fun generateId(): String {
        return  UUID.randomUUID().toString()
    }

    override fun getTemplateObjectId(): String {
        return templateObjectId
    }
}
