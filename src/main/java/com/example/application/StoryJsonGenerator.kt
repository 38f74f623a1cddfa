/*
 * Serialises a story tree into a JSON string. generateJson writes the story-level settings and one
 * entry per top-level child, and toJson builds each entry from the frame's own getters. Groups
 * also get viewOptions, which place their main content relative to the frame, and a list of
 * Gson-serialised animations. Text is Gson-serialised as well. GlStoryView's json property calls
 * generateJson with its root frame.
 */
package com.example.application

import android.graphics.Matrix
import android.util.Size
import com.example.application.objects.FrameObject
import com.example.application.objects.MediaObject
import com.example.application.objects.MediaObjectGroup
import com.example.application.objects.id.StringIdFactory
import com.example.application.position.getTranslateX
import com.example.application.position.getTranslateY
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.roundToInt

object StoryJsonGenerator {

    /**
     * Keys mostly mirror getters, but visibleInEdit takes the deletable flag and keepAspect the
     * movable flag, so readers of this JSON must use the same pairing.
     */
    private fun toJson(mediaObject: FrameObject): JSONObject {
        val x = mediaObject.getTranslateXValue()
        val y = mediaObject.getTranslateYValue()
        val width = mediaObject.getObjectWidth()
        val height = mediaObject.getObjectHeight()

        return JSONObject().apply {
            put("type", mediaObject.getType())
            put("x", x)
            put("y", y)
            put("file", mediaObject.getSource())
            put("fileStorage", mediaObject.getStorageType())
            put("width", width)
            put("height", height)
            put("rotation", mediaObject.getRotation())
            put("editable", mediaObject.isEditable())
            put(
                "removeBackground",
                mediaObject.isRemoveBackground()
            )
            put(
                "visibleInEdit",
                mediaObject.deletable
            )

            val viewOptions = JSONObject()

            // Only groups get viewOptions and animations.
            if (mediaObject is MediaObjectGroup) {

                // The root or template child defines the view options relative to the group
                val mainObject = mediaObject.getObjects().find {
                    // Takes the first child whose id equals the root media or template id. When
                    // none matches, viewOptions is left out.
                    it.getId() == StringIdFactory().getRootMediaObjectId() ||
                            it.getId() == StringIdFactory().getTemplateObjectId()
                }

                if (mainObject != null) {

                    // Scale is the content's own. Rotation is the content angle minus the frame
                    // angle, rounded; 50.4 and 20 give 30.
                    val scale = mainObject.getScale()
                    val rotation =
                        (mainObject.getRotation() - mediaObject.getRotation()).roundToInt()

                    // The content's position matrix is rotated about the frame's pivot by the
                    // frame's rotation, then shifted back by the frame's translation. The
                    // resulting translation is the content's offset within the frame; with no
                    // rotation, content at 150,80 in a frame at 100,50 gives 50,30.
                    val matrix = Matrix()
                    matrix.postConcat(mainObject.getPositionMatrix())
                    matrix.postRotate(
                        mediaObject.getRotation(),
                        mediaObject.getPivotX(),
                        mediaObject.getPivotY()
                    )
                    matrix.postTranslate(
                        -mediaObject.getTranslateXValue(),
                        -mediaObject.getTranslateYValue()
                    )

                    val translateX = matrix.getTranslateX()
                    val translateY = matrix.getTranslateY()

                    viewOptions.put("x", translateX)
                    viewOptions.put("y", translateY)
                    viewOptions.put("scale", scale)
                    viewOptions.put("rotation", rotation)

                    put("viewOptions", viewOptions)
                }

                // Each animation is turned into JSON by Gson and parsed back into a JSONObject. A
                // null list leaves the key out, and an empty list writes an empty array.
                mediaObject
                    .getAnimations()
                    ?.let { animations ->
                        JSONArray().apply {
                            animations
                                .forEach {
                                    val animationJson = Gson().toJson(it)
                                    val animation = JSONObject(animationJson)
                                    put(animation)
                                }

                        }.let { put("animations", it) }
                    }
            }

            put("maskFile", mediaObject.getPath())
            put("maskFileStorage", mediaObject.getBackupStorageType())
            put("ObjectEditMode", mediaObject.getEditMode())

            // The text key appears only when the frame has text.
            mediaObject.getText()?.let { text ->
                val textJson = Gson().toJson(text)
                put(
                    "text",
                    JSONObject(textJson)
                )
            }

            put(
                "opacity",
                mediaObject.getAlpha()
            )

            put("id", mediaObject.getId())

            put(
                "viewTransformation",
                mediaObject.getTransformation()
            )
            put(
                "frameBackgroundColor",
                mediaObject.getFillColor()
            )
            put(
                "transparentColor",
                mediaObject.getTint()
            )

            put(
                "repeat",
                mediaObject.isLooping()
            )
            put(
                "keepAspect",
                mediaObject.isMovable()
            )
            put(
                "allowGif",
                mediaObject.acceptsGif()
            )
            put(
                "allowImage",
                mediaObject.acceptsImage()
            )
            put(
                "allowVideo",
                mediaObject.acceptsVideo()
            )
        }

    }

    /**
     * currentProgress becomes duration. Width and height appear only with an output size.
     * JSONObject.put with a null value removes the key, so a null frameRate or bitrate is simply
     * absent.
     */
    fun generateJson(
        mediaObjectGroup: MediaObjectGroup,
        currentProgress: Long,
        version: Int,
        maxTime: Long,
        minTime: Long,
        encodingFrameRate: Int?,
        encodingBitRate: Int?,
        fileSize: Size?
    ): String {
        return JSONObject().apply {
            if (fileSize != null) {
                put("width", fileSize.width)
                put("height", fileSize.height)
            }
            put("pack", "")
            put("duration", currentProgress)
            put("version", version)
            put("maxTime", maxTime)
            put("minTime", minTime)
            put("frameRate", encodingFrameRate)
            put("bitrate", encodingBitRate)

            // Each top-level child is cast to FrameObject, so any other type throws
            // ClassCastException.
            mediaObjectGroup.getObjects()
                .let { mediaObjects ->
                    JSONArray().apply {
                        mediaObjects
                            .forEach {
                                put(
                                    toJson(it as FrameObject)
                                )
                            }
                    }.let { put("objects", it) }
                }

        }.toString()
    }

}
