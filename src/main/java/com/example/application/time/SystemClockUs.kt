package com.example.application.time

import android.os.SystemClock

/**
 * Time since boot, in microseconds.
 */
class SystemClockUs : Clock {
    override val timeUs: Long
        get() = SystemClock.elapsedRealtimeNanos() / 1000
}
