// Stand-in for the esafirm image picker's ImagePickerInteractionListener: the host of an ImagePickerFragment.
package com.esafirm.imagepicker.features;

import android.content.Intent;

import com.esafirm.imagepicker.model.Image;

import java.util.List;

public interface ImagePickerInteractionListener {

    void setTitle(String title);

    void cancel();

    void finishPickImages(Intent result);

    void selectionChanged(List<Image> images);
}
