package com.example.application.position

import com.example.application.objects.Object
import com.example.application.objects.state.CalculatorState

/**
 * Makes width and height writable.
 */
interface PositionCalculator : Object {

    fun createState(root: ContainerSize): CalculatorState

    override var width: Int
    override var height: Int
}
