package com.melsatra.insta360evo.player.popupwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360evo.R;

/**
 * A small upright slider in a popup, over the VR players' volume and brightness buttons: 0 at the
 * bottom, max at the top. Dragging or tapping it reports the value. It closes on a touch outside
 * it; that touch still reaches what is under it, so a button that opens the popup asks
 * isDismissJustNow first, to not reopen it with the same tap.
 */
public class SeekBarPopupWindow extends PopupWindow {

    public interface OnProgressChangeListener {
        /** The person moved the slider to progress (0 to max). */
        void onProgressChange(int progress);
    }

    /** A dismissal this recent (ms) counts as "just now". */
    private static final long DISMISS_JUST_NOW_TIME = 300;

    private final VerticalSeekBar mSeekBar;
    private OnProgressChangeListener mListener;
    private OnDismissListener mOnDismissListener;
    private long mDismissTime;
    private View mAnchor;
    private View.OnAttachStateChangeListener mAnchorListener;

    /** Built on the application's context, so it can be made before any view is at hand. */
    public SeekBarPopupWindow() {
        super();
        Context context = FrameworksApplication.getInstance();
        float density = context.getResources().getDisplayMetrics().density;
        FrameLayout content = new FrameLayout(context);
        content.setBackgroundResource(R.drawable.bg_seek_bar_popup);
        int padding = Math.round(8 * density);
        content.setPadding(padding, padding, padding, padding);
        mSeekBar = new VerticalSeekBar(context);
        content.addView(mSeekBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(content);
        setWidth(Math.round(40 * density));
        setHeight(Math.round(160 * density));
        // Not focusable, so a touch outside goes on to the view under it after closing the popup.
        setFocusable(false);
        setOutsideTouchable(true);
        setTouchable(true);
        // A (clear) background lets every Android version close it on an outside touch.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        super.setOnDismissListener(() -> {
            mDismissTime = SystemClock.uptimeMillis();
            detachAnchor();
            if (mOnDismissListener != null) {
                mOnDismissListener.onDismiss();
            }
        });
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    public void setMax(int max) {
        mSeekBar.setMax(max);
    }

    /** Moves the slider; the listener is not told. */
    public void setProgress(int progress) {
        mSeekBar.setProgress(progress);
    }

    /** True right after the popup closed (within a few hundred milliseconds). */
    public boolean isDismissJustNow() {
        return mDismissTime != 0 && SystemClock.uptimeMillis() - mDismissTime < DISMISS_JUST_NOW_TIME;
    }

    /** Shows it by the anchor; it closes when the anchor's screen goes away, so it is not left on screen. */
    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        detachAnchor();
        mAnchor = anchor;
        mAnchorListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                dismiss();
            }
        };
        anchor.addOnAttachStateChangeListener(mAnchorListener);
    }

    private void detachAnchor() {
        if (mAnchor != null) {
            mAnchor.removeOnAttachStateChangeListener(mAnchorListener);
            mAnchor = null;
            mAnchorListener = null;
        }
    }

    /** The slider: a rounded track filled from the bottom up to a round thumb. */
    private class VerticalSeekBar extends View {

        private int mMax = 100;
        private int mProgress;
        private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float mThumbRadius;

        VerticalSeekBar(Context context) {
            super(context);
            float density = context.getResources().getDisplayMetrics().density;
            mThumbRadius = 8 * density;
            mTrackPaint.setColor(context.getResources().getColor(R.color.seek_bar_popup_track));
            mTrackPaint.setStrokeWidth(4 * density);
            mTrackPaint.setStrokeCap(Paint.Cap.ROUND);
            mFillPaint.setColor(context.getResources().getColor(R.color.seek_bar_popup_fill));
            mFillPaint.setStrokeWidth(4 * density);
            mFillPaint.setStrokeCap(Paint.Cap.ROUND);
            mThumbPaint.setColor(context.getResources().getColor(R.color.seek_bar_popup_thumb));
        }

        void setMax(int max) {
            mMax = Math.max(0, max);
            mProgress = Math.min(mProgress, mMax);
            invalidate();
        }

        void setProgress(int progress) {
            mProgress = Math.max(0, Math.min(mMax, progress));
            invalidate();
        }

        private float trackLength() {
            return Math.max(0, getHeight() - 2 * mThumbRadius);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float x = getWidth() / 2f;
            float bottom = getHeight() - mThumbRadius;
            float top = mThumbRadius;
            float thumbY = bottom - (mMax > 0 ? trackLength() * mProgress / mMax : 0);
            canvas.drawLine(x, bottom, x, top, mTrackPaint);
            canvas.drawLine(x, bottom, x, thumbY, mFillPaint);
            canvas.drawCircle(x, thumbY, mThumbRadius, mThumbPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    float length = trackLength();
                    if (length > 0 && mMax > 0) {
                        float fraction = (getHeight() - mThumbRadius - event.getY()) / length;
                        int progress = Math.round(Math.max(0f, Math.min(1f, fraction)) * mMax);
                        if (progress != mProgress) {
                            mProgress = progress;
                            invalidate();
                            if (mListener != null) {
                                mListener.onProgressChange(progress);
                            }
                        }
                    }
                    return true;
                default:
                    return true;
            }
        }
    }
}
