/*
 * A MediaObject that also reports its ObjectFormat, which may be null.
 */
package com.example.application.objects

interface LiveMediaObject : MediaObject {
    fun getFormat() : ObjectFormat?
}
