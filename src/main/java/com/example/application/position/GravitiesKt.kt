/*
 * Gravity bit flags, one per edge, combined with bitwise or.
 */
package com.example.application.position

const val GRAVITY_BOTTOM = 0x002
const val GRAVITY_LEFT = 0x008
const val GRAVITY_RIGHT = 0x004
const val GRAVITY_TOP = 0x001
