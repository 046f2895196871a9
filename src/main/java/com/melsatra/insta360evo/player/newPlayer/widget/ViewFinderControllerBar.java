/*
 * The bar holds one value, kept between 0 and 1, and a pressed flag. onTouchEvent turns finger
 * positions into that value through trackStart and trackLength, and onDraw turns the value back
 * into a thumb position through the same two helpers, so a touch and the drawn thumb always agree.
 * Orientation is worked out from the current size on every call, never stored. The callback hears
 * only from slideTo and setPressedState, so a setValue from outside stays silent. Disabling the
 * bar during a hold still reports a release.
 */
package com.melsatra.insta360evo.player.newPlayer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melsatra.insta360evo.R;

/**
 * The free-capture (view finder) slider: the person holds it to record and slides it to zoom, from
 * 0 (the narrowest view) to 1 (the widest, where the player turns to a little planet). Holding and
 * releasing are reported with onPressStatusChange, the value while sliding with onValueChange.
 * Laid out wider than tall, 0 is at the left; taller than wide, 0 is at the bottom. Disabled, it is
 * dimmed and ignores touches (a hold in progress is reported as released).
 */
public class ViewFinderControllerBar extends View {

    public interface Callback {
        /** isPress: the person put a finger on the bar (true) or lifted it (false). */
        void onPressStatusChange(boolean isPress);

        /** The value the person slid to, from 0 to 1. */
        void onValueChange(float value);
    }

    /**
     * May be null; each notification checks it first.
     */
    private Callback mCallback;
    /**
     * Always within 0 to 1, because both setValue and slideTo pass it through clamp.
     */
    private float mValue;
    /**
     * Set by a DOWN and cleared by UP, CANCEL or disabling; MOVE events slide the thumb only while
     * it is set.
     */
    private boolean mPressed;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPressedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    /**
     * The track is inset by this radius at both ends, so at 0 and at 1 the whole thumb circle
     * stays inside the view.
     */
    private final float mThumbRadius;

    public ViewFinderControllerBar(Context context) {
        this(context, null);
    }

    public ViewFinderControllerBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewFinderControllerBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDensity = getResources().getDisplayMetrics().density;
        mThumbRadius = 12 * mDensity;
        mTrackPaint.setColor(getResources().getColor(R.color.view_finder_bar_track));
        mTrackPaint.setStrokeWidth(4 * mDensity);
        mTrackPaint.setStrokeCap(Paint.Cap.ROUND);
        mFillPaint.setColor(getResources().getColor(R.color.view_finder_bar_fill));
        mFillPaint.setStrokeWidth(4 * mDensity);
        mFillPaint.setStrokeCap(Paint.Cap.ROUND);
        mThumbPaint.setColor(getResources().getColor(R.color.view_finder_bar_thumb));
        mThumbPressedPaint.setColor(getResources().getColor(R.color.view_finder_bar_thumb_pressed));
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /** Moves the thumb (for example after a pinch); the callback is not told. */
    public void setValue(float value) {
        mValue = clamp(value);
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Once the bar is disabled, onTouchEvent returns false and would never see the UP, so the
        // hold is ended here and the callback is told false.
        if (!enabled && mPressed) {
            setPressedState(false);
        }
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.4f);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example at density 2: the thumb radius is 24, so the thickness is 24 * 2 + 16 = 64 px
        // and the length is 400 px; resolveSize keeps these unless the parent's spec is exact or
        // smaller.
        int thickness = Math.round(mThumbRadius * 2 + 8 * mDensity);
        int length = Math.round(200 * mDensity);
        // The preferred size is a horizontal bar; it becomes vertical only when the parent makes
        // it taller than wide.
        setMeasuredDimension(resolveSize(length, widthMeasureSpec), resolveSize(thickness, heightMeasureSpec));
    }

    private boolean isHorizontal() {
        // A square view counts as horizontal.
        return getWidth() >= getHeight();
    }

    private float trackStart() {
        // When vertical, the start is measured up from the bottom edge, so the bottom padding
        // applies.
        return mThumbRadius + (isHorizontal() ? getPaddingLeft() : getPaddingBottom());
    }

    private float trackLength() {
        float total = isHorizontal() ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom();
        // Example: width 400, no padding, radius 24 gives 352, so the track runs from 24 to 376. A
        // view too small gives 0, and slideTo then ignores touches.
        return Math.max(0, total - 2 * mThumbRadius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float start = trackStart();
        float length = trackLength();
        // Example: with start 24, length 352 and value 0.5, the thumb sits at 24 + 176 = 200.
        float along = start + length * mValue;
        if (isHorizontal()) {
            float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
            canvas.drawLine(start, y, start + length, y, mTrackPaint);
            canvas.drawLine(start, y, along, y, mFillPaint);
            canvas.drawCircle(along, y, mThumbRadius, mPressed ? mThumbPressedPaint : mThumbPaint);
        } else {
            float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
            // Distances from the bottom become canvas y by subtracting them from the height; with
            // height 400 and start 24, the track's bottom is at y 376.
            float bottom = getHeight() - start;
            float thumbY = getHeight() - along;
            canvas.drawLine(x, bottom, x, bottom - length, mTrackPaint);
            canvas.drawLine(x, bottom, x, thumbY, mFillPaint);
            canvas.drawCircle(x, thumbY, mThumbRadius, mPressed ? mThumbPressedPaint : mThumbPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a parent from taking over the gesture, for example a scroll, while the
                // finger is held.
                getParent().requestDisallowInterceptTouchEvent(true);
                setPressedState(true);
                // A tap jumps the value straight to the touched point.
                slideTo(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mPressed) {
                    slideTo(event);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPressed) {
                    setPressedState(false);
                }
                return true;
            // Other actions, such as extra pointers, are consumed without effect.
            default:
                return true;
        }
    }

    private void slideTo(MotionEvent event) {
        float length = trackLength();
        if (length <= 0) {
            return;
        }
        // When vertical, the finger's y is flipped so the position counts up from the bottom.
        float position = isHorizontal() ? event.getX() : getHeight() - event.getY();
        // Example: width 400, radius 24, x = 200 gives (200 - 24) / 352 = 0.5; x = 10 gives a
        // negative fraction, which is clamped to 0.
        float value = clamp((position - trackStart()) / length);
        // Only a real change invalidates the view and reaches the callback, so repeated moves to
        // the same value stay silent.
        if (value != mValue) {
            mValue = value;
            invalidate();
            if (mCallback != null) {
                mCallback.onValueChange(mValue);
            }
        }
    }

    private void setPressedState(boolean pressed) {
        // This reports on every call, including the release forced by setEnabled.
        mPressed = pressed;
        invalidate();
        if (mCallback != null) {
            mCallback.onPressStatusChange(pressed);
        }
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }
}
