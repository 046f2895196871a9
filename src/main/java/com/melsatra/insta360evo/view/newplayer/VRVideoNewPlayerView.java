/*
 * Player view for VR viewing of ordinary video. It enables VR mode after the base initView and
 * renders to a DoubleScreen with a default FishEyeStrategy. It replaces the base gesture listener
 * so that a single tap notifies an optional VRVideoNewPlayerViewListener and is reported as
 * consumed, and it turns zoom off on the gesture controller. When the view is destroyed, the
 * recorded activity orientation is reset before the base teardown runs.
 */
package com.melsatra.insta360evo.view.newplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.screen.DoubleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;

public class VRVideoNewPlayerView extends BaseNewPlayerView {

    /**
     * Optional tap listener; null leaves taps unreported, but they are still consumed.
     */
    private VRVideoNewPlayerViewListener mListener;

    public VRVideoNewPlayerView(Context context) {
        this(context, null);
    }

    public VRVideoNewPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VRVideoNewPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        // Set after super.initView, so it overrides the value the base leaves in this field.
        mIsVREnabled = true;
    }

    @Override
    public void onDestroy() {
        // Clear the recorded activity orientation before destroying
        mActivityOrientation = -2;
        // Runs after the reset, so the base teardown already sees mActivityOrientation set to -2.
        super.onDestroy();
    }

    @Override
    protected BaseScreen getRenderScreen(String path) {
        return new DoubleScreen(true);
    }

    @Override
    protected IRenderEffectStrategy getRenderInitEffectStrategy() {
        // Uses the strategy's own defaults, unlike the VR180 view, which pins the distance and
        // field of view.
        return new FishEyeStrategy();
    }

    @Override
    protected GestureController createGestureController() {
        GestureController gestureController = super.createGestureController();
        // The replacement listener only handles single taps; every other callback does nothing or
        // returns false.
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
                if (mListener != null) {
                    mListener.onTapUp();
                }
                // Returns true whether or not a listener is set, so the tap always counts as
                // handled.
                return true;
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
        // Applied after the listener is set, on the same controller instance that is returned.
        gestureController.setZoomEnabled(false);
        return gestureController;
    }

    public void setVRVideoNewPlayerViewListener(VRVideoNewPlayerViewListener listener) {
        mListener = listener;
    }

    public interface VRVideoNewPlayerViewListener {

        void onTapUp();
    }
}
