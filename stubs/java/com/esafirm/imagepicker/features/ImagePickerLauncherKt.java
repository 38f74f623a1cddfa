// Stand-in for the esafirm image picker's registerImagePicker: registers for the system picker's result.
package com.esafirm.imagepicker.features;

import android.content.Context;

import androidx.activity.ComponentActivity;

import com.esafirm.imagepicker.model.Image;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class ImagePickerLauncherKt {

    public static ImagePickerLauncher registerImagePicker(ComponentActivity activity, Function0<Context> context,
                                                         Function1<List<Image>, Unit> callback) {
        return new ImagePickerLauncher(activity, context, callback);
    }
}
