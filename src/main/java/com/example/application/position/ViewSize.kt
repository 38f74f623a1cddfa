/*
 * Reads a view's live size through a weak reference; once the view is collected, both sizes read
 * 0.
 */
package com.example.application.position

import android.view.View
import java.lang.ref.WeakReference

class ViewSize(view: View) : ContainerSize {

    private val viewRef = WeakReference(view)

    override val height: Int
        get() = viewRef.get()?.height ?: 0

    override val width: Int
        get() = viewRef.get()?.width ?: 0
}
