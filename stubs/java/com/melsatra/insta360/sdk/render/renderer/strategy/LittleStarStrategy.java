/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: the "little star" (tiny planet) view, the camera far out on the sphere looking down
 * at the nadir with a wide field of view. It can start at a given fov and distance; the zoom range
 * always covers the start values.
 */
package com.melsatra.insta360.sdk.render.renderer.strategy;

public class LittleStarStrategy implements IRenderEffectStrategy {

    private static final double DEFAULT_FOV = 120d;
    private static final double DEFAULT_DISTANCE = 800d;

    private final double mFov;
    private final double mDistance;

    public LittleStarStrategy() {
        this(DEFAULT_FOV, DEFAULT_DISTANCE);
    }

    /** A value of 0 or less takes the default for that value. */
    public LittleStarStrategy(double fov, double cameraDistance) {
        mFov = fov > 0 ? fov : DEFAULT_FOV;
        mDistance = cameraDistance > 0 ? cameraDistance : DEFAULT_DISTANCE;
    }

    @Override
    public double getMinFov(int visibleRenderModelIndex) {
        return Math.min(90d, mFov);
    }

    @Override
    public double getFov(int visibleRenderModelIndex) {
        return mFov;
    }

    @Override
    public double getMaxFov(int visibleRenderModelIndex) {
        return Math.max(150d, mFov);
    }

    @Override
    public double getMinCameraDistance(int visibleRenderModelIndex) {
        return Math.min(400d, mDistance);
    }

    @Override
    public double getCameraDistance(int visibleRenderModelIndex) {
        return mDistance;
    }

    @Override
    public double getMaxCameraDistance(int visibleRenderModelIndex) {
        return Math.max(1000d, mDistance);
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
