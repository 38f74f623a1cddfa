// Stand-in for the esafirm image picker's ImagePickerMode: pick one item or several.
package com.esafirm.imagepicker.features;

public enum ImagePickerMode {
    SINGLE, MULTIPLE
}
