/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: a render effect (projection) strategy. It gives the camera's field of view and
 * distance (start value and zoom range) for a visible render model, and the yaw (X) and pitch (Y)
 * range the view may turn in. The renderer stand-in applies the start values to the model's camera;
 * gestures keep to the ranges. The app overrides the per-model getters in FishEyeStrategy
 * subclasses and reads the maxima and degree ranges.
 */
package com.melsatra.insta360.sdk.render.renderer.strategy;

public interface IRenderEffectStrategy {

    double getMinFov(int visibleRenderModelIndex);

    double getFov(int visibleRenderModelIndex);

    double getMaxFov(int visibleRenderModelIndex);

    double getMinCameraDistance(int visibleRenderModelIndex);

    double getCameraDistance(int visibleRenderModelIndex);

    double getMaxCameraDistance(int visibleRenderModelIndex);

    double getMinDegreeX();

    double getMaxDegreeX();

    double getMinDegreeY();

    double getMaxDegreeY();
}
