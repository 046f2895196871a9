/*
 * Bullet-time player view that reuses the shared new-player view unchanged except for switching
 * off its gesture controller; the bullet-time player and trim views in this package build on it.
 */
package com.melsatra.insta360evo.view.newplayer.bullettime;

import android.content.Context;
import android.util.AttributeSet;

import com.melsatra.insta360evo.view.newplayer.BaseNewPlayerView;

public class BulletTimeBaseNewPlayerView extends BaseNewPlayerView {

    public BulletTimeBaseNewPlayerView(Context context) {
        this(context, null);
    }

    public BulletTimeBaseNewPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BulletTimeBaseNewPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returning false tells the base view that the gesture controller is disabled for this view
     * and every subclass that does not override it again.
     */
    @Override
    protected boolean isGestureControllerEnabled() {
        return false;
    }

}
