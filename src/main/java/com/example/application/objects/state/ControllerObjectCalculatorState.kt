/*
 * CalculatorState subtype that also keeps the controller's type, gravity and margin integers
 * beside the calculator values.
 */
package com.example.application.objects.state

import com.example.application.position.ContainerSize
import com.example.application.position.ObjectPositionCalculator

class ControllerObjectCalculatorState(
    val type: Int,
    val gravity: Int,
    val margin: Int,
    calculator: ObjectPositionCalculator,
    root: ContainerSize
) : CalculatorState(calculator, root)
