// Stand-in for Google Mobile Ads' VideoController: the video of a native ad (none loads here).
package com.google.android.gms.ads;

public abstract class VideoController {

    public abstract boolean hasVideoContent();

    public abstract void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks);

    public abstract static class VideoLifecycleCallbacks {

        public void onVideoEnd() {
        }
    }
}
