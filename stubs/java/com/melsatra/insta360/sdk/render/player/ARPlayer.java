/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: the default video player of the renderer. It decodes nothing: it "plays" on the
 * main thread's clock. initPlayer makes it prepared (reported through OnPreparedListener); start
 * and resume run the clock at the playback speed, pause holds it, seekTo moves it (reported through
 * OnSeekCompleteListener), and every 100 ms while playing the position goes to
 * OnStateChangedListener. The duration is the file's, from its header, which the renderer's video
 * texture hands on with its surfaces; at the end it completes or, looping, starts again. When the
 * length is not known (0, as for a stream) playback runs until paused or stopped.
 */
package com.melsatra.insta360.sdk.render.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.melsatra.arplayer.GlTarget;

import org.rajawali3d.materials.textures.ISurfacePlayer;

public class ARPlayer implements ISurfacePlayer {

    private static final long POSITION_INTERVAL_MS = 100;

    private final PlayerCallback mPlayerCallback;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Bundle mExtra = new Bundle();

    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnStateChangedListener mOnStateChangedListener;

    private Surface mSurface;
    private Surface mSecSurface;
    private GlTarget mGlTarget;

    private boolean mPrepared;
    private boolean mPlaying;
    private boolean mCompleted;
    private boolean mStartWhenPrepared;
    private boolean mLooping;
    private long mBasePositionMs;
    private long mBaseUptimeMs;
    private double mSpeed = 1.0;
    private long mDurationMs;
    private float mVolume = 1f;
    /** Bumped by initPlayer and destroy, so callbacks posted before are dropped. */
    private int mGeneration;

    public ARPlayer(PlayerCallback playerCallback) {
        mPlayerCallback = playerCallback;
    }

