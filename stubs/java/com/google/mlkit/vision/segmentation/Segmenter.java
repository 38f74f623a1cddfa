// Stand-in for ML Kit's Segmenter: finds the person in an image.
package com.google.mlkit.vision.segmentation;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

public interface Segmenter {

    Task<SegmentationMask> process(InputImage image);

    // Releases the model; the stand-in holds none.
    default void close() {
    }
}
