/*
 * Player view for wide-angle works. It starts rendering with
 * IPlayerView.FishEye2LittleStartStrategy, keeps the base gesture controller but turns off
 * vertical movement, enables the direction view by default, and returns false from the GPS-loading
 * and play-with-angle hooks for every work.
 */
package com.melsatra.insta360evo.view.newplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;

import com.melsatra.insta360.frameworks.ui.player.IPlayerView;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;

public class WideAngleNewPlayerView extends BaseNewPlayerView {

    public WideAngleNewPlayerView(Context context) {
        super(context);
    }

    public WideAngleNewPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WideAngleNewPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public WideAngleNewPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected GestureController createGestureController() {
        GestureController gestureController = super.createGestureController();
        // Only vertical movement is turned off; the controller's other base settings are kept,
        // including its listener and zoom.
        gestureController.setVerticalEnabled(false);
        return gestureController;
    }

    @Override
    protected IRenderEffectStrategy getRenderInitEffectStrategy() {
        return new IPlayerView.FishEye2LittleStartStrategy();
    }

    @Override
    protected boolean loadGpsInfo() {
        // Returns false for every work, so the base hook that loads GPS info never runs for this
        // view.
        return false;
    }

    @Override
    protected boolean getPlayWithAngle() {
        return false;
    }

    @Override
    protected boolean isDirectionViewEnabledDefault() {
        return true;
    }
}
