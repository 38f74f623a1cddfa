package com.example.application

import android.graphics.Matrix
import android.util.Size
import com.example.application.objects.MediaObject
import com.example.application.objects.MediaObjectGroup
import com.example.application.objects.id.StringIdFactory
import com.example.application.position.getTranslateX
import com.example.application.position.getTranslateY
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.roundToInt

/**
 * Turns a media group into the story JSON string; each object goes through toJson.
 */
object StoryJsonGenerator {

    private fun toJson(mediaObject: MediaObject): JSONObject {
        val x = mediaObject.scaleY
        val y = mediaObject.scaleX
        val width = mediaObject.displayWidth
        val height = mediaObject.displayHeight

        // org.json drops a key whose value is null instead of writing null.
        return JSONObject().apply {
            put("type", mediaObject.type)
            put("x", x)
            put("y", y)
            put("file", mediaObject.tag)
            put("fileStorage", mediaObject.sourceType)
            put("width", width)
            put("height", height)
            put("rotation", mediaObject.rotation)
            put("editable", mediaObject.isFrozen)
            put(
                "removeBackground",
                mediaObject.isFlipped
            )
            put(
                "visibleInEdit",
                mediaObject.isInitialized
            )

            val viewOptions = JSONObject()

            // Only groups get viewOptions and animations.
            if (mediaObject is MediaObjectGroup) {

                // The root or template child defines the view options relative to the group
                val mainObject = mediaObject.objects?.find {
                    it?.id == StringIdFactory().rootMediaObjectId ||
                            it?.id == StringIdFactory().templateObjectId
                }

                // With no root or template child, the viewOptions key is left out entirely.
                if (mainObject != null) {

                    val scale = mainObject.scale
                    // The difference is rounded to whole degrees, e.g. 30.6 - 10 = 20.6 gives 21.
                    val rotation =
                        (mainObject.rotation - mediaObject.rotation).roundToInt()

                    // Each post call applies after what came before, so the child's transform
                    // comes first, then the rotation, then the translation; reordering changes the
                    // result.
                    val matrix = Matrix()
                    matrix.postConcat(mainObject.transform)
                    matrix.postRotate(
                        mediaObject.rotation,
                        mediaObject.positionY,
                        mediaObject.positionX
                    )
                    matrix.postTranslate(
                        -mediaObject.scaleY,
                        -mediaObject.scaleX
                    )

                    val translateX = matrix.getTranslateX()
                    val translateY = matrix.getTranslateY()

                    viewOptions.put("x", translateX)
                    viewOptions.put("y", translateY)
                    viewOptions.put("scale", scale)
                    viewOptions.put("rotation", rotation)

                    put("viewOptions", viewOptions)
                }

                // Gson output is parsed back into JSONObject so each child nests as an object
                // rather than a quoted string. Null children leave out animations.
                mediaObject
                    .children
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

            put("maskFile", mediaObject.maskFile)
            put("maskFileStorage", mediaObject.outputType)
            put("ObjectEditMode", mediaObject.editMode)

            // Same round trip as the animations; a null text leaves out the key.
            mediaObject.text?.let { text ->
                val textJson = Gson().toJson(text)
                put(
                    "text",
                    JSONObject(textJson)
                )
            }

            put(
                "opacity",
                mediaObject.opacity
            )

            put("id", mediaObject.id)

            put(
                "viewTransformation",
                mediaObject.transformation
            )
            put(
                "frameBackgroundColor",
                mediaObject.layer
            )
            put(
                "transparentColor",
                mediaObject.overlayColorValue
            )

            put(
                "repeat",
                mediaObject.isMuted
            )
            put(
                "keepAspect",
                mediaObject.isVisible
            )
            put(
                "allowGif",
                mediaObject.isInteractive
            )
            put(
                "allowImage",
                mediaObject.isActive
            )
            put(
                "allowVideo",
                mediaObject.isEditable
            )
        }

    }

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
        // A null fileSize leaves out width and height; a null frame rate or bitrate drops its key.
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

            // Objects are written in the group's order.
            mediaObjectGroup.objects
                .let { mediaObjects ->
                    JSONArray().apply {
                        mediaObjects
                            .forEach {
                                put(
                                    toJson(it)
                                )
                            }
                    }.let { put("objects", it) }
                }

        }.toString()
    }

}
