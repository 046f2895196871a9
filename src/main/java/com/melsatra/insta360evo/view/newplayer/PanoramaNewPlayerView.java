/*
 * Panorama player view that turns off four base options: touch gestures, GPS loading, playing with
 * an angle and the spherical mode. Loading, rendering and playback come from the base view
 * unchanged.
 */
package com.melsatra.insta360evo.view.newplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;

public class PanoramaNewPlayerView extends BaseNewPlayerView {

    public PanoramaNewPlayerView(Context context) {
        super(context);
    }

    public PanoramaNewPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PanoramaNewPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public PanoramaNewPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /****************************************children implements 处理子类个性****************************************/
    @Override
    protected boolean isGestureControllerEnabled() {
        // Touch gestures never move this view.
        return false;
    }

    @Override
    protected boolean loadGpsInfo() {
        // No GPS information is loaded for this view.
        return false;
    }

    @Override
    protected boolean getPlayWithAngle() {
        // Always false, so the base view never takes its play-with-angle path here.
        return false;
    }

    @Override
    protected boolean needSpherical() {
        // Always false, so the base view's spherical handling is switched off for this view.
        return false;
    }
}
