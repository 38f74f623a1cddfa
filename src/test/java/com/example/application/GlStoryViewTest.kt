/*
 * Drives GlStoryView inside a Robolectric activity. Each test sets up a 1080×1920 view, fakes the
 * surface callbacks, adds objects through the view's add methods and draws frames by hand. It then
 * checks the outcome through the project JSON in view.json, the object lookups and the recorded
 * listener actions. Work requested between frames, such as the objects' complete callbacks, shows
 * only after frame() runs, which is why the tests call it after each step.
 */
package com.example.application

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.util.Size
import android.view.MotionEvent
import android.view.View
import androidx.activity.ComponentActivity
import com.example.application.media.text.Text
import com.example.application.objects.MediaObject
import com.example.application.objects.MediaObjectGroup
import com.example.application.objects.ObjectEditMode
import com.example.application.objects.listener.OnActionWithObjectListener
import com.example.application.objects.listener.PreviewCompleteListener
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * The view's jobs, with the test playing the GPU's part: it calls the renderer callbacks that the
 * GL thread would call.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GlStoryViewTest {

    private lateinit var view: GlStoryView
    /**
     * Each onAction call is recorded as "ACTION id", for example "SELECT photo".
     */
    private val actions = mutableListOf<String>()

    @Before
    fun setUp() {
        view = GlStoryView(Robolectric.buildActivity(ComponentActivity::class.java).setup().get(), null)
        // Exact measure and layout give the view the same 1080×1920 size the surface gets, so
        // touch coordinates are in the same pixels as the objects' positions.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 1920)
        view.onActionWithObjectListener = object : OnActionWithObjectListener {
            override fun onObjectUpdated(obj: MediaObject) {}
            override fun onAction(action: OnActionWithObjectListener.Action, obj: MediaObject) {
                actions += "$action ${obj.getId()}"
            }
            override fun onObjectRemoved(obj: MediaObject) {}
        }
        // The GL objects are passed as null, since no GL context exists in this test.
        view.onSurfaceCreated(null, null)
        view.onSurfaceChanged(null, 1080, 1920)
    }

    private fun frame() = view.onDrawFrame(null)

    /**
     * Each photo is a 200×100 bitmap at scale 1, placed by its top-left corner. At 100,100 its
     * centre is 200,150, which the rotation test relies on.
     */
    private fun addPhoto(id: String, x: Int, y: Int, rotation: Float, mode: ObjectEditMode = ObjectEditMode.OnlyFrame) =
        view.addBitmapObject(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), ObjectOptions(x, y, 1f, rotation),
            Size(200, 100), null, ObjectTransformation.CENTER_CROP, null, mode, Color.RED, id, 1f, true, true)

    private fun touch(action: Int, x: Int, y: Int) {
        // A single-pointer event with down time 0 and no meta state.
        view.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x.toFloat(), y.toFloat(), 0))
    }

    /**
     * Parses view.json anew on each call and returns the object with that id; a missing id throws
     * NoSuchElementException.
     */
    private fun objectJson(id: String): JSONObject {
        val objects = JSONObject(view.json).getJSONArray("objects")
        return (0 until objects.length()).map { objects.getJSONObject(it) }.first { it.getString("id") == id }
    }

    @Test
    fun loadsObjectsAndWritesThemBackAsProjectJson() {
        val text = Text().apply { this.text = "Hello" }
        var created: MediaObject? = null
        view.addTextObject(text, ObjectOptions(100, 200, 1f, 0f), Size(400, 100), ObjectEditMode.Everything, "title", 1f, false, true)
        // Both callbacks wait for the next frame: the first fills the photo's source fields, and
        // the second captures the object.
        addPhoto("photo", 300, 400, 30f).addCompleteCallback {
            it.setSource("photo.webp")
            it.setStorageType(StorageType.ZIP)
            it.setPath("mask.webp")
            it.setEditable(true)
            it.setAllowVideo(true)
        }.addCompleteCallback { created = it }
        view.addTemplateFromBitmap(ObjectOptions(0, 0, 1f, 0f), Size(300, 300), null, ObjectTransformation.NONE, null,
            ObjectEditMode.Everything, "slot", 1f, true, true)
        val lottie = """{"v":"5.5.2","fr":30,"ip":0,"op":30,"w":100,"h":100,"layers":[]}"""
        view.addLottieFromBytes(lottie.toByteArray(), ObjectOptions(0, 0, 1f, 0f), null, null, ObjectTransformation.NONE, null,
            ObjectEditMode.Everything, "anim", 1f, null, true, null, true, true)
        // No frame has run yet, so no complete callback has fired.
        assertNull(created)
        frame()

        // Objects keep the order they were added in.
        assertEquals(listOf("title", "photo", "slot", "anim"), view.allMediaObjects.map { it.getId() })
        assertEquals(listOf("Text", "Image", "Template", "Lottie"), view.allMediaObjects.map { objectJson(it.getId()).getString("type") })
        // The Lottie data has 30 frames (ip 0 to op 30) at 30 fps, which is one second, or 1000
        // ms.
        assertEquals(1000.0, view.findObjectById("anim")!!.getDuration().toDouble(), 1.0)
        assertEquals(created, view.findObjectById("photo"))
        val photo = objectJson("photo")
        listOf(300, 400, 200, 100, 30).zip(listOf("x", "y", "width", "height", "rotation")).forEach { (expected, key) ->
            assertEquals(key, expected.toDouble(), photo.getDouble(key), 1.0)
        }
        assertEquals("photo.webp ZIP mask.webp true true true", listOf("file", "fileStorage", "maskFile", "editable", "allowVideo", "keepAspect").joinToString(" ") { photo.getString(it) })
        assertEquals(1.0, JSONObject(photo.getString("viewOptions")).getDouble("scale"), 0.01)
        assertEquals("Hello", JSONObject(objectJson("title").getString("text")).getString("text"))
        assertTrue(view.findObjectById("photo")!!.isReplaceable())
        assertTrue(view.allMediaObjects.all { (it as MediaObjectGroup).isVisible() })
    }

    @Test
    fun selectsAndMovesAnObjectByTouch() {
        addPhoto("photo", 300, 400, 30f)
        frame()
        // The photo spans 300..500 by 400..500, so 400,450 is its centre and lies inside it
        // whatever the 30° rotation. The drag then moves 50 right and 20 down, to x,y 350,420.
        touch(MotionEvent.ACTION_DOWN, 400, 450)
        touch(MotionEvent.ACTION_MOVE, 400, 450)
        touch(MotionEvent.ACTION_MOVE, 450, 470)
        touch(MotionEvent.ACTION_UP, 450, 470)
        frame()

        assertEquals(listOf("SELECT photo"), actions)
        assertEquals(listOf(350, 420), listOf("x", "y").map { objectJson("photo").getInt(it) })

        // A cancelled drag ends its gesture too: the next one starts where its finger goes down.
        touch(MotionEvent.ACTION_DOWN, 450, 470)
        touch(MotionEvent.ACTION_MOVE, 450, 470)
        touch(MotionEvent.ACTION_CANCEL, 450, 470)
        touch(MotionEvent.ACTION_DOWN, 470, 490)
        touch(MotionEvent.ACTION_MOVE, 470, 490)
        frame()
        // Had the cancel not ended the drag, the move to 470,490 would have added 20,20, giving
        // 370,440.
        assertEquals(listOf(350, 420), listOf("x", "y").map { objectJson("photo").getInt(it) })
    }

    @Test
    fun rotatesScalesAndDeletesWithTheControllers() {
        addPhoto("sticker", 100, 100, 0f)
        frame()
        // Rotate (top right, centre 284,116): a quarter turn clockwise around the centre 200,150.
        touch(MotionEvent.ACTION_DOWN, 284, 116)
        touch(MotionEvent.ACTION_MOVE, 284, 116)
        // Seen from the centre 200,150, the finger goes from offset 84,-34 to 34,84. That is a
        // quarter turn clockwise on screen, stored as -90 degrees.
        touch(MotionEvent.ACTION_MOVE, 234, 234)
        touch(MotionEvent.ACTION_UP, 234, 234)
        frame()
        assertEquals(-90.0, objectJson("sticker").getDouble("rotation"), 1.0)

        // Back to 0° so the scale handle sits at the unrotated corner named below.
        view.findObjectById("sticker")!!.setRotation(0f)
        frame()
        // Scale (bottom right, centre 284,184): dragged a quarter of the size further out.
        touch(MotionEvent.ACTION_DOWN, 284, 184)
        // The move of 50,25 is a quarter of 200×100, and the width is expected to grow from 200 to
        // 250.
        touch(MotionEvent.ACTION_MOVE, 334, 209)
        touch(MotionEvent.ACTION_UP, 334, 209)
        frame()
        assertEquals(250, objectJson("sticker").getInt("width"))

        // Delete (top left): a confirmed tap.
        val left = objectJson("sticker").getInt("x") + 16
        val top = objectJson("sticker").getInt("y") + 16
        touch(MotionEvent.ACTION_DOWN, left, top)
        touch(MotionEvent.ACTION_UP, left, top)
        // The deletion shows only after the main looper runs 500 ms of fake time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(view.allMediaObjects.isEmpty())
        assertTrue("DELETE sticker" in actions)
    }

    @Test
    fun replacesTheMediaOfASlot() {
        // Only the first photo allows GIFs. The replacement keeps that flag, its id, its place in
        // the list and its position.
        addPhoto("photo", 300, 400, 0f).addCompleteCallback { it.setAllowGif(true) }
        addPhoto("other", 0, 0, 0f)
        frame()
        var replaced: MediaObject? = null
        // The 50×50 bitmap differs from the 200×100 original, and the replacement is in place only
        // after the next frame.
        view.replaceBitmap("photo", Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888))!!.addCompleteCallback { replaced = it }
        frame()

        assertEquals(replaced, view.allMediaObjects[0])
        assertEquals("photo", replaced!!.getId())
        assertTrue(replaced!!.acceptsGif())
        assertEquals(listOf(300, 400), listOf("x", "y").map { objectJson("photo").getInt(it) })
    }

    @Test
    fun editsAText() {
        view.addTextObject(Text().apply { text = "Hello" }, ObjectOptions(0, 0, 1f, 0f), Size(400, 100), ObjectEditMode.JustSelect, "title", 1f, false, true)
        frame()
        // The text is changed on the object itself. The completed edit is expected to hand back
        // that same object and to write Bye into the JSON.
        view.findObjectById("title")!!.getText()!!.text = "Bye"
        var edited: MediaObject? = null
        view.editFrameById("title")!!.addCompleteCallback { edited = it }
        frame()

        assertEquals(view.findObjectById("title"), edited)
        assertEquals("Bye", JSONObject(objectJson("title").getString("text")).getString("text"))
    }

    @Test
    fun previewEndsAfterTheDurationAndStartsAgain() {
        var completions = 0
        view.previewCompleteListener = object : PreviewCompleteListener {
            override fun onPreviewComplete() {
                completions++
            }
        }
        addPhoto("photo", 0, 0, 0f)
        view.mode = StoryMode.Preview
        view.durationInMillis = 1000
        frame()
        assertTrue(view.playAll())
        // At 900 of 1000 ms the preview has not ended. After 200 more, 1100 in all, and two
        // frames, it has ended exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
        frame()
        assertEquals(0, completions)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        frame()
        frame()
        assertEquals(1, completions)
    }
}
