/*
 * Specializes the shared player view for a trim screen by wrapping the base gesture listener, so
 * that a single tap also notifies an optional ITrimPlayerListener registered through
 * setTrimPlayerListener. Every other gesture is passed straight to the base listener. The class
 * also fixes several base hooks: time-lapse works get no anti-shake, preparation is not limited to
 * the trim section, playback does not start on its own after preparing, and the direction view is
 * on by default.
 */
package com.melsatra.insta360evo.view.newplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.melsatra.insta360.frameworks.model.IWork;

public class TrimNewPlayerView extends BaseNewPlayerView {

    /**
     * Optional; while null, taps only reach the base listener. Each setTrimPlayerListener call
     * replaces the previous listener rather than adding another.
     */
    private ITrimPlayerListener mTrimPlayerListener;


    public TrimNewPlayerView(Context context) {
        this(context, null);
    }

    public TrimNewPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrimNewPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected IWork.AntiShakeMode getAntiShakeModeDefault() {
        // Reads mWork, so a work must already be set. Time-lapse works always get NONE; every
        // other work falls back to the base default.
        if (mWork.isTimeLapse()) {
            return IWork.AntiShakeMode.NONE;
        }
        return super.getAntiShakeModeDefault();
    }

    @Override
    protected GestureDetector.OnGestureListener getOnGestureListener() {
        // Captured once, when the wrapper is built. It may be null, so each callback below checks
        // it first; the boolean callbacks then return false, which reports the event as not
        // consumed.
        final GestureDetector.OnGestureListener onGestureListener = super.getOnGestureListener();
        return new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return onGestureListener != null && onGestureListener.onDown(e);
            }

            @Override
            public void onShowPress(MotionEvent e) {
                if (onGestureListener != null) {
                    onGestureListener.onShowPress(e);
                }
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The trim listener hears about the tap before the base listener does, and it has
                // no effect on the value returned.
                if (mTrimPlayerListener != null) {
                    mTrimPlayerListener.onGestureTapUp();
                }
                return onGestureListener != null && onGestureListener.onSingleTapUp(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return onGestureListener != null && onGestureListener.onScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (onGestureListener != null) {
                    onGestureListener.onLongPress(e);
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return onGestureListener != null && onGestureListener.onFling(e1, e2, velocityX, velocityY);
            }
        };
    }

    /**
     * Passing null removes the listener; the tap itself is still forwarded to the base listener.
     */
    public void setTrimPlayerListener(ITrimPlayerListener trimPlayerListener) {
        mTrimPlayerListener = trimPlayerListener;
    }

    /**
     * Returns false for every work, which turns off the base's trim-section-only preparation for
     * this view.
     */
    @Override
    protected boolean prepareVideoMediaItemOnlyInTrimSection() {
        return false;
    }

    @Override
    protected boolean autoPlayAfterPrepared() {
        // Returning false means the caller must start playback itself once preparation completes.
        return false;
    }

    @Override
    protected boolean isDirectionViewEnabledDefault() {
        return true;
    }

    /**
     * Callback for taps on the trim player; it is called on the gesture thread before the base
     * listener handles the tap.
     */
    public interface ITrimPlayerListener {

        void onGestureTapUp();
    }
}
