package com.example.application.time

/**
 * A source of time in microseconds.
 */
interface Clock {
    val timeUs: Long
}
