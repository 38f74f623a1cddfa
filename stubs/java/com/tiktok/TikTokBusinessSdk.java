// Stand-in for the TikTok Business SDK: tracks and sends nothing.
package com.tiktok;

import android.content.Context;

public class TikTokBusinessSdk {

    public static void initializeSdk(TTConfig config) {
    }

    public static void startTrack() {
    }

    public static class TTConfig {

        public TTConfig(Context context) {
        }

        public TTConfig setAppId(String appId) {
            return this;
        }

        public TTConfig setTTAppId(String ttAppId) {
            return this;
        }
    }
}
