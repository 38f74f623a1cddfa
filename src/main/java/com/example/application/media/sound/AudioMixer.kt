/*
 * Declares a class with no members besides an empty companion object.
 */
package com.example.application.media.sound

class AudioMixer {
    companion object
}
