package com.lormetro.bear.callback;

import android.graphics.Bitmap;

/**
 * Receives a bitmap together with a radius and the bitmap's width and height.
 */
public interface RatioBitmapCallback {
    /**
     * get photo ratio
     * @param bitmap
     * @param radius
     * @param bitmapWidth
     * @param bitmapHeight
     */
    void ratio(Bitmap bitmap, int radius, int bitmapWidth, float bitmapHeight);
}