    @Override
    public void initPlayer() {
        final int generation = ++mGeneration;
        mHandler.removeCallbacks(mPositionTick);
        mPrepared = false;
        mPlaying = false;
        mCompleted = false;
        mBasePositionMs = 0;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (generation != mGeneration) {
                    return;
                }
                mPrepared = true;
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(ARPlayer.this);
                }
                if (mStartWhenPrepared && generation == mGeneration) {
                    mStartWhenPrepared = false;
                    start();
                }
            }
        });
    }

    @Override
    public void destroy() {
        mGeneration++;
        mHandler.removeCallbacks(mPositionTick);
        mPrepared = false;
        mPlaying = false;
        mCompleted = false;
        mStartWhenPrepared = false;
        mBasePositionMs = 0;
    }

    @Override
    public void start() {
        if (!mPrepared) {
            mStartWhenPrepared = true;
            return;
        }
        if (mPlaying) {
            return;
        }
        if (mCompleted) {
            mCompleted = false;
            mBasePositionMs = 0;
        }
        mBaseUptimeMs = SystemClock.uptimeMillis();
        mPlaying = true;
        if (mOnStateChangedListener != null) {
            mOnStateChangedListener.onPlaying();
        }
        mHandler.removeCallbacks(mPositionTick);
        mHandler.postDelayed(mPositionTick, POSITION_INTERVAL_MS);
    }

    @Override
    public void resume() {
        start();
    }

    @Override
    public void pause() {
        mStartWhenPrepared = false;
        if (!mPlaying) {
            return;
        }
        mBasePositionMs = getCurrentPosition();
        mPlaying = false;
        mHandler.removeCallbacks(mPositionTick);
        if (mOnStateChangedListener != null) {
            mOnStateChangedListener.onPaused();
        }
    }

    @Override
    public void stop() {
        boolean wasActive = mPlaying || mBasePositionMs != 0 || mCompleted;
        mStartWhenPrepared = false;
        mPlaying = false;
        mCompleted = false;
        mBasePositionMs = 0;
        mHandler.removeCallbacks(mPositionTick);
        if (wasActive && mOnStateChangedListener != null) {
            mOnStateChangedListener.onStopped();
        }
    }

    @Override
    public void seekTo(int positionMs) {
        long duration = getDuration();
        long target = Math.max(0, positionMs);
        if (duration > 0) {
            target = Math.min(target, duration);
        }
        mBasePositionMs = target;
        mBaseUptimeMs = SystemClock.uptimeMillis();
        mCompleted = false;
        final int generation = mGeneration;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (generation != mGeneration) {
                    return;
                }
                if (mOnSeekCompleteListener != null) {
                    mOnSeekCompleteListener.onSeekComplete(ARPlayer.this);
                }
                if (mOnStateChangedListener != null) {
                    mOnStateChangedListener.onPositionChanged(getCurrentPosition(), getDuration());
                }
            }
        });
    }

    @Override
    public boolean isPlaying() {
        return mPlaying;
    }

    @Override
    public boolean isCompleteState() {
        return mCompleted;
    }

    @Override
    public long getCurrentPosition() {
        long position = mBasePositionMs;
        if (mPlaying) {
            position += (long) ((SystemClock.uptimeMillis() - mBaseUptimeMs) * mSpeed);
        }
        long duration = getDuration();
        return duration > 0 ? Math.min(position, duration) : position;
    }

    @Override
    public long getDuration() {
        return mDurationMs;
    }

    /** Stand-in plumbing: the length of the media opened next, 0 if not known. */
    public void setDuration(long durationMs) {
        mDurationMs = Math.max(0, durationMs);
    }

    @Override
    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    /**
     * The volume is only stored, clamped to 0..1, and changes nothing here, whereas the SDK's
     * player applies it to the sound it plays.
     */
    @Override
    public void setVolume(float volume) {
        mVolume = Math.max(0f, Math.min(1f, volume));
    }

    @Override
    public float getVolume() {
        return mVolume;
    }

    @Override
    public void setPlaybackSpeed(double speed) {
        if (!(speed > 0)) {
            return;
        }
        mBasePositionMs = getCurrentPosition();
        mBaseUptimeMs = SystemClock.uptimeMillis();
        mSpeed = speed;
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

    /**
     * The surface is only kept here and no frames are ever drawn into it, whereas the SDK's player
     * renders the decoded video onto the surface it is handed.
     */
    @Override
    public void onCreateSurface(Surface surface) {
        mSurface = surface;
    }

    @Override
    public void onReleaseSurface(Surface surface) {
        if (mSurface == surface) {
            mSurface = null;
        }
    }

    @Override
    public void onCreateSecSurface(Surface secSurface) {
        mSecSurface = secSurface;
    }

    @Override
    public void onReleaseSecSurface(Surface secSurface) {
        if (mSecSurface == secSurface) {
            mSecSurface = null;
        }
    }

    @Override
    public void onCreateGLTarget(GlTarget glTarget) {
        mGlTarget = glTarget;
    }

    @Override
    public void onReleaseGLTarget(GlTarget glTarget) {
        if (mGlTarget == glTarget) {
            mGlTarget = null;
        }
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    @Override
    public void setOnStateChangedListener(OnStateChangedListener listener) {
        mOnStateChangedListener = listener;
    }

    private final Runnable mPositionTick = new Runnable() {
        @Override
        public void run() {
            if (!mPlaying) {
                return;
            }
            long duration = getDuration();
            long position = getCurrentPosition();
            if (duration > 0 && position >= duration) {
                if (mLooping) {
                    mBasePositionMs = 0;
                    mBaseUptimeMs = SystemClock.uptimeMillis();
                    position = 0;
                } else {
                    mBasePositionMs = duration;
                    mPlaying = false;
                    mCompleted = true;
                    if (mOnStateChangedListener != null) {
                        mOnStateChangedListener.onPositionChanged(duration, duration);
                    }
                    if (mOnCompletionListener != null) {
                        mOnCompletionListener.onCompletion(ARPlayer.this);
                    }
                    return;
                }
            }
            if (mOnStateChangedListener != null) {
                mOnStateChangedListener.onPositionChanged(position, duration);
            }
            if (mPlaying) {
                mHandler.postDelayed(this, POSITION_INTERVAL_MS);
            }
        }
    };
}
