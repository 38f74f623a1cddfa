/*
 * Adapts a Kotlin lambda to Runnable; each run call invokes it.
 */
package com.example.application.media.lottie

internal class ExecuteRunnable(
    private val action: () -> Unit
) : Runnable {
    override fun run() = action()
}
