/*
 * Player view with a fixed frame. It switches off touch gesture control and leaves all other
 * loading, rendering and playback to the base view.
 */
package com.melsatra.insta360evo.view.newplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;

public class FixFrameNewPlayerView extends BaseNewPlayerView {

    public FixFrameNewPlayerView(Context context) {
        super(context);
    }

    public FixFrameNewPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixFrameNewPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public FixFrameNewPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /****************************************children implements 处理子类个性****************************************/
    @Override
    protected boolean isGestureControllerEnabled() {
        // Always off, so the user cannot move the view by touch.
        return false;
    }
}
