/*
 * Player view with the same VR180 anti-shake rule as the fix-frame variant. It also returns false
 * from the GPS loading, play-with-angle, spherical and gesture-controller hooks for every work, so
 * none of those base behaviours are turned on here.
 */
package com.melsatra.insta360evo.view.newplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;

import com.melsatra.insta360.frameworks.model.IWork;

public class VR180PanoramaNewPlayerView extends BaseNewPlayerView {

    public VR180PanoramaNewPlayerView(Context context) {
        super(context);
    }

    public VR180PanoramaNewPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VR180PanoramaNewPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public VR180PanoramaNewPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected IWork.AntiShakeMode getAntiShakeModeDefault() {
        // DIRECTIONAL applies only when the work is both a video and VR180; every other case uses
        // the base default.
        if (mWork.isVideo() && mWork.isVR180()) {
            return IWork.AntiShakeMode.DIRECTIONAL;
        } else {
            return super.getAntiShakeModeDefault();
        }
    }

    @Override
    protected boolean loadGpsInfo() {
        return false;
    }

    @Override
    protected boolean getPlayWithAngle() {
        return false;
    }

    @Override
    protected boolean needSpherical() {
        // Reported as false for every work, so base code that checks this hook never takes its
        // spherical path for this view.
        return false;
    }

    @Override
    protected boolean isGestureControllerEnabled() {
        return false;
    }
}
