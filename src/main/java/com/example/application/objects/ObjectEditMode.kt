/*
 * The edit modes. The default is Everything, and LottieObject enables touch only for Everything
 * and OnlyContent.
 */
package com.example.application.objects

enum class ObjectEditMode {
    Everything, OnlyFrame, OnlyContent, JustSelect, Nothing;

    companion object {
        val defaultMode: ObjectEditMode
            get() = Everything
    }
}
