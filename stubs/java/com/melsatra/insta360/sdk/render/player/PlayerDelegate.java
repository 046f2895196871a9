/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: the renderer's handle on its player. It forwards to the player and answers neutral
 * values (not playing, position 0, volume 0) when the factory made none.
 */
package com.melsatra.insta360.sdk.render.player;

import org.rajawali3d.materials.textures.ISurfacePlayer;

public class PlayerDelegate {

    private ISurfacePlayer mPlayer;

    /** Stand-in plumbing: made by the renderer's texture holder around the factory's player. */
    public PlayerDelegate(ISurfacePlayer player) {
        mPlayer = player;
    }

    public ISurfacePlayer getPlayer() {
        return mPlayer;
    }

    public void setOnPreparedListener(ISurfacePlayer.OnPreparedListener listener) {
        if (mPlayer != null) {
            mPlayer.setOnPreparedListener(listener);
        }
    }

    public void setOnStateChangedListener(ISurfacePlayer.OnStateChangedListener listener) {
        if (mPlayer != null) {
            mPlayer.setOnStateChangedListener(listener);
        }
    }

    public void setOnSeekCompleteListener(ISurfacePlayer.OnSeekCompleteListener listener) {
        if (mPlayer != null) {
            mPlayer.setOnSeekCompleteListener(listener);
        }
    }

    public void setOnCompletionListener(ISurfacePlayer.OnCompletionListener listener) {
        if (mPlayer != null) {
            mPlayer.setOnCompletionListener(listener);
        }
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    public boolean isCompleteState() {
        return mPlayer != null && mPlayer.isCompleteState();
    }

    public void pause() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    public void resume() {
        if (mPlayer != null) {
            mPlayer.resume();
        }
    }

    public void stop() {
        if (mPlayer != null) {
            mPlayer.stop();
        }
    }

    public void seekTo(int positionMs) {
        if (mPlayer != null) {
            mPlayer.seekTo(positionMs);
        }
    }

    public long getCurrentPosition() {
        return mPlayer != null ? mPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return mPlayer != null ? mPlayer.getDuration() : 0;
    }

    public void setVolume(float volume) {
        if (mPlayer != null) {
            mPlayer.setVolume(volume);
        }
    }

    public float getVolume() {
        return mPlayer != null ? mPlayer.getVolume() : 0f;
    }

    /** Releases the player; initPlayer on it opens it again. */
    public void destroy() {
        if (mPlayer != null) {
            mPlayer.destroy();
        }
    }
}
