/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: a plain image on a plane (4 x 2 units unless sized). With adaptive size the plane
 * keeps its width and takes the shape of the surface it is shown in.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

public class PlanarModel extends PlanarRenderModel {

    private boolean mAdaptiveSizeToSurface;

    public PlanarModel(String surfaceId) {
        this(surfaceId, 4f, 2f);
    }

    public PlanarModel(String surfaceId, float planeWidth, float planeHeight) {
        super(surfaceId, planeWidth, planeHeight);
    }

    public void setAdaptiveSizeToSurface(boolean adaptiveSizeToSurface) {
        mAdaptiveSizeToSurface = adaptiveSizeToSurface;
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        if (mAdaptiveSizeToSurface && width > 0 && height > 0) {
            mPlaneHeight = mPlaneWidth * height / width;
        }
        super.onSurfaceSizeChanged(width, height);
    }
}
