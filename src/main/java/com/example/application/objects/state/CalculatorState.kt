/*
 * Reads rotation, matrix, width and height from the calculator once at construction; being sealed,
 * its subclasses stay in this package.
 */
package com.example.application.objects.state

import com.example.application.position.ContainerSize
import com.example.application.position.ObjectPositionCalculator

sealed class CalculatorState(reader: ObjectPositionCalculator, containerSize: ContainerSize) {
    val rotation = reader.rotation
    val matrix = reader.matrix
    val width = reader.width
    val height = reader.height

}
