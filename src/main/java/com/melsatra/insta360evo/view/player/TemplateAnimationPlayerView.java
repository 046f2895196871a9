/*
 * Plays a work and then runs a keyframe animation over its render model and camera. playWork
 * stores the animation states and interpolators before starting playback, and
 * afterRenderModelReplaced replays them whenever the base class swaps in a new model.
 * playAnimation pairs consecutive states, so states needs one more entry than interpolators. The
 * Animator is created in initView and stopped in onDestroy.
 */
package com.melsatra.insta360evo.view.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.AnimationState;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.Animator;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.FramePropertySwitchAnimation;
import com.melsatra.insta360.share.IShareDependency;

public class TemplateAnimationPlayerView extends BasePlayerView implements IShareDependency.ITemplateAnimationPlayerView {
    
    private static final Logger sLogger = Logger.getLogger(TemplateAnimationPlayerView.class);

    /**
     * Created in initView, so initView must run before playAnimation or onDestroy.
     */
    private Animator mAnimator;

    private AnimationState[] mAnimationStates;
    private Interpolator[] mInterpolators;

    /**
     * Passed as the Animator's duration when it is created.
     */
    private static final int EXPORT_DEFAULT_DURATION = 9800;
    
    public TemplateAnimationPlayerView(Context context) {
        super(context);
    }

    public TemplateAnimationPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplateAnimationPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TemplateAnimationPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        
        mAnimator = new Animator(EXPORT_DEFAULT_DURATION);
    }

    @Override
    public void onDestroy() {
        mAnimator.stop();
        super.onDestroy();
    }

    @Override
    protected void afterRenderModelReplaced() {
        // Uses the arrays stored by playWork, so playWork must have set them before the base class
        // replaces the render model.
        playAnimation(mAnimationStates, mInterpolators);
    }

    @Override
    public void playWork(IWork item, AnimationState[] states, Interpolator[] interpolators) {
        mAnimationStates = states;
        mInterpolators = interpolators;
        super.playWork(item);
    }

    @Override
    public void playAnimation(AnimationState[] states, Interpolator[] interpolators) {
        // The lock is the class object, so playAnimation calls on all instances run one at a time.
        synchronized (TemplateAnimationPlayerView.class) {
            sLogger.d("playTemplateAnimation");

            // The effect strategy is reapplied before the animations are built against the current
            // model and camera.
            mRenderer.setRenderEffectStrategy(getRenderEffectStrategy());

            // Clears earlier animations so that replaying after a model swap does not stack them.
            mAnimator.clearFrameAnimations();
            // Animation i moves from states[i] to states[i + 1]. With 3 interpolators, states
            // needs 4 entries, giving transitions 0→1, 1→2 and 2→3.
            for (int i = 0; i < interpolators.length; ++i) {
                FramePropertySwitchAnimation frameAnimation = new FramePropertySwitchAnimation(
                        mRenderer.getRenderModel(),
                        mRenderer.getRenderModel().getCamera(),
                        states[i],
                        states[i + 1]
                );

                frameAnimation.setInterpolator(interpolators[i]);
                mAnimator.addFrameAnimation(frameAnimation);
            }
            mAnimator.start(-1);
        }
    }

    @Override
    protected boolean isGestureControllerEnabled() {
        // Gestures are off, so touch input cannot fight the animation for control of the camera.
        return false;
    }
}
