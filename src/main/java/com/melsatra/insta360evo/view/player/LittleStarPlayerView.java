/*
 * Player view that starts rendering with LittleStarStrategy and shows the direction view by
 * default. Every other behavior comes from BasePlayerView.
 */
package com.melsatra.insta360evo.view.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;

/**
 * 小星球
 */
public class LittleStarPlayerView extends BasePlayerView {

    public LittleStarPlayerView(Context context) {
        super(context);
    }

    public LittleStarPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LittleStarPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LittleStarPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected IRenderEffectStrategy getRenderInitEffectStrategy() {
        // Returns a new strategy instance on every call, so no strategy state carries over between
        // renders.
        return new LittleStarStrategy();
    }

    @Override
    protected boolean isDirectionViewEnabledDefault() {
        // The direction view is on by default for this view.
        return true;
    }

}
