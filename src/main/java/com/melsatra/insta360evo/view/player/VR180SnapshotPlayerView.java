/*
 * VR180 player view that starts with the fisheye effect strategy and disables gesture control.
 * Everything else comes from BasePlayerView.
 */
package com.melsatra.insta360evo.view.player;

import android.content.Context;
import android.util.AttributeSet;

import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360evo.view.player.utils.FishEyePhotoRenderEffectStrategy;

public class VR180SnapshotPlayerView extends BasePlayerView {

    public VR180SnapshotPlayerView(Context context) {
        super(context);
    }

    public VR180SnapshotPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VR180SnapshotPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public IRenderEffectStrategy getRenderInitEffectStrategy() {
        // Returns a new fisheye strategy on every call.
        return new FishEyePhotoRenderEffectStrategy();
    }

    @Override
    protected boolean isGestureControllerEnabled() {
        // Touch input does not move the view.
        return false;
    }

}
