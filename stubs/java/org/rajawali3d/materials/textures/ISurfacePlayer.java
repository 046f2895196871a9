/*
 * Stand-in for ISurfacePlayer of the maker's Rajawali fork (org.rajawali3d.materials.textures), not
 * served by any registry: Rajawali 1.0.325 from Maven Central has no such type. It is the player
 * that the panorama renderer's video texture feeds from. The renderer stand-in hands it the
 * texture's surfaces (or a GL target), (re)initialises it when a video source starts, and reads its
 * state through PlayerDelegate. Members: the ones the app calls on players and listeners, the
 * surface hooks the app's SurfacePlayerAdapter overrides, and the listener setters PlayerDelegate
 * forwards to.
 */
package org.rajawali3d.materials.textures;

import android.os.Bundle;
import android.view.Surface;

import com.melsatra.arplayer.GlTarget;

public interface ISurfacePlayer {

    /** (Re)opens the player for its source; it reports OnPreparedListener.onPrepared when ready. */
    void initPlayer();

    /** Releases the player; initPlayer opens it again. */
    void destroy();

    void start();

    void pause();

    void resume();

    void stop();

    void seekTo(int positionMs);

    boolean isPlaying();

    /** True after playback reached the end (and was not looping) until it is started or seeked. */
    boolean isCompleteState();

    long getCurrentPosition();

    /** Total duration in ms, 0 while it is not known. */
    long getDuration();

    void setLooping(boolean looping);

    void setVolume(float volume);

    float getVolume();

    void setPlaybackSpeed(double speed);

    /** Free-form values that travel with the player's frames (for example "glGyroMatrix"). */
    Bundle getExtra();

    /** Whether the player wants a second surface (onCreateSecSurface) besides the first. */
    boolean useDualStream();

    /** Whether the player wants a GL target (onCreateGLTarget) instead of a surface. */
    boolean useGLTarget();

    void onCreateSurface(Surface surface);

    void onReleaseSurface(Surface surface);

    void onCreateSecSurface(Surface secSurface);

    void onReleaseSecSurface(Surface secSurface);

    void onCreateGLTarget(GlTarget glTarget);

    void onReleaseGLTarget(GlTarget glTarget);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnStateChangedListener(OnStateChangedListener listener);

    interface OnPreparedListener {
        void onPrepared(ISurfacePlayer player);
    }

    interface OnCompletionListener {
        void onCompletion(ISurfacePlayer player);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(ISurfacePlayer player);
    }

    interface OnStateChangedListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onPositionChanged(long positionMs, long durationMs);
    }
}
