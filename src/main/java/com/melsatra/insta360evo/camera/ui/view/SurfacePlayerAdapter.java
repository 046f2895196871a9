package com.melsatra.insta360evo.camera.ui.view;

import android.os.Bundle;
import android.view.Surface;

import com.melsatra.arplayer.GlTarget;

import org.rajawali3d.materials.textures.ISurfacePlayer;

/**
 * A player for a stream that something else (the camera) writes into the renderer's surfaces. It
 * has nothing to open, seek or pause: it is ready as soon as it is initialised and has no position
 * or duration. Subclasses hand the surfaces or GL target to the stream's producer and say whether
 * the stream is running; every hook does nothing by default.
 */
public abstract class SurfacePlayerAdapter implements ISurfacePlayer {

    private final Bundle mExtra = new Bundle();
    private float mVolume = 1f;
    private OnPreparedListener mOnPreparedListener;

    /**
     * Nothing to open: reports the player prepared at once.
     */
    @Override
    public void initPlayer() {
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(this);
        }
    }

    @Override
    public void destroy() {
    }

    @Override
    public void start() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void seekTo(int positionMs) {
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public boolean isCompleteState() {
        return false;
    }

    @Override
    public long getCurrentPosition() {
        return 0;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public void setLooping(boolean looping) {
    }

    @Override
    public void setVolume(float volume) {
        mVolume = volume;
    }

    @Override
    public float getVolume() {
        return mVolume;
    }

    @Override
    public void setPlaybackSpeed(double speed) {
    }

    @Override
    public Bundle getExtra() {
        return mExtra;
    }

    @Override
    public boolean useDualStream() {
        return false;
    }

    @Override
    public boolean useGLTarget() {
        return false;
    }

    @Override
    public void onCreateSurface(Surface surface) {
    }

    @Override
    public void onReleaseSurface(Surface surface) {
    }

    @Override
    public void onCreateSecSurface(Surface secSurface) {
    }

    @Override
    public void onReleaseSecSurface(Surface secSurface) {
    }

    @Override
    public void onCreateGLTarget(GlTarget glTarget) {
    }

    @Override
    public void onReleaseGLTarget(GlTarget glTarget) {
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    /**
     * A stream never completes.
     */
    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
    }

    /**
     * A stream cannot be seeked.
     */
    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
    }

    @Override
    public void setOnStateChangedListener(OnStateChangedListener listener) {
    }
}
