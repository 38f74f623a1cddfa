/*
 * Drives a list of Animation definitions and turns each into a ValueAnimator, all grouped in one
 * AnimatorSet that is played together. Frames are not taken from the animators' own clock:
 * updateFrame seeks each child to the PlayTimeController's play time and reads back its
 * interpolated value. Those values collect into AnimatedValues and a Matrix that are handed to the
 * update listener. Callers set the object's base transform with updateTransform, then call play,
 * pause2 and cancel2, which post their work to the main thread.
 */
package com.example.application.objects.animation

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.graphics.Matrix
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.util.Size
import com.example.application.position.getTranslateX
import com.example.application.position.getTranslateY
import com.example.application.position.mapRectCorners
import com.example.application.time.Clock
import com.example.application.time.PlayTimeController

class ObjectAnimator(val animations: List<Animation>,
                     private val clock: Clock) {

    var startAction: (() -> Unit)? = null
    var cancelAction: (() -> Unit)? = null

    /**
     * A new sorted list is built on every read, so updateFrame reads it once into a local;
     * sortedBy is stable, so the order matches the child animators built from it.
     */
    private val sortedAnimations: List<Animation>
        get() = animations.sortedBy { it.timeStartMillis }

    /**
     * Base rotation, transform and size from updateTransform; rotation and slide values are stored
     * relative to these.
     */
    private var rotation = 0f
    private var transformation = Matrix()
    private var size = Size(0, 0)
    private var centerX = 0f
    private var centerY = 0f

    private val bounds: RectF
        get() = RectF(0f, 0f, size.width.toFloat(), size.height.toFloat())

    private val handler = Handler(Looper.getMainLooper())
    private val valueAnimators = ArrayList<ValueAnimator>()
    private val animatorSet = AnimatorSet()

    private var values =  AnimatedValues()
    private var matrix = Matrix()
    private var enabled = true
    /**
     * While true, updateFrame does nothing; it is cleared only when the set starts.
     */
    private var dirty = true
    private var totalDuration = 0L

    private val playTimeController: PlayTimeController
    private var updateListener: ((AnimatedValues, Matrix) -> Unit)? = null

    init {
        // Total duration is the latest end time scaled by 1000. For example, starts 0 and 200 with
        // durations 300 and 500 end at 300 and 700, giving 700000.
        if (sortedAnimations.isNotEmpty()) {
            // A repeating animation never ends
            totalDuration = if (sortedAnimations.any { it.repeat })
                Long.MAX_VALUE
            else
                sortedAnimations.maxOf { it.timeStartMillis + it.timeDurationMillis } * 1000
        }
        // The callback sets dirty, which stops updateFrame until the set starts again.
        playTimeController = PlayTimeController(clock, totalDuration, { dirty = true })

        createValueAnimators()
        addAnimatorListeners()
    }

    private fun updateCenter() {
        val points = (
            Matrix().apply {
                postConcat(transformation)
                postConcat(matrix)
            }).mapRectCorners(
            bounds,
        )
        // The center is the midpoint of the first and fourth mapped corners of the bounds.
        centerX = (points[0].x + points[3].x) / 2f
        centerY = (points[0].y + points[3].y) / 2f
    }

    private fun rebuildMatrix() {
        matrix.reset()
        // The matrix was just reset, so the center comes from the base transformation alone.
        updateCenter()
        with(values) {
            // Scale is applied before rotation, both about the center, and the angle is negated;
            // translation is added last.
            scale?.let { matrix.postScale(it, it, centerX, centerY)}
            rotation?.let { matrix.postRotate(-it, centerX, centerY)}
        }
        matrix.postTranslate(values.tx ?: 0f, values.ty ?: 0f)
    }

    private fun applyProperty(animation: Animation, value: Float) {
        when (animation.type) {
            AnimationType.Scale -> values.scale = value
            // Rotation and slides become offsets from the base transform, so a slide to 120 with a
            // base translation of 100 stores 20.
            AnimationType.Rotate -> values.rotation = value - rotation
            AnimationType.SlideX -> values.tx = value - transformation.getTranslateX()
            AnimationType.SlideY -> values.ty = value - transformation.getTranslateY()
            AnimationType.CropX -> values.cropX = value
            AnimationType.CropY -> values.cropY = value
            // Opacity is given in percent, so 50 becomes 0.5.
            AnimationType.Opacity -> values.opacity = value / 100f
            AnimationType.SlideContentY -> values.slideContentY = value
            AnimationType.SlideContentX -> values.slideContentX = value
            AnimationType.SlideInX -> values.slideInX = value
            AnimationType.SlideInY -> values.slideInY = value
        }
    }

    private fun createValueAnimators() {
        sortedAnimations.forEach {
            val valueAnimator = ValueAnimator.ofFloat(*it.values)
            with(valueAnimator) {
                interpolator = it.createInterpolator()
                duration = it.timeDurationMillis
                startDelay = it.timeStartMillis
                if (it.repeat) {
                    repeatCount = ValueAnimator.INFINITE
                    repeatMode = if (it.reverse) ValueAnimator.REVERSE
                    else ValueAnimator.RESTART
                }
            }
            valueAnimators.add(valueAnimator)
        }

        // With no animations the set has no children and updateFrame loops over nothing.
        if (valueAnimators.isNotEmpty())
            animatorSet.playTogether(*valueAnimators.toTypedArray())
    }

    private fun addAnimatorListeners() {
        animatorSet.addListener(object : Animator.AnimatorListener {
            // Starting clears old values, applies each type's first value and enables frame
            // updates.
            override fun onAnimationStart(animation: Animator) {
                startAction?.invoke()
                resetValues()
                applyInitialValues()
                dirty = false
            }

            override fun onAnimationEnd(animation: Animator) { }

            override fun onAnimationCancel(animation: Animator) { }

            override fun onAnimationRepeat(animation: Animator) { }
        })
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) { }

            override fun onAnimationEnd(animation: Animator) { }

            // Cancelling sets dirty before clearing values, so later frames cannot reapply stale
            // values.
            override fun onAnimationCancel(animation: Animator) {
                dirty = true
                resetValues()
                cancelAction?.invoke()
            }

            override fun onAnimationRepeat(animation: Animator) { }

        })
    }

    private fun resetValues() {
        values = AnimatedValues()
        matrix.reset()
        updateCenter()
        updateListener?.invoke(values, matrix)
    }

    private fun applyInitialValues() {
        // distinctBy keeps the earliest-starting animation of each type, so its first keyframe
        // sets the starting value.
        sortedAnimations.distinctBy { it.type }.forEach { animation ->
            applyProperty(animation, animation.values.first())
        }
        rebuildMatrix()
        updateListener?.invoke(values, matrix)
    }

    fun updateFrame() {
        if (dirty) return

        val childAnimations = animatorSet.childAnimations
        val sortedAnimations = sortedAnimations
        val playTime = playTimeController.playTime / 1000f
        val totalDuration = totalDuration / 1000f

        // Children are indexed in the same start order as sortedAnimations, so index pairs each
        // animator with its definition.
        childAnimations.forEachIndexed { index, animator ->
            val valueAnimator = animator as ValueAnimator

            val animation = sortedAnimations[index]
            val startDelay = valueAnimator.startDelay
            val duration = valueAnimator.duration
            // Animators not yet past their start delay are skipped and keep their initial value,
            // and nothing updates after the total duration.
            if (playTime <= startDelay
                || playTime > totalDuration) return@forEachIndexed

            // This equals the elapsed time since the start delay; a play time of 450 with a delay
            // of 200 seeks to 250.
            valueAnimator.currentPlayTime = (duration * ((playTime - startDelay) / duration)).toLong()

            val value = valueAnimator.getAnimatedValue() as Float
            applyProperty(animation, value)
        }
        rebuildMatrix()
        updateListener?.invoke(values, matrix)
    }

    fun updateTransform(
        transformation: Matrix,
        size: Size,
        rotation: Float
    ) {
        this.transformation = transformation
        this.size = size
        this.rotation = rotation
    }

    /**
     * Pausing is ignored while disabled.
     */
    fun pause2() {
        if (!enabled) return

        handler.post {
            animatorSet.pause()
            playTimeController.pause()
        }
    }

    fun cancel2() {
        handler.post {
            val wasStarted = animatorSet.isStarted
            animatorSet.cancel()
            // If the set had not started, the reset and cancelAction run here, as the cancel
            // listener does.
            if (!wasStarted) {
                resetValues()
                cancelAction?.invoke()
            }
            playTimeController.reset()
        }
    }

    fun setEnabled(isEnabled: Boolean) {
        if (enabled == isEnabled) return
        enabled = isEnabled
        // Re-enabling restores the initial values; disabling changes no values.
        if (isEnabled) applyInitialValues()
    }

    fun setUpdateListener(listener: (AnimatedValues, matrix: Matrix) -> Unit) {
        updateListener = listener
    }

    fun play() {
        if (!enabled) return

        handler.post {
            when {
                // A paused set is resumed, an unstarted one is started, and one already running is
                // left as is; the play-time controller is started in every case.
                animatorSet.isPaused -> animatorSet.resume()
                !animatorSet.isStarted -> animatorSet.start()
            }
            playTimeController.start()
        }
    }
}
