/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: receives the frame grabbed by Insta360PanoRenderer.captureScreen.
 */
package com.melsatra.insta360.sdk.render.util;

import android.graphics.Bitmap;

public interface CaptureScreenCallback {

    /** bitmap is null when nothing could be grabbed. */
    void onCapture(Bitmap bitmap);
}
