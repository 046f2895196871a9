package com.melsatra.insta360evo.camera.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The self-timer of the capture screen: shows the seconds left in large digits, one per second,
 * and calls its listener when they run out. It is visible only while counting.
 */
public class CountDownView extends TextView {

    private static final long ONE_SECOND_MS = 1000;

    public interface IOnCaptureCountDownListener {
        /**
         * The count reached 0. Not called when the count is stopped.
         */
        void onCountDownFinish();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IOnCaptureCountDownListener mOnCaptureCountDownListener;
    private boolean mIsCounting;
    private int mSecondsLeft;

    private final Runnable mCountRunnable = new Runnable() {
        @Override
        public void run() {
            mSecondsLeft--;
            if (mSecondsLeft > 0) {
                setText(String.valueOf(mSecondsLeft));
                mHandler.postDelayed(this, ONE_SECOND_MS);
            } else {
                // The count ends before the listener runs, so the listener sees isCounting false.
                finishCount();
                if (mOnCaptureCountDownListener != null) {
                    mOnCaptureCountDownListener.onCountDownFinish();
                }
            }
        }
    };

    public CountDownView(Context context) {
        super(context);
        init();
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 96);
        setVisibility(GONE);
    }

    public void setOnCaptureCountDownListener(IOnCaptureCountDownListener listener) {
        mOnCaptureCountDownListener = listener;
    }

    /**
     * Counts down from seconds; a count already running starts over.
     */
    public void startCount(int seconds) {
        mHandler.removeCallbacks(mCountRunnable);
        mIsCounting = true;
        mSecondsLeft = seconds;
        setText(String.valueOf(mSecondsLeft));
        setVisibility(VISIBLE);
        mHandler.postDelayed(mCountRunnable, ONE_SECOND_MS);
    }

    /**
     * Stops the count without calling the listener.
     */
    public void stopCount() {
        mHandler.removeCallbacks(mCountRunnable);
        finishCount();
    }

    public boolean isCounting() {
        return mIsCounting;
    }

    private void finishCount() {
        mIsCounting = false;
        setText("");
        setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        // A count must not fire into a screen that is gone.
        stopCount();
        super.onDetachedFromWindow();
    }
}
