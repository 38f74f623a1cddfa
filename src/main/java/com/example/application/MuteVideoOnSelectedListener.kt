/*
 * Mutes the video while its controller is selected and restores full volume when it is deselected.
 */
package com.example.application

import com.example.application.objects.VideoObject
import com.example.application.position.listener.ChangeImageOnSelectObjectListener

class MuteVideoOnSelectedListener(private val video: VideoObject) :
    ChangeImageOnSelectObjectListener.OnSelectListener {
    override fun onSelectChanged(selected: Boolean) {
        video.audioVolume = if (selected) 0f else 1f
    }
}
