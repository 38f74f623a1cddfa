/*
 * Plain CalculatorState subtype with no added fields, distinguished from its siblings only by
 * type.
 */
package com.example.application.objects.state

import com.example.application.position.ContainerSize
import com.example.application.position.ObjectPositionCalculator

class ObjectCalculatorState(calculator: ObjectPositionCalculator, root: ContainerSize) : CalculatorState(calculator, root)
