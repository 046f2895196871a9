/*
 * Stand-in for the maker's frameworks library, not served by any registry: the interface of a
 * panorama player view, which the app implements (BasePlayerView) on top of the render SDK. Also
 * holds the state a view is restored to when a work is played again (RestoreStateParams), the
 * listener of player events (every event has an empty default, listeners override what they
 * need) and the fish-eye-to-little-star start strategy of the renderer.
 */
package com.melsatra.insta360.frameworks.ui.player;

import android.view.View;

import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;

import org.rajawali3d.math.Matrix4;

public interface IPlayerView {

    /** Where a view was, to be put back after the source is loaded again. */
    class RestoreStateParams {
        /** The position to seek to, in milliseconds. */
        public int mSeekPosition;
        /** The camera's field of view, in degrees. */
        public double mFov;
        /** The camera's distance from the sphere's centre. */
        public double mDistance;
        /** The orientation the user dragged the panorama to. */
        public Matrix4 mExtraMatrix;
    }

    /** Events of a player view. Every event is optional. */
    interface IPlayerViewListener {
        default void onLoadExtraDataStatusChanged() {
        }

        default void onSourceLoadStatusChanged() {
        }

        default void onSourceLoadError() {
        }

        default void onRenderAfter() {
        }

        default void onRenderSurfaceSizeChanged(int width, int height) {
        }

        /** Progress of reading the gyro data for anti-shake, from 0 to 1. */
        default void onCalculateAntiShakeDataProgress(float percent) {
        }

        default void onVideoProgressChanged(long currentPosition, long totalDuration) {
        }

        default void onVideoPlaying() {
        }

        default void onVideoPaused() {
        }

        default void onVideoStopped() {
        }
    }

    /**
     * Starts in the renderer's fish-eye view and lets the user zoom out as far as the little-star
     * (tiny planet) view: the start values and the lower limits are the fish-eye ones, the upper
     * limits those of the little-star view.
     */
    class FishEye2LittleStartStrategy extends FishEyeStrategy {

        private final LittleStarStrategy mLittleStar = new LittleStarStrategy();

        @Override
        public double getMaxFov(int visibleRenderModelIndex) {
            return Math.max(super.getMaxFov(visibleRenderModelIndex), mLittleStar.getMaxFov(visibleRenderModelIndex));
        }

        @Override
        public double getMaxCameraDistance(int visibleRenderModelIndex) {
            return Math.max(super.getMaxCameraDistance(visibleRenderModelIndex), mLittleStar.getMaxCameraDistance(visibleRenderModelIndex));
        }
    }

    View asView();

    void onResume();

    void onPause();

    void onDestroy();

    void playWork(IWork work);

    void playWork(IWork work, RestoreStateParams params);

    boolean isLoadingExtraData();

    boolean isLoadingSource();

    boolean isSourceNull();

    void seekTo(int milliSecond);

    void pause(boolean userPause);

    void resume();

    boolean isPlaying();

    long getVideoCurrentPosition();

    long getVideoTotalDuration();

    void setVolume(float volume);

    float getVolume();

    double getFov();

    double getDistance();

    GestureController getGestureController();

    void setInterceptTouchEvent(boolean isIntercept);

    /** The width to height ratio of the picture, for example {16, 9}. */
    void setDisplaySize(int[] ratio);

    void destroyResources();

    void setWatermarkEnabled(boolean isOpen);

    void setRenderEffectStrategy(IRenderEffectStrategy renderEffectStrategy, boolean needInit);

    IRenderEffectStrategy getRenderEffectStrategy();

    void setPlayerViewListener(IPlayerViewListener listener);
}
