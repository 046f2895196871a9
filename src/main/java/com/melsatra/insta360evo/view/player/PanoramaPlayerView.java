/*
 * Player view that overrides two base hooks: gesture control is disabled and spherical rendering
 * is not requested. Its behavior matches NormalPlayerView, and everything else comes from
 * BasePlayerView.
 */
package com.melsatra.insta360evo.view.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

public class PanoramaPlayerView extends BasePlayerView {

    public PanoramaPlayerView(Context context) {
        super(context);
    }

    public PanoramaPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PanoramaPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PanoramaPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected boolean isGestureControllerEnabled() {
        // Touch input does not drive the view.
        return false;
    }

    @Override
    protected boolean needSpherical() {
        // Returning false tells the base class this view does not need a spherical model.
        return false;
    }
}
