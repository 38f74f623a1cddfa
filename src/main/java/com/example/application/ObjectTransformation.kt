/*
 * Sets how content is placed in its frame; calculateContentOptions turns each value into a scale
 * and offset.
 */
package com.example.application

enum class ObjectTransformation {
    CENTER_FIT,
    CENTER_CROP,
    NONE
}
