/*
 * Bullet-time trim view that does not start playback once prepared and prepares the media beyond
 * the trim section. By default it picks no anti-shake for time-lapse work and otherwise keeps the
 * parent default.
 */
package com.melsatra.insta360evo.view.newplayer.bullettime;

import android.content.Context;
import android.util.AttributeSet;

import com.melsatra.insta360.frameworks.model.IWork;

public class BulletTimeTrimNewPlayerView extends BulletTimeBaseNewPlayerView {

    public BulletTimeTrimNewPlayerView(Context context) {
        this(context, null);
    }

    public BulletTimeTrimNewPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BulletTimeTrimNewPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * mWork comes from the base view and must be set before this runs; time-lapse work gets NONE,
     * and any other work falls back to the parent default.
     */
    @Override
    protected IWork.AntiShakeMode getAntiShakeModeDefault() {
        if (mWork.isTimeLapse()) {
            return IWork.AntiShakeMode.NONE;
        }
        return super.getAntiShakeModeDefault();
    }

    @Override
    protected boolean autoPlayAfterPrepared() {
        return false;
    }

    @Override
    protected boolean prepareVideoMediaItemOnlyInTrimSection() {
        return false;
    }

}
