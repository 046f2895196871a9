/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: the fish-eye view of a panorama, with the camera pulled back inside the sphere so a
 * wide part of it is seen. The app overrides the fov/distance getters for its own views.
 */
package com.melsatra.insta360.sdk.render.renderer.strategy;

public class FishEyeStrategy implements IRenderEffectStrategy {

    @Override
    public double getMinFov(int visibleRenderModelIndex) {
        return 60d;
    }

    @Override
    public double getFov(int visibleRenderModelIndex) {
        return 80d;
    }

    @Override
    public double getMaxFov(int visibleRenderModelIndex) {
        return 110d;
    }

    @Override
    public double getMinCameraDistance(int visibleRenderModelIndex) {
        return 300d;
    }

    @Override
    public double getCameraDistance(int visibleRenderModelIndex) {
        return 500d;
    }

    @Override
    public double getMaxCameraDistance(int visibleRenderModelIndex) {
        return 900d;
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
