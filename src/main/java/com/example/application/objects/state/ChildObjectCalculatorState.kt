/*
 * CalculatorState subtype that adds nothing, so code can tell this kind of snapshot apart by type.
 */
package com.example.application.objects.state

import com.example.application.position.ContainerSize
import com.example.application.position.ObjectPositionCalculator

class ChildObjectCalculatorState(calculator: ObjectPositionCalculator, root: ContainerSize) : CalculatorState(calculator, root)
