package mensagens.amor.carinho;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.example.application.GlStoryView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Base of the story editors' tests. Under Robolectric no GL thread runs: a test plays the GPU's
 * part by calling a story view's renderer callbacks, as the device's GL thread would.
 */
public abstract class StoryViewTest extends AppTest {

    /** A device lists an AVC encoder, whose sizes setOutputSizeForCodec reads. */
    @Before
    public void listEncoder() {
        MediaFormat avc = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1920);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc).setIsEncoder(true)
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build()).build());
    }

    /** The view gets its surface, then draws frames until the condition holds. */
    protected static void play(GlStoryView view, BooleanSupplier until) throws InterruptedException {
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, view.getWidth(), view.getHeight());
        frames(view, until);
    }

    protected static void frames(GlStoryView view, BooleanSupplier until) throws InterruptedException {
        waitFor(() -> {
            view.onDrawFrame(null);
            return until.getAsBoolean();
        });
    }

    /** The object's entry in the view's project JSON; an empty one while there is none. */
    protected static JSONObject object(GlStoryView view, String id) {
        try {
            JSONArray objects = new JSONObject(view.getJson()).getJSONArray("objects");
            for (int i = 0; i < objects.length(); i++)
                if (objects.getJSONObject(i).getString("id").equals(id)) return objects.getJSONObject(i);
            return new JSONObject();
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** A 40 x 40 PNG of the background colour with a 20 x 20 square of the person's colour in its middle. */
    protected static File photo(String name, int background, int person) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(background);
        Paint paint = new Paint();
        paint.setColor(person);
        new Canvas(bitmap).drawRect(10, 10, 30, 30, paint);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
