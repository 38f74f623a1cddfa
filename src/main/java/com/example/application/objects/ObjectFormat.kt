/*
 * Holds a duration, a frame rate, a video format and an optional audio format.
 */
package com.example.application.objects

import android.media.MediaFormat

class ObjectFormat(val duration: Long, val frameRate: Int, private val videoFormat: MediaFormat, val audioFormat: MediaFormat?) {

}
