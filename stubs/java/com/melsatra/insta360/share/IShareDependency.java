/*
 * Stand-in for the maker's share module: what the share module asks of the app, and the player
 * views the app makes for the share screens (cover picking, template animations), which the app's
 * views implement. Called members only.
 */
package com.melsatra.insta360.share;

import android.view.animation.Interpolator;

import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.AnimationState;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;

public interface IShareDependency {

    /**
     * The authority of the app's android.support.v4.content.FileProvider through which shared
     * files are handed to other apps (it must cover the works' folders), or null without one.
     */
    String getFileProviderAuthority();

    /** A player that shows a work paused on a frame, from which a cover image is exported. */
    interface ICoverPlayerView {

        interface ICoverPlayerViewListener {
            /** The view has seeked to the frame and paused there. */
            void onCoverSeekComplete();

            /** The cover was written to path (errorCode 0) or not. */
            void onCoverSourceExported(String path, int errorCode);
        }

        void setCoverPlayerViewListener(ICoverPlayerViewListener listener);

        void setRenderInitEffectStrategy(IRenderEffectStrategy strategy);

        /** Writes the frame on screen to that file, then tells the listener. */
        void export(String path);
    }

    /** The same, in the new player. */
    interface ICoverNewPlayerView {

        void setCoverPlayerViewListener(ICoverPlayerView.ICoverPlayerViewListener listener);

        void setRenderInitEffectStrategy(IRenderEffectStrategy strategy);

        void export(String path);
    }

    /** A player that moves its view through animation states (share templates). */
    interface ITemplateAnimationPlayerView {

        void playWork(IWork work, AnimationState[] states, Interpolator[] interpolators);

        void playAnimation(AnimationState[] states, Interpolator[] interpolators);
    }
}
