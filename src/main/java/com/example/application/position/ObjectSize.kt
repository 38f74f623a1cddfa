/*
 * ContainerSize that reads the source's bound size on every access, so it tracks changes.
 */
package com.example.application.position

import com.example.application.objects.Object

class ObjectSize(private val source: Object) : ContainerSize {

    override val width: Int
        get() = source.getBoundWidth()

    override val height: Int
        get() = source.getBoundHeight()
}
