/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: the base of the models that draw the image flat on a plane in front of the camera.
 * It keeps the plane's size, whether the camera backs off to fit the plane into view, whether the
 * model is drawn in the main pass, and the matrix applied to its texture coordinates after
 * everything else (used when it is captured).
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import org.rajawali3d.math.Matrix4;

public abstract class PlanarRenderModel extends RenderModel {

    protected float mPlaneWidth;
    protected float mPlaneHeight;
    private boolean mCameraAutoAdaptive;
    private boolean mDrawElement = true;
    private final Matrix4 mPostMatrix = new Matrix4();

    protected PlanarRenderModel(String surfaceId, float planeWidth, float planeHeight) {
        super(surfaceId);
        mPlaneWidth = planeWidth;
        mPlaneHeight = planeHeight;
    }

    /** Whether the camera distance follows size changes so the whole plane stays in view. */
    public void setCameraAutoAdaptive(boolean cameraAutoAdaptive) {
        mCameraAutoAdaptive = cameraAutoAdaptive;
    }

    /** The surface (or, for an off-screen model, the image) the plane is shown in has this size. */
    public void onSurfaceSizeChanged(int width, int height) {
        if (mCameraAutoAdaptive && width > 0 && height > 0 && mPlaneWidth > 0 && mPlaneHeight > 0) {
            double fov = getCamera().getFieldOfView();
            double tanHalfY = Math.tan(Math.toRadians(fov > 0 && fov < 180 ? fov : 90) / 2);
            double tanHalfX = tanHalfY * width / height;
            double distance = Math.max(mPlaneHeight / 2 / tanHalfY, mPlaneWidth / 2 / tanHalfX);
            getCamera().setZ(distance);
        }
    }

    /** Whether the model is drawn in the main pass (false when it is only captured). */
    public void setDrawElement(boolean drawElement) {
        mDrawElement = drawElement;
    }

    public void setPostMatrix(Matrix4 postMatrix) {
        if (postMatrix == null) {
            mPostMatrix.identity();
        } else {
            mPostMatrix.setAll(postMatrix);
        }
    }

    @Override
    public void onRenderSurfaceSizeChanged(int width, int height) {
        super.onRenderSurfaceSizeChanged(width, height);
        onSurfaceSizeChanged(width, height);
    }
}
