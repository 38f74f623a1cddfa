// Stand-in for the esafirm image picker's ImagePickerConfig: what the system picker is asked for
// (how many items, and whether videos too); GIFs are images there.
package com.esafirm.imagepicker.features;

import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class ImagePickerConfig implements Serializable {

    final ImagePickerMode mode;
    final int limit;
    final boolean includeVideo;

    public ImagePickerConfig(ImagePickerMode mode, String folderTitle, String imageTitle, String doneButtonText,
                             int arrowColor, int limit, int maxVideos, int maxGifs, int maxVideosAndGifs,
                             boolean showCamera, int theme, boolean folderMode, boolean includeVideo, boolean onlyVideo,
                             boolean includeGif, boolean onlyGif, List<Image> selectedImages, List<File> excludedImages,
                             ImagePickerSavePath savePath, ReturnMode returnMode, boolean saveImage, boolean showDoneButtonAlways) {
        this.mode = mode;
        this.limit = limit;
        this.includeVideo = includeVideo;
    }
}
