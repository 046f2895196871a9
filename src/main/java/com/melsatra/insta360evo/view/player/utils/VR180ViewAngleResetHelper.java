/*
 * Keeps a VR180 view from turning too far. On the main thread it reads the model's direction angle
 * every 300 ms. While that angle's magnitude is above 120 it schedules a reset 500 ms later, which
 * switches the head tracker controller off and on again. Call init, then setEnable(true) to start;
 * destroy drops the references and removes both callbacks.
 */
package com.melsatra.insta360evo.view.player.utils;

import android.os.Handler;
import android.os.Looper;

import com.melsatra.insta360.sdk.render.controller.VR180HeadTrackerController;
import com.melsatra.insta360.sdk.render.renderer.model.VR180DualSingleSphericalStitchModel;

/**
 * Description      : VR180 视角重置辅助类
 */
public class VR180ViewAngleResetHelper {

    /**
     * Period between two angle checks.
     */
    private static final int CHECK_180_VIEW_ANGLE_INTERVAL = 300; // ms
    /**
     * Wait before a reset, so a short turn past the limit that comes back in time is not reset.
     */
    private static final int RESET_180_VIEW_ANGLE_DELAY = 500; // ms

    private VR180DualSingleSphericalStitchModel mRenderModel;
    private VR180HeadTrackerController mVR180HeadTrackerController;

    /**
     * Bound to the main looper, so both runnables run on the main thread whichever thread calls
     * setEnable.
     */
    private Handler mMainHandler;

    public VR180ViewAngleResetHelper() {
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    public void init(VR180DualSingleSphericalStitchModel renderModel,
                     VR180HeadTrackerController vr180HeadTrackerController) {
        mRenderModel = renderModel;
        mVR180HeadTrackerController = vr180HeadTrackerController;
    }

    public void destroy() {
        mRenderModel = null;
        mVR180HeadTrackerController = null;
        // Removing the check runnable ends its self-reposting loop.
        mMainHandler.removeCallbacks(mCheck180ViewAngleRunnable);
        mMainHandler.removeCallbacks(mReset180ViewAngleRunnable);
    }

    public void setEnable(boolean enable) {
        if (enable) {
            // Requires init first; without both references the loop is not started.
            if (mRenderModel != null && mVR180HeadTrackerController != null) {
                mMainHandler.post(mCheck180ViewAngleRunnable);
            }
        } else {
            mMainHandler.removeCallbacks(mCheck180ViewAngleRunnable);
            mMainHandler.removeCallbacks(mReset180ViewAngleRunnable);
        }
    }

    public float getDirectionRotateDegree() {
        // Index 1 of the model's rotate degree array with its sign flipped, so -135 becomes 135.
        return (float) mRenderModel.getRenderModelRotateDegree()[1] * -1;
    }

    public void reset180ViewAngle() {
        if (mVR180HeadTrackerController != null) {
            // The angle is reset by disabling and then re-enabling the controller, not by setting
            // a value.
            mVR180HeadTrackerController.setEnabled(false);
            mVR180HeadTrackerController.setEnabled(true);
        }
    }

    private Runnable mCheck180ViewAngleRunnable = new Runnable() {

        @Override
        public void run() {
            // At 130 a reset is queued for 500 ms later; if a later check reads 100 before then,
            // the queued reset is removed.
            if (Math.abs(getDirectionRotateDegree()) > 120) {
                mMainHandler.postDelayed(mReset180ViewAngleRunnable, RESET_180_VIEW_ANGLE_DELAY);
            } else {
                mMainHandler.removeCallbacks(mReset180ViewAngleRunnable);
            }

            // Reposts itself, so checks go on until setEnable(false) or destroy removes it.
            mMainHandler.postDelayed(mCheck180ViewAngleRunnable, CHECK_180_VIEW_ANGLE_INTERVAL);
        }
    };

    private Runnable mReset180ViewAngleRunnable = new Runnable() {
        @Override
        public void run() {
            reset180ViewAngle();
            // Each check above 120 queues another reset, so the rest still pending are dropped
            // here and one reset handles the turn.
            mMainHandler.removeCallbacks(mReset180ViewAngleRunnable);
        }
    };

}
