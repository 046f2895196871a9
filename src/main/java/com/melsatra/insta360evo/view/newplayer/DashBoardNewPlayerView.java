/*
 * Dashboard player view that changes only two base behaviours: playback does not start when the
 * player is prepared, and GPS information is loaded. Everything else, including gestures and
 * rendering, comes from the base view.
 */
package com.melsatra.insta360evo.view.newplayer;

import android.content.Context;
import android.util.AttributeSet;

public class DashBoardNewPlayerView extends BaseNewPlayerView {

    public DashBoardNewPlayerView(Context context) {
        super(context);
    }

    public DashBoardNewPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DashBoardNewPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DashBoardNewPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /****************************************children implements 处理子类个性****************************************/
    @Override
    protected boolean autoPlayAfterPrepared() {
        // Keeps the player paused after prepare instead of starting it automatically.
        return false;
    }

    @Override
    protected boolean loadGpsInfo() {
        // Asks the base view to load the work's GPS information.
        return true;
    }
}
