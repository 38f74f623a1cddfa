/*
 * CalculatorState subtype with no added fields; only its type sets it apart from the other
 * subtypes.
 */
package com.example.application.objects.state

import com.example.application.position.ContainerSize
import com.example.application.position.ObjectPositionCalculator

class TextObjectCalculatorState(calculator: ObjectPositionCalculator, root: ContainerSize) : CalculatorState(calculator, root)
