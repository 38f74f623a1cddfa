// Stand-in for ML Kit's selfie segmentation: no model; a pixel whose colour differs from the image's
// top-left corner counts as the person (confidence 1), a pixel of that colour as background (0).
package com.google.mlkit.vision.segmentation;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Segmentation {

    public static Segmenter getClient(SelfieSegmenterOptions options) {
        return image -> {
            Bitmap bitmap = image.getBitmapInternal();
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            ByteBuffer buffer = ByteBuffer.allocateDirect(pixels.length * 4).order(ByteOrder.nativeOrder());
            for (int pixel : pixels) {
                buffer.putFloat(pixel == pixels[0] ? 0f : 1f);
            }
            buffer.rewind();
            return Tasks.forResult(new SegmentationMask(buffer, width, height));
        };
    }
}
