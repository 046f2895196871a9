/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: what Insta360PanoRenderer.captureScreen grabs (a rectangle of the view, scaled to a
 * bitmap size and format) and whom it tells. The renderer stand-in draws no pixels, so the grab is
 * a bitmap of the requested size filled with the scene's background colour.
 */
package com.melsatra.insta360.sdk.render.util;

import android.graphics.Bitmap;

public class CaptureConfig {

    private final int mX;
    private final int mY;
    private final int mWidth;
    private final int mHeight;
    private final Bitmap.Config mBitmapConfig;
    private final int mSkipFrames;
    private final boolean mFlipVertical;
    private final int mQuality;
    private final CaptureScreenCallback mCallback;

    /**
     * @param x            left of the grabbed rectangle, in view pixels
     * @param y            top of the grabbed rectangle, in view pixels
     * @param width        width of the resulting bitmap
     * @param height       height of the resulting bitmap
     * @param bitmapConfig format of the resulting bitmap
     * @param skipFrames   frames to let pass before grabbing, so the current state is drawn
     * @param flipVertical whether GL's bottom-up rows are turned top-down
     * @param quality      sampling quality, 1 (fast) to 10 (best)
     * @param callback     receives the bitmap
     */
    public CaptureConfig(int x, int y, int width, int height, Bitmap.Config bitmapConfig, int skipFrames,
                         boolean flipVertical, int quality, CaptureScreenCallback callback) {
        mX = x;
        mY = y;
        mWidth = width;
        mHeight = height;
        mBitmapConfig = bitmapConfig;
        mSkipFrames = skipFrames;
        mFlipVertical = flipVertical;
        mQuality = quality;
        mCallback = callback;
    }

    /**
     * Stand-in plumbing, run by the renderer once mSkipFrames frames have passed: builds the grab
     * from the background colour and hands it to the callback. A size of 0 or less gives null.
     */
    public void deliver(int backgroundColor) {
        Bitmap bitmap = null;
        if (mWidth > 0 && mHeight > 0) {
            bitmap = Bitmap.createBitmap(mWidth, mHeight, mBitmapConfig != null ? mBitmapConfig : Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(backgroundColor);
        }
        if (mCallback != null) {
            mCallback.onCapture(bitmap);
        }
    }

    /** Stand-in plumbing: frames the renderer lets pass before deliver. */
    public int getSkipFrames() {
        return Math.max(0, mSkipFrames);
    }
}
