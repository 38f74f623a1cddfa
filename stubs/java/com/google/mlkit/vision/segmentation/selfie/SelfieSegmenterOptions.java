// Stand-in for ML Kit's SelfieSegmenterOptions: the stand-in segmenter treats every image on its own, so no mode applies.
package com.google.mlkit.vision.segmentation.selfie;

public class SelfieSegmenterOptions {

    public static class Builder {

        public Builder setDetectorMode(int detectorMode) {
            return this;
        }

        public SelfieSegmenterOptions build() {
            return new SelfieSegmenterOptions();
        }
    }
}
