/*
 * Lint annotation that limits ints to the gravity constants; flag = true also allows them combined
 * with or.
 */
package com.example.application.position

import androidx.annotation.IntDef

@IntDef(
        value = [GRAVITY_TOP, GRAVITY_RIGHT, GRAVITY_LEFT, GRAVITY_BOTTOM],
        flag = true)
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.FIELD, AnnotationTarget.FUNCTION, AnnotationTarget.VALUE_PARAMETER)
annotation class Gravity
