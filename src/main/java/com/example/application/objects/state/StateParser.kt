/*
 * Turns saved object states back into live objects for an export. A frame state becomes a
 * FrameObject with its own calculator. Every other state is placed inside a parent frame, so a
 * frame must be parsed before its contents and passed in as their parent. Each calculator gets the
 * saved size, matrix and rotation before its object is built, and media objects share the parser's
 * clock, executor and audio output factory.
 */
package com.example.application.objects.state

import android.content.Context
import com.example.application.media.gif.GifImage
import com.example.application.media.lottie.LottieMovie
import com.example.application.media.sound.output.AudioOutputFactory
import com.example.application.objects.AudioObject
import com.example.application.objects.FrameObject
import com.example.application.objects.GifObject
import com.example.application.objects.ImageObject
import com.example.application.objects.LottieObject
import com.example.application.objects.MediaObject
import com.example.application.objects.MediaObjectGroup
import com.example.application.objects.MediaType
import com.example.application.objects.TemplateObject
import com.example.application.objects.TextObject
import com.example.application.objects.VideoObject
import com.example.application.objects.id.IdFactory
import com.example.application.position.ChildObjectPositionCalculator
import com.example.application.position.ContainerSize
import com.example.application.position.ObjectPositionCalculator
import com.example.application.position.TextObjectParentCalculator
import com.example.application.position.TextObjectPositionCalculator
import com.example.application.time.Clock
import java.util.concurrent.ExecutorService

/**
 * Rebuilds objects from their states, with the same ids and positions, for an export: media is
 * read again from its source, time comes from the given clock and sound goes to the given outputs.
 */
class StateParser(
    private val context: Context,
    private val viewSize: ContainerSize,
    private val factor: Float,
    private val idFactory: IdFactory,
    private val executor: ExecutorService,
    private val clock: Clock,
    private val audioOutputFactory: AudioOutputFactory,
) {

    /**
     * A content state needs its frame as parent; null for a state that cannot be rebuilt.
     */
    fun parse(state: ObjectState, parent: MediaObjectGroup?): MediaObject? {
        // The saved geometry only sizes and restores the new calculator. It is not handed to the
        // object itself.
        val position = state.calculator
        if (state is FrameState) {
            // A text frame gets a TextObjectParentCalculator and any other frame an
            // ObjectPositionCalculator, both sized from the saved width and height.
            val calculator = if (state.type == MediaType.Text) TextObjectParentCalculator(position.width, position.height, viewSize)
            else ObjectPositionCalculator(position.width, position.height, viewSize)
            restore(calculator, position)
            return FrameObject(
                position.width, position.height, viewSize, factor, context, idFactory, calculator, state.objectId,
                state.type, frameColor = state.borderColor, bitmap = state.bitmap, clock = clock
            ).apply {
                // Fill colour, lock and animations are set after construction, and a null
                // animation list becomes an empty one.
                setFillColor(state.backgroundColor)
                setLocked(state.locked)
                setAnimations(state.animations.orEmpty())
            }
        }
        // Without a parent, every non-frame state gives null.
        val frame = parent ?: return null
        if (state is TextState) {
            // This calculator is built from the frame alone, and its saved width and height arrive
            // through restore.
            val calculator = TextObjectPositionCalculator(frame)
            restore(calculator, position)
            return TextObject(state.text, viewSize, factor, context, calculator, state.objectId)
        }
        val calculator = ChildObjectPositionCalculator(frame, position.width, position.height)
        restore(calculator, position)
        // States of any other kind give null, as parse promises.
        return when (state) {
            is ImageState -> ImageObject(state.image, viewSize, factor, context, calculator, state.objectId)
            is TemplateState -> TemplateObject(state.image, viewSize, factor, context, calculator, state.index, state.objectId)
            is GifState -> GifObject(GifImage.create(state.createState, context, clock), viewSize, factor, context, state.objectId, calculator)
                .apply { setLooping(state.isLooping) }
            is LottieState -> LottieObject(LottieMovie.loadState(state.createState, clock), viewSize, factor, context, state.objectId, calculator)
                .apply { setLooping(state.isLooping) }
            is VideoState -> {
                // Each video creates its own audio output from its audio extractor. Volume and
                // looping are then taken from the state.
                val data = VideoObject.ExtractorData(state.path, state.data, context)
                VideoObject(
                    data, audioOutputFactory.createOutput(data.findAudioExtractor()), viewSize, factor, context, executor,
                    clock, calculator, state.objectId, isExport = true
                ).apply {
                    audioVolume = state.volume
                    setLooping(state.isLooping)
                }
            }
            is AudioState -> {
                val data = AudioObject.AudioExtractorData(state.path, state.data, context)
                AudioObject(data, audioOutputFactory.createOutput(data.getExtractor()), viewSize, executor, calculator, state.objectId, clock)
                    .apply { setPlayerVolume(state.volume) }
            }
            else -> null
        }
    }

    /**
     * Puts back the size, matrix and rotation the state was taken with.
     */
    private fun restore(calculator: ObjectPositionCalculator, state: CalculatorState) {
        calculator.width = state.width
        calculator.height = state.height
        calculator.matrix.set(state.matrix)
        calculator.baseRotation = state.rotation
        // isDirty is set only after all four saved values are in place.
        calculator.isDirty = true
    }
}
