/*
 * Kind of property an Animation changes; stored in Animation.type.
 */
package com.example.application.objects.animation

enum class AnimationType {
    SlideX,
    SlideY,
    Rotate,
    Scale,
    CropX,
    CropY,
    Opacity,
    SlideContentY,
    SlideContentX,
    SlideInY,
    SlideInX
}
