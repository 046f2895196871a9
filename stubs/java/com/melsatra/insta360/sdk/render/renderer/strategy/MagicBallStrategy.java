/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: the "magic ball" (crystal ball) view, the camera outside the sphere looking at it
 * whole. It can start at a given fov and distance; the zoom range always covers the start values.
 */
package com.melsatra.insta360.sdk.render.renderer.strategy;

public class MagicBallStrategy implements IRenderEffectStrategy {

    private static final double DEFAULT_FOV = 60d;
    private static final double DEFAULT_DISTANCE = 1500d;

    private final double mFov;
    private final double mDistance;

    /** A value of 0 or less (for example -1) takes the default for that value. */
    public MagicBallStrategy(double fov, double cameraDistance) {
        mFov = fov > 0 ? fov : DEFAULT_FOV;
        mDistance = cameraDistance > 0 ? cameraDistance : DEFAULT_DISTANCE;
    }

    @Override
    public double getMinFov(int visibleRenderModelIndex) {
        return Math.min(40d, mFov);
    }

    @Override
    public double getFov(int visibleRenderModelIndex) {
        return mFov;
    }

    @Override
    public double getMaxFov(int visibleRenderModelIndex) {
        return Math.max(90d, mFov);
    }

    @Override
    public double getMinCameraDistance(int visibleRenderModelIndex) {
        return Math.min(1200d, mDistance);
    }

    @Override
    public double getCameraDistance(int visibleRenderModelIndex) {
        return mDistance;
    }

    @Override
    public double getMaxCameraDistance(int visibleRenderModelIndex) {
        return Math.max(2000d, mDistance);
    }

    @Override
    public double getMinDegreeX() {
        return -180d;
    }

    @Override
    public double getMaxDegreeX() {
        return 180d;
    }

    @Override
    public double getMinDegreeY() {
        return -90d;
    }

    @Override
    public double getMaxDegreeY() {
        return 90d;
    }
}
