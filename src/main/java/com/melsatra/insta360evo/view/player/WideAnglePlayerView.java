/*
 * Wide-angle player that turns off vertical dragging, starts with the FishEye2LittleStartStrategy
 * effect and shows the direction view by default.
 */
package com.melsatra.insta360evo.view.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.melsatra.insta360.frameworks.ui.player.IPlayerView;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;

/**
 * Description      : 广角播放器，禁用垂直方向拖动。
 */
public class WideAnglePlayerView extends BasePlayerView {

    public WideAnglePlayerView(Context context) {
        super(context);
    }

    public WideAnglePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WideAnglePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Annotated for API 21, where the four-argument View constructor with a style resource exists.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WideAnglePlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected GestureController createGestureController() {
        GestureController gestureController = super.createGestureController();
        // Only vertical movement is turned off; horizontal dragging and zoom keep the base
        // controller's settings.
        gestureController.setVerticalEnabled(false);
        return gestureController;
    }

    @Override
    protected IRenderEffectStrategy getRenderInitEffectStrategy() {
        return new IPlayerView.FishEye2LittleStartStrategy();
    }

    @Override
    protected boolean isDirectionViewEnabledDefault() {
        // The direction view starts enabled unless it is changed later.
        return true;
    }

}
