/*
 * Width and height of an area that objects are laid out in.
 */
package com.example.application.position

interface ContainerSize {

    val width: Int
    val height: Int
}
