/*
 * VR image player that turns VR mode on, draws to a double screen and, for VR180 works that need a
 * spherical view, uses the VR180 dual sphere stitch model. It keeps the plain FishEyeStrategy. Its
 * gesture controller has zoom, vertical and horizontal movement turned off, so touch gestures do
 * not move or scale the view.
 */
package com.melsatra.insta360evo.view.player;

import android.content.Context;
import android.util.AttributeSet;

import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.VR180DualSingleSphericalStitchModel;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.screen.DoubleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;

public class VRImagePlayerView extends BasePlayerView {

    public VRImagePlayerView(Context context) {
        // The one- and two-argument constructors chain down, passing null attributes and style 0,
        // so only the three-argument one calls super.
        this(context, null);
    }

    public VRImagePlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VRImagePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        mIsVREnabled = true;
    }

    @Override
    protected RenderModel getRenderModel(String path) {
        // Non-VR180 works, or works that need no spherical view, fall back to the base model.
        if (mWork.isVR180() && needSpherical()) {
            if (isUseRollingShutterRenderModel()){
                return new VR180DualSingleSphericalStitchModel(path, useWaterProofShader(), 25, 50);
            }else {
                return new VR180DualSingleSphericalStitchModel(path, useWaterProofShader());
            }
        }
        return super.getRenderModel(path);
    }

    @Override
    protected BaseScreen getRenderScreen(String path) {
        return new DoubleScreen(true);
    }

    @Override
    protected IRenderEffectStrategy getRenderInitEffectStrategy() {
        // No overrides, so every field of view and distance value comes from FishEyeStrategy.
        return new FishEyeStrategy();
    }

    @Override
    protected GestureController createGestureController() {
        // 自定义 GestureController
        GestureController gestureController = super.createGestureController();
        // All three switches are turned off on the controller built by the base class, which
        // leaves pinch and drag with no effect on the view.
        gestureController.setZoomEnabled(false);
        gestureController.setVerticalEnabled(false);
        gestureController.setHorizontalEnabled(false);
        return gestureController;
    }
}
