/*
 * Fish-eye strategy for photos that fixes the field of view at 68.62000274658203 and the camera
 * distance at 790 for both default and minimum; maximum values still come from FishEyeStrategy.
 */
package com.melsatra.insta360evo.view.player.utils;

import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;

public class FishEyePhotoRenderEffectStrategy extends FishEyeStrategy {

    @Override
    public double getMinFov(int visibleRenderModelIndex) {
        return 68.62000274658203d;
    }

    @Override
    public double getFov(int visibleRenderModelIndex) {
        return 68.62000274658203d;
    }

    @Override
    public double getCameraDistance(int visibleRenderModelIndex) {
        return 790d;
    }

    @Override
    public double getMinCameraDistance(int visibleRenderModelIndex) {
        return 790d;
    }

}
