/*
 * Player view that uses DIRECTIONAL anti-shake for VR180 videos and the base default for all other
 * works, and that turns the gesture controller off for every work.
 */
package com.melsatra.insta360evo.view.newplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;

import com.melsatra.insta360.frameworks.model.IWork;

public class VR180FixFrameNewPlayerView extends BaseNewPlayerView {

    public VR180FixFrameNewPlayerView(Context context) {
        super(context);
    }

    public VR180FixFrameNewPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VR180FixFrameNewPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public VR180FixFrameNewPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected IWork.AntiShakeMode getAntiShakeModeDefault() {
        // Both checks must pass, so a VR180 photo and a non-VR180 video both fall back to the base
        // default. Relies on mWork already being set.
        if (mWork.isVideo() && mWork.isVR180()) {
            return IWork.AntiShakeMode.DIRECTIONAL;
        } else {
            return super.getAntiShakeModeDefault();
        }
    }

    @Override
    protected boolean isGestureControllerEnabled() {
        // Returns false whatever the work is, so the base gesture controller hook stays disabled
        // for this view.
        return false;
    }
}
