// Stand-in for the esafirm image picker's ImagePickerLauncher: opens the system picker
// (ACTION_GET_CONTENT) and hands back what it returns, each item copied to the app's cache.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class ImagePickerLauncher {

    private final ActivityResultLauncher<Intent> resultLauncher;
    private ImagePickerConfig config;

    /** Called before the activity is started, like every registerForActivityResult. */
    ImagePickerLauncher(ComponentActivity activity, Function0<Context> context, Function1<List<Image>, Unit> callback) {
        resultLauncher = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            List<Image> images = pickedImages(context.invoke(), config, result);
            if (!images.isEmpty()) {
                callback.invoke(images);
            }
        });
    }

    public void launch(ImagePickerConfig config) {
        this.config = config;
        resultLauncher.launch(pickIntent(config));
    }

    static Intent pickIntent(ImagePickerConfig config) {
        // The library opens its own picker screen; this stub asks the system with
        // ACTION_GET_CONTENT, so the config's other settings, such as the camera button, have no
        // effect.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, config.mode == ImagePickerMode.MULTIPLE);
        if (config.includeVideo) {
            return intent.setType("*/*").putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        }
        return intent.setType("image/*");
    }

    /** The picked items, at most the config's limit; empty when the user picked nothing. */
    static List<Image> pickedImages(Context context, ImagePickerConfig config, ActivityResult result) {
        List<Uri> uris = new ArrayList<>();
        Intent data = result.getData();
        if (result.getResultCode() == Activity.RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        List<Image> images = new ArrayList<>();
        for (Uri uri : uris) {
            // The library keeps the user from picking past the limit; this stub takes what the
            // system returns and stops copying at the limit, so a limit of 2 with 3 picked keeps
            // the first 2, and 0 means no cap.
            if (config != null && config.limit > 0 && images.size() == config.limit) {
                break;
            }
            String path = copyToCache(context, uri);
            if (path != null) {
                images.add(new Image(uri, path));
            }
        }
        return images;
    }

    /** The app tells videos and GIFs apart by the path's extension, so the copy keeps the item's name. */
    private static String copyToCache(Context context, Uri uri) {
        String name = uri.getLastPathSegment();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // the provider gives no name: the Uri's last segment stays
        }
        File dir = new File(context.getCacheDir(), "imagepicker/" + System.nanoTime());
        File file = new File(dir, new File(name).getName());
        dir.mkdirs();
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return file.getPath();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
