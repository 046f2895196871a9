/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: the plain perspective view, the camera at the sphere's centre.
 */
package com.melsatra.insta360.sdk.render.renderer.strategy;

public class PerspectiveStrategy implements IRenderEffectStrategy {

    public PerspectiveStrategy() {
    }

    @Override
    public double getMinFov(int visibleRenderModelIndex) {
        return 30d;
    }

    @Override
    public double getFov(int visibleRenderModelIndex) {
        return 75d;
    }

    @Override
    public double getMaxFov(int visibleRenderModelIndex) {
        return 100d;
    }

    @Override
    public double getMinCameraDistance(int visibleRenderModelIndex) {
        return 0d;
    }

    @Override
    public double getCameraDistance(int visibleRenderModelIndex) {
        return 0d;
    }

    @Override
    public double getMaxCameraDistance(int visibleRenderModelIndex) {
        return 0d;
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
