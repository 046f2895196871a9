/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: the camera of a render model: a Rajawali camera (field of view, Z as the distance
 * to the projection surface) that can be told not to follow surface size changes.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import org.rajawali3d.cameras.Camera;

public class RenderCamera extends Camera {

    private boolean mNeedAutoResize = true;

    RenderCamera() {
        super();
    }

    /** Whether the projection follows the render surface's size (true until set). */
    public void setNeedAutoResize(boolean needAutoResize) {
        mNeedAutoResize = needAutoResize;
    }

    boolean isNeedAutoResize() {
        return mNeedAutoResize;
    }

    /** Stand-in plumbing, run by the renderer when its surface changes size. */
    void onSurfaceSizeChanged(int width, int height) {
        if (mNeedAutoResize && width > 0 && height > 0) {
            setProjectionMatrix(width, height);
        }
    }
}
