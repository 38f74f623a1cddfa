/*
 * ContainerSize whose fixed width and height are given at construction.
 */
package com.example.application.position

class SpecificContainerSize(
        override val width: Int,
        override val height: Int
) : ContainerSize
