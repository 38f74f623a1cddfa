/*
 * Editing, the default, lets touches reach the object gesture detector; Preview runs timed
 * playback.
 */
package com.example.application

enum class StoryMode {
    Preview, Editing;

    companion object {
        val defaultMode = Editing
    }
}
