/*
 * Loads and saves story projects kept in an archive that TarHelper reads and writes. The archive's
 * "json" entry describes the canvas size, the timing and a list of media objects, and the other
 * entries hold media bytes. Loading runs on a background executor: it sets up the GlStoryView for
 * the chosen mode, parses the JSON, reads each object's media from the archive or from a local
 * path, and adds it to the view. Settings and animations are attached in each object's completion
 * callback. Saving compresses in-memory bitmaps into WEBP archive entries, points those objects at
 * the new entries, and writes them to the archive together with the view's JSON.
 */
package mensagens.amor.carinho.tempatescommons.Utils;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.util.Size;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.application.GlStoryView;
import com.example.application.ObjectOptions;
import com.example.application.ObjectTransformation;
import com.example.application.StorageType;
import com.example.application.StoryMode;
import com.example.application.media.text.Text;
import com.example.application.objects.MediaObject;
import com.example.application.objects.MediaType;
import com.example.application.objects.ObjectEditMode;
import com.example.application.objects.animation.Animation;
import com.example.application.objects.animation.AnimationEaseType;
import com.example.application.objects.animation.AnimationType;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import mensagens.amor.carinho.ApplicationExecutors;
import mensagens.amor.carinho.Confs;
import mensagens.amor.carinho.Utilidades;
import mensagens.amor.carinho.tempatescommons.Objects.EditableText;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoryViewUtils {

    /**
     * Lazy match of a whole token including its percent signs, so "Hi %name% and %x%" yields
     * "%name%" and then "%x%", rather than one span from the first percent sign to the last. It
     * detects tokens in text objects and replaces them.
     */
    public static Pattern percentTokenPattern = Pattern.compile("%.*?%");

    /**
     * Called once per load. On success it receives the project width and height and the
     * EditableText list filled during the load. On any parse or decode failure it receives 0, 0
     * and a new empty list.
     */
    public interface OnProjectLoaded {
        void onLoaded(int w, int h, ArrayList<EditableText> txts);
    }

    /**
     * Called only when a listener is given, through the main-thread executor, after the archive
     * has been rewritten.
     */
    public interface OnProjectSaved {
        void onSaved();
    }

    // Reads the animation list of a project object and applies it to the media object
    private static void loadAnimations(MediaObject o, JSONArray janimations) {

        // Each entry is parsed on its own; a JSONException in one entry is caught inside the loop,
        // so only that animation is dropped and later entries still load.
        ArrayList<Animation> anims = new ArrayList<>();
        for (int i = 0; i < janimations.length(); i++) {

            try {
                JSONObject jobj = janimations.getJSONObject(i);
                JSONArray jvalues = jobj.getJSONArray("values");
                float[] values = new float[jvalues.length()];
                for (int j = 0; j < jvalues.length(); j++) {
                    // JSON numbers are read as double and narrowed to float, so 0.1 in the file
                    // becomes 0.1f.
                    values[j] = Double.valueOf(jvalues.getDouble(j)).floatValue();
                }

                // The "type" and "interpolatorType" strings must be exact constant names of
                // AnimationType and AnimationEaseType, because valueOf matches names exactly.
                Animation animation = new Animation(jobj.getLong("timeStartMillis"),
                        jobj.getLong("timeDurationMillis"),
                        values,
                        jobj.getBoolean("repeat"),
                        jobj.getBoolean("reverse"),
                        AnimationType.valueOf(jobj.getString("type")),
                        AnimationEaseType.valueOf(jobj.getString("interpolatorType"))
                );

                anims.add(animation);


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Replaces the object's animation list even when it is empty, so an object whose JSON had
        // no "animations" key ends up with an empty list.
        o.setAnimations(anims);

    }

    /**
     * Does the actual load and blocks on archive reads and Glide futures, so it runs on the
     * background executor started by loadProjectAsync. spattern pulls the token text out of a text
     * object, editableTexts collects results for the listener, and dialog is the loading dialog
     * that is dismissed at the end. Objects are added in the order of the "objects" array.
     */
    private static void loadProject(StoryMode mode, GlStoryView view, File projectFile, boolean replaceLocalTokens, Pattern spattern, ArrayList<EditableText> editableTexts, OnProjectLoaded listener, Dialog dialog) {

        // Preview mode forces white view and frame backgrounds, Editing hands setup to
        // Utilidades.configureStoryView, and any other mode leaves the view as it is.
        if (mode == StoryMode.Preview) {
            view.setMode(StoryMode.Preview);
            view.setBackgroundColor(Color.WHITE);
            view.setFrameBackgroundColor(Color.WHITE);
        } else if (mode == StoryMode.Editing) {
            Utilidades.configureStoryView(view);
        }

        try {

            // The project description is always the archive entry named "json"; the media entries
            // are named by each object's "file" and "maskFile" values.
            byte[] jsonBytes = TarHelper.readEntry(projectFile, "json", true);
            String json = new String(jsonBytes);

            Log.i("adaa_", json);
            JSONObject jobject = new JSONObject(json);
            // A missing "version" counts as 0; its only use is the background fallback after the
            // loop.
            int version = 0;
            if (jobject.has("version")) {
                version = jobject.getInt("version");
            }
            // width, height, duration and maxTime are required, and a missing one throws
            // JSONException into the catch below, which reports 0, 0 and an empty list. minTime is
            // optional and defaults to 0.
            int w = jobject.getInt("width");
            int h = jobject.getInt("height");
            long duration = jobject.getLong("duration");
            long maxt = jobject.getLong("maxTime");
            long mint = 0;
            if (jobject.has("minTime")) {
                mint = jobject.getLong("minTime");
            }

            // The project's w and h set the codec output size, and the same w and h also bound
            // every Glide decode below.
            view.setOutputSizeForCodec(w, h);

            view.setDurationInMillis(duration);
            view.setMinTime(mint);
            view.setMaxTime(maxt);

            JSONArray jarray = jobject.getJSONArray("objects");
            // Set by any object whose id is "background", including one that is later skipped by
            // continue, since the flag is set before the media checks.
            boolean hasBakgroundObject = false;
            for (int v = 0; v < jarray.length(); v++) {

                JSONObject jso = jarray.getJSONObject(v);
                String id = jso.getString("id");
                MediaType mediaType = MediaType.valueOf(jso.getString("type"));

                int x = jso.getInt("x");
                int y = jso.getInt("y");
                int width = jso.getInt("width");
                int height = jso.getInt("height");
                int rotation = jso.getInt("rotation");
                float alpha = (float) jso.getDouble("opacity");
                int frameBackgroundColor = jso.getInt("frameBackgroundColor");
                ObjectTransformation viewTransformation = ObjectTransformation.valueOf(jso.getString("viewTransformation"));
                // "viewOptions" holds a JSON document stored as a string, so it is parsed a second
                // time here. Its x and y are rounded to the nearest int, for example 12.5 becomes
                // 13 and -12.5 becomes -12, while scale and rotation stay fractional.
                String viewOptionsMsg = jso.getString("viewOptions");

                JSONObject viewOptions = new JSONObject(viewOptionsMsg);
                ObjectOptions objectOptions= new ObjectOptions((int) Math.round(viewOptions.getDouble("x")),
                        (int)Math.round(viewOptions.getDouble("y")),(float) viewOptions.getDouble("scale"),(float)viewOptions.getDouble("rotation"));

                Log.i("adaa_","viewOptions: "+objectOptions.toString());

                // These keys are required for every object type, text and audio included; a
                // missing one aborts the whole load through the outer catch.
                String file = jso.getString("file");
                StorageType fileStorageType = StorageType.valueOf(jso.getString("fileStorage"));
                String maskFile = jso.getString("maskFile");
                StorageType maskFileStorageType = StorageType.valueOf(jso.getString("maskFileStorage"));
                ObjectEditMode editMode = ObjectEditMode.valueOf(jso.getString("ObjectEditMode"));
                Text text = null;
                // Left unassigned here but assigned on both branches of the "animations" check, so
                // it stays effectively final and the completion lambdas can capture it.
                JSONArray janimations;

                // text stays null when the key is absent or holds an empty string; otherwise Gson
                // builds a Text from the embedded JSON string.
                if (jso.has("text")) {

                    if (!jso.getString("text").equals("")) {
                        Gson gson = new Gson();

                        text = gson.fromJson(jso.getString("text"), Text.class);

                    }

                }
                // Defaults for optional keys: keepAspect, repeat, editable, allowVideo, allowGif
                // and removeBackground default to false, visibleInEdit and allowImage default to
                // true, and colorToRemove stays null when there is no "transparentColor".
                boolean keepAspect = false;
                boolean repeat = false;
                boolean visibleInEdit = true;
                boolean editable;
                boolean allowImage;
                boolean allowVideo;
                boolean allowGif;
                boolean removeBackground;
                Integer colorToRemove = null;
                if (jso.has("keepAspect")) {
                    keepAspect = jso.getBoolean("keepAspect");
                }
                if (jso.has("repeat")) {
                    repeat= jso.getBoolean("repeat");
                }
                if (jso.has("visibleInEdit")) {
                    visibleInEdit = jso.getBoolean("visibleInEdit");
                }
                if (jso.has("transparentColor")) {
                    colorToRemove = jso.getInt("transparentColor");
                }
                if (jso.has("editable")) {
                    editable = jso.getBoolean("editable");
                } else {
                    editable = false;
                }
                if (jso.has("allowImage")) {
                    allowImage = jso.getBoolean("allowImage");
                } else {
                    allowImage = true;
                }
                if (jso.has("allowVideo")) {
                    allowVideo = jso.getBoolean("allowVideo");
                } else {
                    allowVideo = false;
                }
                if (jso.has("allowGif")) {
                    allowGif = jso.getBoolean("allowGif");
                } else {
                    allowGif = false;
                }
                if (jso.has("removeBackground")) {
                    removeBackground = jso.getBoolean("removeBackground");
                } else {
                    removeBackground = false;
                }
                // A missing "animations" key becomes an empty array, so loadAnimations still runs
                // and leaves the object with an empty animation list.
                if (jso.has("animations")) {
                    janimations = jso.getJSONArray("animations");
                } else {
                    janimations = new JSONArray();
                }

                if(id.equals("background")){
                    hasBakgroundObject = true;
                }

                if (mediaType == MediaType.Text) {

                    // Example: with text "Hello %name%!", percentTokenPattern finds "%name%" and
                    // spattern matches "name" without the percent signs. The EditableText records
                    // the id, the original text and "name", and replaceAll turns the text into
                    // "Hello name!". Every %...% span gets that first token, so "%a% %b%" becomes
                    // "a a". The object is then limited to JustSelect.
                    if(replaceLocalTokens){
                        Matcher tokensMatcher = percentTokenPattern.matcher(text.getText());
                        if(tokensMatcher.find()){
                            Matcher m = spattern.matcher(text.getText());
                            m.find();
                            String token = m.group();
                            EditableText et = new EditableText(id,text.getText(),token);
                            editableTexts.add(et);
                            text.setText(tokensMatcher.replaceAll(token));
                            editMode = ObjectEditMode.JustSelect;
                        }
                    }

                    // Text objects always get scale 1 and do not use viewOptions. Animations are
                    // attached in the completion callback because the MediaObject exists only once
                    // the view calls it.
                    view.addTextObject(text, new ObjectOptions(x,y, 1,rotation), new Size(width, height), editMode, id,alpha,keepAspect,visibleInEdit).addCompleteCallback(
                            o -> {
                                loadAnimations(o, janimations);
                                return null;
                            }
                    );

                } else {

                    // ZIP images are decoded from archive bytes and Local images from their path.
                    // A Local path that does not exist skips the object entirely through continue.
                    // Any other storage type leaves fg null, so no image object is added.
                    if (mediaType == MediaType.Image) {
                        Bitmap fg = null, ignore = null;
                        if (fileStorageType == StorageType.ZIP) {
                            byte[] imgBytes = TarHelper.readEntry(projectFile, file, true);
                            // centerInside with override(w, h) scales the image to fit within the
                            // project size. submit().get() blocks this thread until decoding ends,
                            // and a decode failure reaches the outer catch and ends the whole
                            // load.
                            fg = Glide.with(view)
                                    .asBitmap()
                                    .load(imgBytes)
                                    .apply(new RequestOptions().centerInside().override(w, h))
                                    .submit().get();
                        } else if (fileStorageType == StorageType.Local) {
                            File fileImg = new File(file);
                            if (fileImg.exists()) {
                                fg = Glide.with(view)
                                        .asBitmap()
                                        .load(file)
                                        .apply(new RequestOptions().centerInside().override(w, h))
                                        .submit().get();
                            } else {
                                continue;
                            }
                        }
                        // A mask is read only from the archive; other mask storage types, or a
                        // null result from readEntry, leave the mask bitmap null.
                        if (maskFileStorageType == StorageType.ZIP) {
                            byte[] maskBytes = TarHelper.readEntry(projectFile, maskFile, true);
                            if (maskBytes != null) {
                                ignore = Glide.with(view)
                                        .asBitmap()
                                        .load(maskBytes)
                                        .apply(new RequestOptions().centerInside().override(w, h))
                                        .submit().get();
                            }
                        }

                        if (fg != null) {
                            view.addBitmapObject(fg, new ObjectOptions(x, y, 1, rotation), new Size(width, height), objectOptions, viewTransformation, ignore, editMode, frameBackgroundColor, id,alpha,keepAspect,visibleInEdit).addCompleteCallback(o -> {

                                // The main file is kept in storage type and source, and the mask
                                // in backup storage type and path. saveProject reads these same
                                // two pairs to decide what to write into the archive.
                                o.setStorageType(fileStorageType);
                                o.setSource(file);
                                o.setBackupStorageType(maskFileStorageType);
                                o.setPath(maskFile);
                                loadAnimations(o, janimations);
                                o.setEditable(editable);
                                o.setAllowImage(allowImage);
                                o.setAllowVideo(allowVideo);
                                o.setAllowGif(allowGif);
                                o.setRemoveBackground(removeBackground);
                                return null;
                            });
                        }
                    } else if (mediaType == MediaType.Template) {
                        // Templates have no main media to decode: only the mask is read,
                        // keepAspect is passed as true whatever the JSON says, and
                        // frameBackgroundColor becomes the fill color in the callback instead of a
                        // constructor argument.
                        Bitmap ignore = null;
                        if (maskFileStorageType == StorageType.ZIP) {
                            byte[] maskBytes = TarHelper.readEntry(projectFile, maskFile, true);
                            if (maskBytes != null) {
                                ignore = Glide.with(view)
                                        .asBitmap()
                                        .load(maskBytes)
                                        .apply(new RequestOptions().centerInside().override(w, h))
                                        .submit().get();

                            }
                        }
                        view.addTemplateFromBitmap(new ObjectOptions(x,y, 1,rotation), new Size(width, height),objectOptions,viewTransformation, ignore, editMode, id,alpha,true,visibleInEdit).addCompleteCallback(
                                new Function1<MediaObject, Unit>() {
                                    @Override
                                    public Unit invoke(MediaObject mediaObject) {
                                        mediaObject.setFillColor(frameBackgroundColor);
                                        mediaObject.setStorageType(fileStorageType);
                                        mediaObject.setSource(file);
                                        mediaObject.setBackupStorageType(maskFileStorageType);
                                        mediaObject.setPath(maskFile);
                                        loadAnimations(mediaObject, janimations);
                                        mediaObject.setEditable(editable);
                                        mediaObject.setAllowImage(allowImage);
                                        mediaObject.setAllowVideo(allowVideo);
                                        mediaObject.setAllowGif(allowGif);
                                        mediaObject.setRemoveBackground(removeBackground);
                                        return null;
                                    }
                                }
                        );
                    } else if (mediaType == MediaType.Video) {

                        // Video bytes are passed to the view raw, with no Glide decode, and only
                        // the mask goes through Glide. Local files are read fully into memory with
                        // Utilidades.readFileBytes.
                        byte[] bytes = null;
                        Bitmap ignore = null;
                        if (fileStorageType == StorageType.ZIP) {
                            bytes = TarHelper.readEntry(projectFile, file, true);
                        } else if (fileStorageType == StorageType.Local) {
                            File afile = new File(file);
                            if (afile.exists()) {
                                bytes = Utilidades.readFileBytes(afile);
                            } else {
                                continue;
                            }
                        }

                        if (maskFileStorageType == StorageType.ZIP) {
                            byte[] maskBytes = TarHelper.readEntry(projectFile, maskFile, true);
                            if (maskBytes != null) {
                                ignore = Glide.with(view)
                                        .asBitmap()
                                        .load(maskBytes)
                                        .apply(new RequestOptions().centerInside().override(w, h))
                                        .submit().get();

                            }
                        }
                        // Unlike images, video objects also receive colorToRemove and the repeat
                        // flag.
                        view.addVideoFromBytes(bytes, new ObjectOptions(x,y, 1,rotation), new Size(width, height),objectOptions,viewTransformation, ignore, editMode, id,alpha,colorToRemove,keepAspect,frameBackgroundColor,repeat,visibleInEdit).addCompleteCallback(
                                new Function1<MediaObject, Unit>() {
                                    @Override
                                    public Unit invoke(MediaObject mediaObject) {
                                        mediaObject.setStorageType(fileStorageType);
                                        mediaObject.setSource(file);
                                        mediaObject.setBackupStorageType(maskFileStorageType);
                                        mediaObject.setPath(maskFile);
                                        loadAnimations(mediaObject, janimations);
                                        mediaObject.setEditable(editable);
                                        mediaObject.setAllowImage(allowImage);
                                        mediaObject.setAllowVideo(allowVideo);
                                        mediaObject.setAllowGif(allowGif);
                                        mediaObject.setRemoveBackground(removeBackground);
                                        return null;
                                    }
                                }
                        );
                    } else if (mediaType == MediaType.Gif) {

                        // Same loading steps as video: raw bytes from the archive or a local file,
                        // and a mask only from the archive.
                        Bitmap ignore = null;

                        byte[] bytes = null;
                        if (fileStorageType == StorageType.ZIP) {
                            bytes = TarHelper.readEntry(projectFile, file, true);
                        } else if (fileStorageType == StorageType.Local) {
                            File afile = new File(file);
                            if (afile.exists()) {
                                bytes = Utilidades.readFileBytes(afile);
                            } else {
                                continue;
                            }
                        }

                        if (maskFileStorageType == StorageType.ZIP) {
                            byte[] maskBytes = TarHelper.readEntry(projectFile, maskFile, true);
                            if (maskBytes != null) {
                                ignore = Glide.with(view)
                                        .asBitmap()
                                        .load(maskBytes)
                                        .apply(new RequestOptions().centerInside().override(w, h))
                                        .submit().get();
                            }
                        }

                        view.addGifFromBytes(bytes, new ObjectOptions(x,y, 1,rotation), new Size(width, height),objectOptions,viewTransformation, ignore, editMode, id, alpha, colorToRemove,keepAspect,frameBackgroundColor,repeat,visibleInEdit).addCompleteCallback(o -> {
                            o.setStorageType(fileStorageType);
                            o.setSource(file);
                            o.setBackupStorageType(maskFileStorageType);
                            o.setPath(maskFile);
                            loadAnimations(o, janimations);
                            o.setEditable(editable);
                            o.setAllowImage(allowImage);
                            o.setAllowVideo(allowVideo);
                            o.setAllowGif(allowGif);
                            o.setRemoveBackground(removeBackground);
                            return null;
                        });

                    } else if (mediaType == MediaType.Lottie) {

                        // Same loading steps as video and GIF, with the bytes handed to
                        // addLottieFromBytes.
                        Bitmap ignore = null;

                        byte[] bytes = null;
                        if (fileStorageType == StorageType.ZIP) {
                            bytes = TarHelper.readEntry(projectFile, file, true);
                        } else if (fileStorageType == StorageType.Local) {
                            File afile = new File(file);
                            if (afile.exists()) {
                                bytes = Utilidades.readFileBytes(afile);
                            } else {
                                continue;
                            }
                        }

                        if (maskFileStorageType == StorageType.ZIP) {
                            byte[] maskBytes = TarHelper.readEntry(projectFile, maskFile, true);
                            if (maskBytes != null) {
                                ignore = Glide.with(view)
                                        .asBitmap()
                                        .load(maskBytes)
                                        .apply(new RequestOptions().centerInside().override(w, h))
                                        .submit().get();
                            }
                        }

                        view.addLottieFromBytes(bytes, new ObjectOptions(x,y, 1,rotation), new Size(width, height),objectOptions,viewTransformation, ignore, editMode, id, alpha, colorToRemove,keepAspect,frameBackgroundColor,repeat,visibleInEdit).addCompleteCallback(o -> {

                            o.setStorageType(fileStorageType);
                            o.setSource(file);
                            o.setBackupStorageType(maskFileStorageType);
                            o.setPath(maskFile);
                            loadAnimations(o, janimations);
                            o.setEditable(editable);
                            o.setAllowImage(allowImage);
                            o.setAllowVideo(allowVideo);
                            o.setAllowGif(allowGif);
                            o.setRemoveBackground(removeBackground);
                            return null;
                        });
                    } else if (mediaType == MediaType.Audio) {
                        // Audio has no mask, animations or permission flags. ZIP audio is added
                        // from archive bytes, while Local audio is added by path without being
                        // read here; path stays empty unless the Local file exists.
                        byte[] bytes = null;
                        String path = "";

                        if (fileStorageType == StorageType.ZIP) {
                            bytes = TarHelper.readEntry(projectFile, file, true);
                        } else if (fileStorageType == StorageType.Local) {
                            File afile = new File(file);
                            if (afile.exists()) {
                                path = file;
                            } else {
                                continue;
                            }
                        }

                        if (fileStorageType == StorageType.ZIP) {
                            view.addAudioBytes(bytes,id).addCompleteCallback(o -> {
                                o.setStorageType(fileStorageType);
                                o.setSource(file);
                                return null;
                            });
                        } else if (fileStorageType == StorageType.Local) {
                            view.addAudioFilePath(path, id).addCompleteCallback(o -> {
                                o.setStorageType(fileStorageType);
                                o.setSource(file);
                                return null;
                            });
                        }
                    }

                }
            }

            // Version 0 projects without a background object get an empty one
            if (!hasBakgroundObject && version==0) {
                // Only version-0 projects with no "background" object get this fallback: a 100x100
                // ALPHA_8 placeholder stretched to the full w by h with CENTER_CROP, a white
                // frame, edit mode Nothing and full opacity. Its duration is set to 0 once it has
                // been added.
                Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ALPHA_8);
                view.addBitmapObject(bitmap, new ObjectOptions(0, 0, 1, 0), new Size(w, h), null, ObjectTransformation.CENTER_CROP, null, ObjectEditMode.Nothing, Color.WHITE, "background",1,true,true)
                        .addCompleteCallback(o -> {
                            view.setObjectDuration("background", 0);
                            return null;
                        });
            }



            // On success, the listener call and the dialog dismissal are handed to
            // view.postSynchronized instead of running on this background thread.
            if (listener != null) {
                view.postSynchronized(() -> {
                    listener.onLoaded(w, h, editableTexts);
                    Utilidades.dismissSafely(dialog);
                });
            }

        } catch (JSONException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onLoaded(0, 0, new ArrayList<>());
            }
            Utilidades.dismissSafely(dialog);
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onLoaded(0, 0, new ArrayList<>());
            }
            Utilidades.dismissSafely(dialog);
        }
    }

    /**
     * Objects in Memory storage hold a decimal index into bitmaps as their source or path; for
     * example, source "2" means bitmaps.get(2). Those bitmaps become archive entries, and the live
     * objects are switched to ZIP storage before the JSON is produced.
     */
    private static void saveProject(GlStoryView view, ArrayList<Bitmap> bitmaps,File projectFile, OnProjectSaved listener) {

        ArrayList<TarHelper.FileBytes> fileBytes = new ArrayList<>();

        // Setting the current version before getJson means the saved JSON carries it, so a reload
        // never treats the project as version 0 and never adds the background fallback.
        view.setVersion(Confs.storyViewVersion);

        for (MediaObject o : view.getAllMediaObjects()) {
            if (o.getStorageType() == StorageType.Memory) {
                // The entry name is the current time in milliseconds plus the number of entries
                // gathered so far, so two bitmaps written within the same millisecond still get
                // different names.
                String file = System.currentTimeMillis() + "_" + fileBytes.size();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Compressed as WEBP at quality 85.
                bitmaps.get(Integer.parseInt(o.getSource())).compress(Bitmap.CompressFormat.WEBP, 85, baos);
                fileBytes.add(new TarHelper.FileBytes(file, baos.toByteArray()));
                // These objects belong to the live view, so after a save the view's objects point
                // at archive entries instead of bitmap indexes.
                o.setStorageType(StorageType.ZIP);
                o.setSource(file);
            }
            // The mask is handled the same way, through the backup storage type and path pair.
            if (o.getBackupStorageType() == StorageType.Memory) {
                String file = System.currentTimeMillis() + "_" + fileBytes.size();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmaps.get(Integer.parseInt(o.getPath())).compress(Bitmap.CompressFormat.WEBP, 85, baos);
                fileBytes.add(new TarHelper.FileBytes(file, baos.toByteArray()));
                o.setBackupStorageType(StorageType.ZIP);
                o.setPath(file);
            }
        }

        // Added after the loop so that the JSON reflects the new storage types and entry names set
        // above.
        fileBytes.add(new TarHelper.FileBytes("json",view.getJson().getBytes()));

        // Only the newly compressed bitmaps and the JSON are passed to rewriteArchive.
        TarHelper.rewriteArchive(projectFile, fileBytes, true);

        if (listener != null) {
            // The saved callback is moved onto the main thread through the application's
            // main-thread executor.
            new ApplicationExecutors()
                    .getMainThreadExecutor()
                    .execute(() -> listener.onSaved());
        }
    }


    /**
     * Shows the loading dialog on the calling thread and returns at once; the load itself runs on
     * the background executor. editableTexts is created here per call and filled during the load
     * before it reaches the listener.
     */
    public static void loadProjectAsync(File projectFile,GlStoryView view,StoryMode mode, boolean replaceLocalTokens, OnProjectLoaded listener){
        Dialog dialog = Utilidades.showLoadingDialog(view.getContext());
        // Lookbehind and lookahead make the match exclude the percent signs, so "%name%" yields
        // "name".
        Pattern spattern = Pattern.compile("(?<=%)(.*?)(?=%)");
        ArrayList<EditableText> editableTexts = new ArrayList<>();
        new ApplicationExecutors().getBackgroundExecutor().execute(() -> {
            loadProject(mode,view,projectFile,replaceLocalTokens,spattern,editableTexts,listener,dialog);
        });

    }

    /**
     * Unlike loading, shows no dialog; the view and bitmaps are read on the background executor
     * after this method returns.
     */
    public static void saveProjectAsync(File projectFile,GlStoryView view,ArrayList<Bitmap> bitmaps, OnProjectSaved listener){
        new ApplicationExecutors().getBackgroundExecutor().execute(() -> {
            saveProject(view,bitmaps,projectFile,listener);
        });
    }
}
