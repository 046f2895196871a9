/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: the view a panorama renderer draws into. It is a plain View (no GL surface): it
 * shows what the renderer draws (a plain frame of the source), tells the renderer its size, runs the
 * renderer's frames at the frame rate while it is attached to a window, redrawing when the
 * renderer's frame changed, and passes touches to the renderer's controllers. With
 * touch interception on, a touch that starts here keeps the parents from taking it over.
 */
package com.melsatra.insta360.sdk.render.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;

public class PanoramaView extends View {

    private Insta360PanoRenderer mRenderer;
    private double mFrameRate = 60;
    private int mRenderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    private boolean mInterceptTouchEvent;
    private boolean mAttached;
    private boolean mFramesRunning;
    private int mDrawnFrameVersion = -1;

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            if (!mFramesRunning) {
                return;
            }
            Insta360PanoRenderer renderer = mRenderer;
            if (renderer != null) {
                renderer.onDrawFrame();
                if (renderer.getFrameVersion() != mDrawnFrameVersion) {
                    invalidate();
                }
            }
            postDelayed(this, frameIntervalMs());
        }
    };

    public PanoramaView(Context context) {
        super(context);
    }

    /** Frames per second the renderer's frames run at. */
    public void setFrameRate(double frameRate) {
        if (frameRate > 0) {
            mFrameRate = frameRate;
        }
        if (mRenderer != null) {
            mRenderer.setFrameRate(mFrameRate);
        }
    }

    /** GLSurfaceView.RENDERMODE_*; frames run at the frame rate in either mode. */
    public void setRenderMode(int renderMode) {
        mRenderMode = renderMode;
    }

    public void setRenderer(Insta360PanoRenderer renderer) {
        mRenderer = renderer;
        if (renderer != null) {
            renderer.setFrameRate(mFrameRate);
            if (getWidth() > 0 && getHeight() > 0) {
                renderer.onSurfaceChanged(getWidth(), getHeight());
            }
        }
        updateFrames();
    }

    /** Whether a touch that starts on this view is kept from the parents. */
    public void setInterceptTouchEvent(boolean intercept) {
        mInterceptTouchEvent = intercept;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
        updateFrames();
    }

    @Override
    protected void onDetachedFromWindow() {
        mAttached = false;
        updateFrames();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mRenderer != null) {
            mRenderer.onSurfaceChanged(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mRenderer != null) {
            mDrawnFrameVersion = mRenderer.getFrameVersion();
            mRenderer.drawFrame(canvas);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mRenderer == null) {
            return super.onTouchEvent(event);
        }
        if (mInterceptTouchEvent && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        mRenderer.onTouchEvent(event);
        return true;
    }

    private void updateFrames() {
        boolean run = mAttached && mRenderer != null;
        if (run == mFramesRunning) {
            return;
        }
        mFramesRunning = run;
        removeCallbacks(mFrame);
        if (run) {
            postDelayed(mFrame, frameIntervalMs());
        }
    }

    private long frameIntervalMs() {
        return Math.max(1L, Math.round(1000.0 / mFrameRate));
    }
}
