/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: frame animations of a render model and its camera, run by an Animator over a
 * timeline of a given length. A FramePropertySwitchAnimation switches the model and camera from one
 * AnimationState to the next, eased by its interpolator. The share module that builds the states is
 * not in the project and the app reads nothing from a state, so AnimationState carries no
 * properties here and the switch only follows the animation's progress.
 */
package com.melsatra.insta360.sdk.render.renderer.animation;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.animation.Interpolator;

import com.melsatra.insta360.sdk.render.renderer.model.RenderCamera;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;

import java.util.ArrayList;
import java.util.List;

public abstract class FrameAnimation {

    private Interpolator mInterpolator;
    private float mProgress;

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    /** Moves the animation to fraction (0..1) of its run, through the interpolator. */
    void update(float fraction) {
        float f = Math.max(0f, Math.min(1f, fraction));
        mProgress = mInterpolator != null ? mInterpolator.getInterpolation(f) : f;
        apply(mProgress);
    }

    abstract void apply(float progress);

    /** A state of the model and camera in a template animation. */
    public static class AnimationState {
    }

    /** Switches a model and its camera from one state to another. */
    public static class FramePropertySwitchAnimation extends FrameAnimation {

        private final RenderModel mRenderModel;
        private final RenderCamera mCamera;
        private final AnimationState mFrom;
        private final AnimationState mTo;
        private AnimationState mCurrent;

        public FramePropertySwitchAnimation(RenderModel renderModel, RenderCamera camera,
                AnimationState from, AnimationState to) {
            mRenderModel = renderModel;
            mCamera = camera;
            mFrom = from;
            mTo = to;
            mCurrent = from;
        }

        @Override
        void apply(float progress) {
            mCurrent = progress < 1f ? mFrom : mTo;
        }
    }

    /**
     * Runs its animations one after the other over a timeline of durationMs, each taking an equal
     * share, on the main thread's clock.
     */
    public static class Animator {

        private static final long FRAME_MS = 16;

        private final long mDurationMs;
        private final List<FrameAnimation> mAnimations = new ArrayList<>();
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private long mStartTime;
        private int mRepeatsLeft;
        private boolean mRunning;

        private final Runnable mTick = new Runnable() {
            @Override
            public void run() {
                if (!mRunning) {
                    return;
                }
                long elapsed = SystemClock.uptimeMillis() - mStartTime;
                if (elapsed >= mDurationMs) {
                    step(1f);
                    if (mRepeatsLeft == 0) {
                        mRunning = false;
                        return;
                    }
                    if (mRepeatsLeft > 0) {
                        mRepeatsLeft--;
                    }
                    mStartTime = SystemClock.uptimeMillis();
                    elapsed = 0;
                }
                step(mDurationMs > 0 ? (float) elapsed / mDurationMs : 1f);
                mHandler.postDelayed(this, FRAME_MS);
            }
        };

        public Animator(long durationMs) {
            mDurationMs = Math.max(0, durationMs);
        }

        public synchronized void addFrameAnimation(FrameAnimation animation) {
            if (animation != null) {
                mAnimations.add(animation);
            }
        }

        public synchronized void clearFrameAnimations() {
            mAnimations.clear();
        }

        /** Starts from the beginning; repeatCount extra runs follow, -1 repeats until stop. */
        public void start(int repeatCount) {
            mHandler.removeCallbacks(mTick);
            mRepeatsLeft = repeatCount;
            mStartTime = SystemClock.uptimeMillis();
            mRunning = true;
            mHandler.post(mTick);
        }

        public void stop() {
            mRunning = false;
            mHandler.removeCallbacks(mTick);
        }

        private synchronized void step(float fraction) {
            int count = mAnimations.size();
            if (count == 0) {
                return;
            }
            float position = fraction * count;
            for (int i = 0; i < count; i++) {
                mAnimations.get(i).update(position - i);
            }
        }
    }
}
