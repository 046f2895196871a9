/*
 * Player view that overrides two base hooks: gesture control is disabled and spherical rendering
 * is not requested. Everything else comes from BasePlayerView.
 */
package com.melsatra.insta360evo.view.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

public class NormalPlayerView extends BasePlayerView {

    public NormalPlayerView(Context context) {
        super(context);
    }

    public NormalPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NormalPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NormalPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected boolean isGestureControllerEnabled() {
        // With gestures disabled, touch input does not move the view.
        return false;
    }

    @Override
    protected boolean needSpherical() {
        // Returning false tells the base class this view does not need a spherical model.
        return false;
    }

}
