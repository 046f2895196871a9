/*
 * Player view for VR viewing of VR180 video. It turns on VR mode after the base initView, renders
 * to a DoubleScreen with a fish-eye strategy whose distance and field of view are fixed, uses
 * DIRECTIONAL anti-shake for every work, and asks for the new head tracker controller. For VR180
 * works that need a spherical view, the render model is a VR180DualSingleSphericalStitchModel.
 * afterRenderModelReplaced binds a VR180ViewAngleResetHelper to that model and to
 * mVR180HeadTrackerController, and destroyResources releases the helper. Gestures are reduced to a
 * single-tap notification sent to an optional listener.
 */
package com.melsatra.insta360evo.view.newplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.VR180DualSingleSphericalStitchModel;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.screen.DoubleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360evo.view.player.utils.VR180ViewAngleResetHelper;

public class VR180VRVideoNewPlayerView extends BaseNewPlayerView {

    /**
     * Non-null only while mRenderModel is a VR180DualSingleSphericalStitchModel. Each model
     * replacement destroys the old helper before it creates a new one, so the view holds at most
     * one helper at a time.
     */
    private VR180ViewAngleResetHelper mVR180ViewAngleResetHelper;


    public VR180VRVideoNewPlayerView(Context context) {
        super(context);
    }

    public VR180VRVideoNewPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VR180VRVideoNewPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        // Set after super.initView, so it overrides whatever value the base leaves in this field.
        mIsVREnabled = true;
    }

    @Override
    public void destroyResources() {
        super.destroyResources();
        // The base resources are released first. Setting the field to null afterwards means a
        // second call, or a later model replacement, will not destroy the same helper again.
        if (mVR180ViewAngleResetHelper != null) {
            mVR180ViewAngleResetHelper.destroy();
            mVR180ViewAngleResetHelper = null;
        }
    }

    @Override
    protected boolean useNewHeadTrackerController() {
        return true;
    }

    @Override
    protected IWork.AntiShakeMode getAntiShakeModeDefault() {
        // There is no work check here, so every work gets DIRECTIONAL, unlike the VR180 checks in
        // the sibling views.
        return IWork.AntiShakeMode.DIRECTIONAL;
    }

    @Override
    protected RenderModel getRenderModel(String path) {
        // The stitch model is used only for VR180 works whose needSpherical hook returns true; in
        // every other case the base chooses the model.
        if (mWork.isVR180() && needSpherical()) {
            if (isUseRollingShutterRenderModel()) {
                // The rolling-shutter case passes the extra values 25 and 50 to the model's longer
                // constructor; the other case uses the two-argument form.
                return new VR180DualSingleSphericalStitchModel(path, useWaterProofShader(), 25, 50);
            } else {
                return new VR180DualSingleSphericalStitchModel(path, useWaterProofShader());
            }
        } else {
            return super.getRenderModel(path);
        }
    }

    @Override
    protected void afterRenderModelReplaced() {
        super.afterRenderModelReplaced();
        // The old helper is destroyed even when the new model has the same type, because the
        // helper was bound to the previous model instance.
        if (mVR180ViewAngleResetHelper != null) {
            mVR180ViewAngleResetHelper.destroy();
            mVR180ViewAngleResetHelper = null;
        }
        if (mRenderModel instanceof VR180DualSingleSphericalStitchModel) {
            mVR180ViewAngleResetHelper = new VR180ViewAngleResetHelper();
            // Binds the new helper to the new model and to the base's mVR180HeadTrackerController,
            // then enables it right away.
            mVR180ViewAngleResetHelper.init((VR180DualSingleSphericalStitchModel) mRenderModel, mVR180HeadTrackerController);
            mVR180ViewAngleResetHelper.setEnable(true);
        }
    }

    @Override
    protected BaseScreen getRenderScreen(String path) {
        // The path is ignored, so every work renders to the same kind of DoubleScreen.
        return new DoubleScreen(true);
    }

    @Override
    protected IRenderEffectStrategy getRenderInitEffectStrategy() {
        // For every position, the minimum, maximum and initial values are all equal (distance 400,
        // field of view 74), which leaves no range for the camera to zoom within.
        return new FishEyeStrategy() {

            @Override
            public double getCameraDistance(int pos) {
                return 400;
            }

            @Override
            public double getFov(int pos) {
                return 74;
            }

            @Override
            public double getMaxCameraDistance(int pos) {
                return 400;
            }

            @Override
            public double getMaxFov(int pos) {
                return 74;
            }

            @Override
            public double getMinCameraDistance(int pos) {
                return 400;
            }

            @Override
            public double getMinFov(int pos) {
                return 74;
            }
        };
    }

    @Override
    protected GestureController createGestureController() {
        GestureController gestureController = super.createGestureController();
        // Replaces the listener on the base controller. No callback reports an event as consumed,
        // and the only side effect is the tap notification.
        gestureController.setOnGestureListener(new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The listener is notified, but the method still returns false, so the tap is
                // reported as not consumed.
                if (mVR180VRVideoPlayerViewListener != null) {
                    mVR180VRVideoPlayerViewListener.onGestureTapUp();
                }
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
        return gestureController;
    }


    @Override
    public void seekToMedia(int mediaPositionMs) {
        // Adds nothing beyond the base seek.
        super.seekToMedia(mediaPositionMs);
    }

    // ===============================================================
    // listener
    // ===============================================================

    private IVR180VRVideoPlayerViewListener mVR180VRVideoPlayerViewListener;

    /**
     * Replaces any earlier listener; null turns tap notifications off.
     */
    public void setVR180VRVideoPlayerViewListener(IVR180VRVideoPlayerViewListener vr180VRVideoPlayerViewListener) {
        mVR180VRVideoPlayerViewListener = vr180VRVideoPlayerViewListener;
    }

    /**
     * Receives single taps from the replacement gesture listener.
     */
    public static interface IVR180VRVideoPlayerViewListener {

        void onGestureTapUp();
    }
}
