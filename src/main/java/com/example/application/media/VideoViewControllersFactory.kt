/*
 * Adds a mute toggle in the bottom-left corner to the default controllers. It uses the parent's
 * protected bitmap and controller helpers, so it matches the other buttons in size and edit mode.
 */
package com.example.application.media

import android.content.Context
import com.example.application.GlStoryView
import com.example.application.R
import com.example.application.objects.FrameObject
import com.example.application.objects.MediaObject
import com.example.application.objects.id.IdFactory
import com.example.application.position.GRAVITY_BOTTOM
import com.example.application.position.GRAVITY_LEFT
import com.example.application.position.listener.ChangeImageOnSelectObjectListener

/**
 * The default controllers and a mute toggle (bottom left) that swaps its sound and mute icons.
 */
class VideoViewControllersFactory(
    view: GlStoryView,
    root: FrameObject,
    context: Context,
    idFactory: IdFactory,
) : DefaultViewControllersFactory(view, root, context, idFactory) {

    override fun createControllers(frame: FrameObject): List<MediaObject>? {
        val sound = bitmap(R.drawable.controller_sound)
        // The listener is made before the object it changes, with null in its place.
        // setImageObject links the two once the mute controller exists, and the sound icon is the
        // one shown first.
        val listener = ChangeImageOnSelectObjectListener(context, null, bitmap(R.drawable.controller_mute), sound)
        val mute = controller(frame, sound, idFactory.getMuteControllerId(), GRAVITY_BOTTOM or GRAVITY_LEFT, listener)
        listener.setImageObject(mute)
        // orEmpty covers the parent's nullable result, and the mute controller goes last in the
        // list.
        return super.createControllers(frame).orEmpty() + mute
    }
}
