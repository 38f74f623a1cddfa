/*
 * Point subtype whose coordinates live in its own fields and can be overwritten in place.
 */
package com.example.application.position

class MutablePoint(private var _x: Int, private var _y: Int) : Point(_x, _y) {

    override fun getX() = _x

    override fun getY() = _y

    fun setX(x: Int) { _x = x }

    fun setY(y: Int) { _y = y }
}
