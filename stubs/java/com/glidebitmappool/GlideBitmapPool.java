// Stand-in for GlideBitmapPool: hands on to Glide's own LruBitmapPool.
package com.glidebitmappool;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;

public class GlideBitmapPool {

    private static LruBitmapPool pool;

    public static void initialize(int maxSize) {
        pool = new LruBitmapPool(maxSize);
    }

    public static Bitmap getBitmap(int width, int height, Bitmap.Config config) {
        return pool.get(width, height, config);
    }

    public static void putBitmap(Bitmap bitmap) {
        pool.put(bitmap);
    }
}
