/*
 * Bullet-time playback view that keeps the base view's duration, position and seek behaviour and
 * changes only three flags: playback does not start once prepared, it does not loop, and the media
 * item is not limited to the trim section. Everything else comes from the bullet-time base view.
 */
package com.melsatra.insta360evo.view.newplayer.bullettime;

import android.content.Context;
import android.util.AttributeSet;

public class BulletTimePlayerNewPlayerView extends BulletTimeBaseNewPlayerView {

    public BulletTimePlayerNewPlayerView(Context context) {
        this(context, null);
    }

    public BulletTimePlayerNewPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BulletTimePlayerNewPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The duration, position and seek overrides only delegate to the parent, so each returns or
     * does exactly what the base view does.
     */
    @Override
    public long getVideoMediaTotalDuration() {
        return super.getVideoMediaTotalDuration();
    }

    @Override
    public long getVideoSrcTotalDuration() {
        return super.getVideoSrcTotalDuration();
    }

    @Override
    public long getVideoMediaCurrentPosition() {
        return super.getVideoMediaCurrentPosition();
    }

    @Override
    public long getVideoSrcCurrentPosition() {
        return super.getVideoSrcCurrentPosition();
    }

    @Override
    public void seekToMedia(int mediaMsec) {
        super.seekToMedia(mediaMsec);
    }

    @Override
    public void seekToSrc(int srcMsec) {
        super.seekToSrc(srcMsec);
    }

    /**
     * False means playback is not started automatically once the media is prepared.
     */
    @Override
    protected boolean autoPlayAfterPrepared() {
        return false;
    }

    @Override
    public boolean isLooping() {
        return false;
    }

    /**
     * False asks the base view to prepare the whole media item rather than only the trimmed
     * section.
     */
    @Override
    protected boolean prepareVideoMediaItemOnlyInTrimSection() {
        return false;
    }

}
