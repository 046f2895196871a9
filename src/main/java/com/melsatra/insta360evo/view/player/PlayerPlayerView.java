/*
 * Plays a work with the fisheye effect strategy on a DoubleScreen, with the direction view enabled
 * by default. It wraps the base gesture listener so that single taps are also reported to an
 * IPlayerPlayerViewListener, and all other gestures go only to the base listener. getGestureMatrix
 * exposes the gesture controller's trace matrix to callers.
 */
package com.melsatra.insta360evo.view.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.screen.DoubleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360evo.view.player.utils.FishEyePhotoRenderEffectStrategy;

import org.rajawali3d.math.Matrix4;

/**
 * 播放魚眼效果的播放器
 */
public class PlayerPlayerView extends BasePlayerView {

    /**
     * Optional. It is only told about single taps and is checked for null before each call.
     */
    private IPlayerPlayerViewListener mPlayerPlayerViewListener;

    public PlayerPlayerView(Context context) {
        super(context);
    }

    public PlayerPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PlayerPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected GestureDetector.OnGestureListener getOnGestureListener() {
        // The base listener may be null. Each wrapped method forwards to it when present and
        // otherwise returns false, leaving the event unconsumed.
        final GestureDetector.OnGestureListener onGestureListener = super.getOnGestureListener();
        return new GestureDetector.OnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                if (onGestureListener != null) {
                    return onGestureListener.onDown(e);
                }
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
                if (onGestureListener != null) {
                    onGestureListener.onShowPress(e);
                }
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The tap is reported before the base listener runs, whether or not the base
                // listener then consumes the event.
                if (mPlayerPlayerViewListener != null) {
                    mPlayerPlayerViewListener.onTapUp();
                }
                if (onGestureListener != null) {
                    return onGestureListener.onSingleTapUp(e);
                }
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (onGestureListener != null) {
                    return onGestureListener.onScroll(e1, e2, distanceX, distanceY);
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (onGestureListener != null) {
                    onGestureListener.onLongPress(e);
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (onGestureListener != null) {
                    return onGestureListener.onFling(e1, e2, velocityX, velocityY);
                }
                return false;
            }
        };
    }

    @Override
    protected BaseScreen getRenderScreen(String url) {
        // Each call builds a new screen, so the screen is not shared between loads.
        return new DoubleScreen(true);
    }

    /**
     * 获取 GestureController 的跟踪矩阵，无控制器时返回 null
     */
    public Matrix4 getGestureMatrix() {
        if (mGestureController != null) {
            return mGestureController.getTraceMatrix();
        }
        return null;
    }

    public void setPlayerPlayerViewListener(IPlayerPlayerViewListener listener) {
        mPlayerPlayerViewListener = listener;
    }

    @Override
    public IRenderEffectStrategy getRenderInitEffectStrategy() {
        // Returns a new fisheye strategy on every call.
        return new FishEyePhotoRenderEffectStrategy();
    }

    @Override
    protected int getSupportScreenOrientation() {
        return 4;
    }

    @Override
    protected boolean isDirectionViewEnabledDefault() {
        return true;
    }

    /**
     * Callback for single-tap gestures on this view.
     */
    public interface IPlayerPlayerViewListener {
        void onTapUp();
    }

}
