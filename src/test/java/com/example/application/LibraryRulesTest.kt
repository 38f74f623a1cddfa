/*
 * Robolectric tests of the media library's rules. Every object is built on one 1080x1920 root
 * container and one id factory, both made with the test instance. Placement is checked three ways
 * that must agree: the position calculator's pivot and corners, the clip-space transform matrix,
 * and hit testing on a rotated frame. Other tests drive play time from a hand-set clock and limit
 * text shrinking with a thread timeout. They also replay a completion to a late callback, read
 * back volume-scaled samples from the exported sound file, filter repeated select actions, and
 * decode an encoded GIF to compare every pixel and its timing.
 */
package com.example.application

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.media.MediaCodec
import android.util.Size
import com.example.application.media.gif.AnimatedGifEncoder
import com.example.application.media.sound.output.AudioOutput
import com.example.application.media.sound.output.RendererAudioOutput
import com.example.application.media.sound.output.SimpleAudioOutputFactory
import com.example.application.media.sound.output.TrackAudioOutput
import com.example.application.media.sound.output.TrackAudioOutputFactory
import com.example.application.media.text.GenerateText
import com.example.application.media.text.Text
import com.example.application.objects.FrameObject
import com.example.application.objects.ImageObject
import com.example.application.objects.MediaObject
import com.example.application.objects.MediaType
import com.example.application.objects.id.StringIdFactory
import com.example.application.objects.listener.DistinctOnActionWithObjectListener
import com.example.application.objects.listener.OnActionWithObjectListener
import com.example.application.objects.listener.SynchronizedResultCompleteListener
import com.example.application.position.ChildObjectPositionCalculator
import com.example.application.position.ObjectPositionCalculator
import com.example.application.position.ObjectSize
import com.example.application.position.Point
import com.example.application.position.SpecificContainerSize
import com.example.application.time.Clock
import com.example.application.time.PlayTimeController
import com.example.application.util.MatrixData
import com.example.application.util.calculateTransformMatrix
import com.example.application.util.isPointInObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import javax.imageio.metadata.IIOMetadataNode

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LibraryRulesTest {

    /**
     * Shared parent size for every object here; the matrix check passes the same 1080 and 1920, so
     * clip coordinates are taken over this container.
     */
    private val root = SpecificContainerSize(1080, 1920)
    private val ids = StringIdFactory()

    /**
     * Builds a 200x100 frame placed by ObjectOptions at (x, y) with scale 1 and the given
     * rotation, holding one 200x100 image under the root media object id; the image's
     * ChildObjectPositionCalculator takes its placement from this frame.
     */
    private fun frame(x: Int, y: Int, rotation: Float) =
        FrameObject(200, 100, root, 1f, RuntimeEnvironment.getApplication(), ids, type = MediaType.Image).apply {
            updatePosition()
            applyOptions(ObjectOptions(x, y, 1f, rotation))
            addObject(ImageObject(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), root, 1f,
                RuntimeEnvironment.getApplication(), ChildObjectPositionCalculator(this), ids.getRootMediaObjectId()))
            updatePosition()
        }

    @Test
    fun placedObjectsAreDrawnAndHitWhereTheirCornersAre() {
        val calculator = ObjectPositionCalculator(200, 100, root)
        calculator.updateIfDirty()
        calculator.applyOptions(ObjectOptions(300, 400, 1f, 90f))
        calculator.updateIfDirty()
        // The pivot is the centre of the box whose top-left is the options' point: 300 + 200/2 =
        // 400 and 400 + 100/2 = 450; bound sizes stay at the unrotated 200x100 even at 90 degrees.
        assertEquals(listOf(400f, 450f, 90f), listOf(calculator.pivotX, calculator.pivotY, calculator.rotation))
        assertEquals(listOf(200, 100), listOf(calculator.boundWidth, calculator.boundHeight))

        // The drawn quad's corners (-1,-1) and (1,1) land on the calculator's top-left and
        // bottom-right corners, in clip space.
        val m = calculateTransformMatrix(1080, 1920, 200, 100, 90f, 1f, 400f, 450f, MatrixData(-1, -1, 0f, FloatArray(0), 0f, 0f))
        // The matrix is read column-major with m[12] and m[13] as translation, so a quad vertex
        // (u, u) lands at m[0]·u + m[4]·u + m[12] in x and m[1]·u + m[5]·u + m[13] in y.
        for ((u, corner) in listOf(-1f to calculator.topLeft, 1f to calculator.bottomRight)) {
            // Pixel x maps to clip x as 2x/1080 - 1, so x = 0 gives -1 and x = 1080 gives 1.
            assertEquals(2f * corner.x / 1080 - 1, m[0] * u + m[4] * u + m[12], 0.01f)
            // Clip y is flipped, so pixel y = 0 gives 1 and y = 1920 gives -1.
            assertEquals(1 - 2f * corner.y / 1920, m[1] * u + m[5] * u + m[13], 0.01f)
        }

        // Turned a quarter turn about its pivot (400, 450), the 200x100 box covers x 350..450 and
        // y 350..550.
        val rotated = frame(300, 400, 90f)
        // (400, 520) lies below the unrotated box's bottom edge at y 500 but inside the rotated
        // box.
        assertTrue(isPointInObject(rotated, Point(400, 520)))
        // (490, 450) lies inside the unrotated box (x 300..500) but past the rotated box's right
        // edge at 450, so the hit test must apply the rotation.
        assertFalse(isPointInObject(rotated, Point(490, 450)))
        // The content follows its frame.
        val content = rotated.getObjects()[0]
        val before = content.getPivotX()
        rotated.translate(50f, 0f)
        rotated.updatePosition()
        // After translate and updatePosition, the child's pivot has moved by the same 50 pixels,
        // within 1 pixel.
        assertEquals(before + 50f, content.getPivotX(), 1f)
    }

    @Test
    fun controllersHaveFixedIdsAndStayOutOfTheExportedState() {
        // The four controller ids are recognised by isControllerId; the root media id and
        // generated ids are not, and two generated ids differ.
        val controllers = listOf(ids.getScaleControllerId(), ids.getMuteControllerId(), ids.getCloseControllerId(), ids.getRotateControllerId())
        assertTrue(controllers.all { ids.isControllerId(it) })
        assertFalse(ids.isControllerId(ids.getRootMediaObjectId()) || ids.isControllerId(ids.generateId()))
        assertTrue(ids.generateId() != ids.generateId())

        val frame = frame(0, 0, 0f)
        // An image added under the close controller's id is left out of the exported state, so the
        // children list holds only the content under the root media id.
        frame.addObject(ImageObject(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), root, 1f,
            RuntimeEnvironment.getApplication(), ObjectPositionCalculator(8, 8, root), ids.getCloseControllerId()))
        assertEquals(listOf(ids.getRootMediaObjectId()), frame.getState().children.map { it.objectId })
    }

    @Test
    fun playTimeRunsOnItsClockAndEndsOnceAtTheDuration() {
        // A clock whose time, in microseconds, moves only when the test sets it.
        val clock = object : Clock {
            override var timeUs = 0L
        }
        var finished = 0
        // A play time of 1_000_000 microseconds; the callback counts how often the end is
        // reported.
        val controller = PlayTimeController(clock, 1_000_000L) { finished++ }
        controller.start()
        clock.timeUs = 400_000L
        // Paused at 400_000, so the 500_000 that pass until 900_000 are not counted.
        controller.pause()
        clock.timeUs = 900_000L
        assertEquals(400_000L, controller.playTime)
        controller.start()
        // Started again at 900_000; at 1_600_000 play time is 400_000 + 700_000 = 1_100_000, past
        // the duration, and progress is capped at 1.
        clock.timeUs = 1_600_000L
        assertTrue(controller.isFinished())
        assertEquals(1f, controller.progress)
        // Reading play time again after the end must not report the end a second time.
        controller.playTime
        assertEquals(1, finished)
        controller.reset()
        assertEquals(0L, controller.playTime)

        val frame = frame(0, 0, 0f)
        frame.setObjectDuration(frame.getId(), 0)
        frame.addObject(frame(0, 0, 0f).apply { setId("slot") })
        // The duration reaches the nested frame added under the id "slot", not only the frame's
        // own id.
        frame.setObjectDuration("slot", 2500)
        assertEquals(2500L, frame.getObjects().last().getDuration())
    }

    @Test
    fun textThatNoSizeFitsEndsItsShrinking() {
        // Three hard lines never fit a limit of two, at any size.
        val text = Text().apply { this.text = "a\nb\nc"; fontSize = 40f; lines = 2; resizeToFit = true }
        // Drawing runs on a daemon thread joined for at most 10 seconds; a shrinking loop that
        // never ended would leave the thread alive and fail the check without holding the JVM
        // open.
        val drawing = Thread {
            GenerateText(RuntimeEnvironment.getApplication()).drawText(Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)), text, 200, 100)
        }.apply { isDaemon = true; start(); join(10_000) }
        assertFalse(drawing.isAlive)
    }

    @Test
    fun aCallbackAddedAfterCreationStillRuns() {
        val listener = SynchronizedResultCompleteListener()
        val created = frame(0, 0, 0f)
        listener.notifyComplete(created)
        var received: Any? = null
        // The completion was reported before any callback existed, yet the late callback receives
        // that object before addCompleteCallback returns.
        listener.addCompleteCallback { received = it }
        assertEquals(created, received)
    }

    @Test
    fun exportedSoundIsScaledSampleBySampleAtItsVolume() {
        val output = RendererAudioOutput(RuntimeEnvironment.getApplication()).apply { volume = 0.5f }
        // Two little-endian 16-bit samples, 255 and -255, flipped so they are read from position
        // 0.
        val samples = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putShort(255).putShort(-255).flip() as ByteBuffer
        val info = MediaCodec.BufferInfo().apply { set(0, 4, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM) }
        output.writeOutput(AudioOutput.OutputData(samples, info, AudioOutput.AudioFormat(44100, 1, 0, 0)))
        // The samples are read after the first 44 header bytes of the output file.
        val written = ByteBuffer.wrap(output.file.readBytes(), 44, 4).order(ByteOrder.LITTLE_ENDIAN)
        // 255 × 0.5 = 127.5 and -255 × 0.5 = -127.5 are written as 127 and -127, so the fraction
        // is dropped toward zero.
        assertEquals(listOf<Short>(127, -127), listOf(written.short, written.short))
    }

    @Test
    fun smallPartsWorkWithWhatTheyAreBuiltWith() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(TrackAudioOutputFactory(app).createOutput(null) is TrackAudioOutput)
        val output = RendererAudioOutput(app)
        // The simple factory returns the output it was built with; both factories accept a null
        // argument.
        assertEquals(output, SimpleAudioOutputFactory(output).createOutput(null))
        // ObjectSize reports the unrotated 200x100 of a frame turned by 90 degrees.
        assertEquals(listOf(200, 100), ObjectSize(frame(300, 400, 90f)).let { listOf(it.width, it.height) })

        val forwarded = mutableListOf<String>()
        // Only SELECT, the listed action, is filtered: a SELECT is passed on only when its object
        // differs from the previous SELECT's.
        val listener = DistinctOnActionWithObjectListener(object : OnActionWithObjectListener {
            override fun onAction(action: OnActionWithObjectListener.Action, obj: MediaObject) { forwarded += "$action ${obj.getId()}" }
            override fun onObjectUpdated(obj: MediaObject) { forwarded += "UPDATED ${obj.getId()}" }
            override fun onObjectRemoved(obj: MediaObject) { forwarded += "REMOVED ${obj.getId()}" }
        }, listOf(OnActionWithObjectListener.Action.SELECT))
        val a = frame(0, 0, 0f).apply { setId("a") }
        val b = frame(0, 0, 0f).apply { setId("b") }
        // a, a, b, a is forwarded as a, b, a: the repeated a is dropped, and a passes again once b
        // came between.
        listOf(a, a, b, a).forEach { listener.onAction(OnActionWithObjectListener.Action.SELECT, it) }
        // DELETE is not listed, so both DELETEs of a pass through, as does the removal.
        listener.onAction(OnActionWithObjectListener.Action.DELETE, a)
        listener.onAction(OnActionWithObjectListener.Action.DELETE, a)
        listener.onObjectRemoved(a)
        assertEquals(listOf("SELECT a", "SELECT b", "SELECT a", "DELETE a", "DELETE a", "REMOVED a"), forwarded)

        val executor = CurrentThreadExecutor()
        executor.shutdown()
        assertTrue(executor.isTerminated && executor.awaitTermination(1, TimeUnit.SECONDS))
    }

    @Test
    fun gifFramesAreEncodedWithTheirColoursDelayAndLoop() {
        // Colours of the 3-3-2 palette, varied enough for the LZW codes to widen and restart.
        fun color(i: Int) = Color.rgb((i shr 5) * 255 / 7, (i shr 2 and 7) * 255 / 7, (i and 3) * 255 / 3)
        // Two 64x64 frames; the + f shift gives every pixel of the second frame a different
        // palette index, and so a different colour, from the first.
        val frames = (0 until 2).map { f -> IntArray(64 * 64) { color((it * 7 + it / 64 * 13 + f) % 256) } }
        val out = ByteArrayOutputStream()
        val encoder = AnimatedGifEncoder()
        encoder.setRepeat(0)
        encoder.start(out)
        // A 100 ms delay, which GIF stores in hundredths of a second, so the decoder reports "10".
        encoder.setDelay(100)
        frames.forEach { encoder.addFrame(Bitmap.createBitmap(it, 64, 64, Bitmap.Config.ARGB_8888)) }
        encoder.finish()

        val reader = ImageIO.getImageReadersByFormatName("gif").next()
        reader.input = ImageIO.createImageInputStream(ByteArrayInputStream(out.toByteArray()))
        assertEquals(2, reader.getNumImages(true))
        for (f in 0 until 2) {
            // Every pixel must decode to its exact colour, so the palette must hold each 3-3-2
            // colour a frame uses without merging any.
            assertEquals(frames[f].toList(), reader.read(f).getRGB(0, 0, 64, 64, null, 0, 64).toList())
        }
        val control = reader.getImageMetadata(0).getAsTree("javax_imageio_gif_image_1.0").childNodes
        val delay = (0 until control.length).map { control.item(it) as IIOMetadataNode }.first { it.nodeName == "GraphicControlExtension" }
        assertEquals("10", delay.getAttribute("delayTime"))
        // ISO-8859-1 maps each byte to one char, so the ASCII name of the looping application
        // extension can be found in the raw bytes.
        assertTrue(String(out.toByteArray(), Charsets.ISO_8859_1).contains("NETSCAPE2.0"))
    }
}
