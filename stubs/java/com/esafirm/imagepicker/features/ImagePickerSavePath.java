// Stand-in for the esafirm image picker's ImagePickerSavePath: where camera shots would go (the system picker takes none).
package com.esafirm.imagepicker.features;

public class ImagePickerSavePath {

    public ImagePickerSavePath(String path, boolean isRelative) {
    }
}
