/*
 * VR180 player view that renders a stitched VR180 spherical model with the fisheye effect
 * strategy. The direction view is on by default in VR360 mode, and the gesture controller does not
 * use the camera.
 */
package com.melsatra.insta360evo.view.player;

import android.content.Context;
import android.util.AttributeSet;

import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.VR180SphericalStitchModel;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360evo.view.player.utils.DirectionView;
import com.melsatra.insta360evo.view.player.utils.FishEyePhotoRenderEffectStrategy;

/**
 * VR180镜像
 */
public class VR180MirrorPlayerView extends BasePlayerView {

    public VR180MirrorPlayerView(Context context) {
        super(context);
    }

    public VR180MirrorPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VR180MirrorPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected RenderModel getRenderModel(String uri) {
        // The boolean arguments are the waterproof-shader setting and a fixed true, the same as
        // the VR180 main model in CoverPlayerView.
        return new VR180SphericalStitchModel(uri, useWaterProofShader(), true);
    }

    @Override
    public IRenderEffectStrategy getRenderInitEffectStrategy() {
        return new FishEyePhotoRenderEffectStrategy();
    }

    @Override
    protected DirectionView.Mode getDirectionViewModeDefault() {
        // Uses the VR360 mode of the direction view even though the work is VR180.
        return DirectionView.Mode.VR360;
    }

    @Override
    protected boolean isDirectionViewEnabledDefault() {
        return true;
    }

    @Override
    protected boolean isGestureControllerNeedCamera() {
        // The gesture controller does not use the camera in this view.
        return false;
    }

}
