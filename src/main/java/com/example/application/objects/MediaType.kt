/*
 * The kinds of media object. LottieObject reports Lottie, and isReplaceable checks Template,
 * Image, Video and Gif.
 */
package com.example.application.objects

enum class MediaType {
    Text, Image, Video, Gif, Template, Frame, Audio, Lottie
}
