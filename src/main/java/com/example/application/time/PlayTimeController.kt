package com.example.application.time

/**
 * Measures play time in microseconds against a clock. When the play time reaches durationUs,
 * onFinished runs once; it may reset or restart the controller.
 */
class PlayTimeController(
    private val clock: Clock,
    private val durationUs: Long,
    private val onFinished: () -> Unit,
) {
    private var elapsedUs = 0L
    private var startedAtUs: Long? = null
    private var finished = false

    val playTime: Long
        get() {
            val time = elapsedUs + (startedAtUs?.let { clock.timeUs - it } ?: 0L)
            if (time >= durationUs && !finished) {
                finished = true
                onFinished()
                return elapsedUs + (startedAtUs?.let { clock.timeUs - it } ?: 0L)
            }
            return time
        }

    /**
     * Play time as a share of the duration, from 0 to 1.
     */
    val progress: Float
        get() = if (durationUs <= 0) 1f else (playTime.toFloat() / durationUs).coerceIn(0f, 1f)

    fun isFinished(): Boolean = playTime >= durationUs

    fun start() {
        if (startedAtUs == null) startedAtUs = clock.timeUs
    }

    fun pause() {
        startedAtUs?.let { elapsedUs += clock.timeUs - it }
        startedAtUs = null
    }

    /**
     * Back to 0; a running controller keeps running from there.
     */
    fun reset() {
        elapsedUs = 0
        finished = false
        if (startedAtUs != null) startedAtUs = clock.timeUs
    }
}
