/*
 * Bullet-time preview view built directly on the shared new-player view rather than on the
 * bullet-time base, overriding only one flag so that its gesture controller is turned off.
 */
package com.melsatra.insta360evo.view.newplayer.bullettime;

import android.content.Context;
import android.util.AttributeSet;

import com.melsatra.insta360evo.view.newplayer.BaseNewPlayerView;

public class BulletTimePreviewNewPlayerView extends BaseNewPlayerView {

    public BulletTimePreviewNewPlayerView(Context context) {
        this(context, null);
    }

    public BulletTimePreviewNewPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BulletTimePreviewNewPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Same setting as the bullet-time base view, repeated here because this class does not extend
     * that base.
     */
    @Override
    protected boolean isGestureControllerEnabled() {
        return false;
    }

}
