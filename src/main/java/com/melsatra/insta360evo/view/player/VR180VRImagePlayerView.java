/*
 * Shows VR180 images side by side, with VR mode switched on at init. For a VR180 work that needs a
 * spherical view it builds a dual sphere stitch model. After each model swap it rebuilds a
 * VR180ViewAngleResetHelper tied to that model and the head tracker controller, so the view angle
 * is snapped back when it turns too far. Single taps go to an optional listener and then to the
 * base gesture listener. The initial render strategy pins field of view and camera distance to
 * single values.
 */
package com.melsatra.insta360evo.view.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.VR180DualSingleSphericalStitchModel;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.screen.DoubleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360evo.view.player.utils.VR180ViewAngleResetHelper;

public class VR180VRImagePlayerView extends BasePlayerView {

    // 自动重置视角（180模式）
    private VR180ViewAngleResetHelper mVR180ViewAngleResetHelper;

    // callbacks
    private IVR180VRImagePlayerViewListener mVR180VRImagePlayerViewListener;

    public VR180VRImagePlayerView(Context context) {
        super(context);
    }

    public VR180VRImagePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VR180VRImagePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        // Set after the base init so this value is the one left in place.
        mIsVREnabled = true;
    }

    @Override
    public void destroyResources() {
        super.destroyResources();
        // The helper keeps reposting main-thread callbacks, so it must be destroyed here or its
        // checks keep running after the view's resources are gone.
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
    protected RenderModel getRenderModel(String path) {
        // Both conditions must hold, else the base model is used; the rolling shutter branch only
        // adds the extra 25 and 50 arguments.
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
    protected void afterRenderModelReplaced() {
        super.afterRenderModelReplaced();
        // The old helper is destroyed first, since its check loop reposts itself and would keep
        // running beside the new helper's loop.
        if (mVR180ViewAngleResetHelper != null) {
            mVR180ViewAngleResetHelper.destroy();
            mVR180ViewAngleResetHelper = null;
        }
        // Only the VR180 stitch model gets a helper; for any other model the field stays null.
        if (mRenderModel instanceof VR180DualSingleSphericalStitchModel) {
            mVR180ViewAngleResetHelper = new VR180ViewAngleResetHelper();
            mVR180ViewAngleResetHelper.init((VR180DualSingleSphericalStitchModel) mRenderModel, mVR180HeadTrackerController);
            // Starts the check loop; setEnable skips starting it if the head tracker controller
            // passed to init is null.
            mVR180ViewAngleResetHelper.setEnable(true);
        }
    }

    @Override
    protected BaseScreen getRenderScreen(String path) {
        // The same double screen is used whatever the path.
        return new DoubleScreen(true);
    }

    @Override
    protected GestureDetector.OnGestureListener getOnGestureListener() {
        // The base listener is captured once; each callback below forwards to it and returns false
        // when it is null.
        final GestureDetector.OnGestureListener onGestureListener = super.getOnGestureListener();
        return new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return onGestureListener != null ? onGestureListener.onDown(e) : false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
                if (onGestureListener != null) {
                    onGestureListener.onShowPress(e);
                }
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The listener is told before the base handles the tap, so it fires even when the
                // base listener is null.
                if (mVR180VRImagePlayerViewListener != null) {
                    mVR180VRImagePlayerViewListener.onGestureTagUp();
                }
                return onGestureListener != null ? onGestureListener.onSingleTapUp(e) : false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return onGestureListener != null ? onGestureListener.onScroll(e1, e2, distanceX, distanceY) : false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (onGestureListener != null) {
                    onGestureListener.onLongPress(e);
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return onGestureListener != null ? onGestureListener.onFling(e1, e2, velocityX, velocityY) : false;
            }
        };
    }

    @Override
    protected IRenderEffectStrategy getRenderInitEffectStrategy() {
        // Min, default and max field of view are all 74, and all three camera distances are 400,
        // so neither value has a range to change within.
        return new FishEyeStrategy() {
            @Override
            public double getMinFov(int visibleRenderModelIndex) {
                return 74d;
            }

            @Override
            public double getFov(int visibleRenderModelIndex) {
                return 74d;
            }

            @Override
            public double getMaxFov(int visibleRenderModelIndex) {
                return 74d;
            }

            @Override
            public double getCameraDistance(int visibleRenderModelIndex) {
                return 400d;
            }

            @Override
            public double getMinCameraDistance(int visibleRenderModelIndex) {
                return 400d;
            }

            @Override
            public double getMaxCameraDistance(int visibleRenderModelIndex) {
                return 400d;
            }
        };
    }

    /**
     * Passing null stops tap callbacks.
     */
    public void setVR180VRImagePlayerViewListener(IVR180VRImagePlayerViewListener vr180VRImagePlayerViewListener) {
        mVR180VRImagePlayerViewListener = vr180VRImagePlayerViewListener;
    }

    /**
     * Implemented by hosts that want to hear about single taps on this view.
     */
    public interface IVR180VRImagePlayerViewListener {
        void onGestureTagUp();
    }
}
