/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: the panorama renderer. No OpenGL rendering is done. It keeps what it is given
 * (render effect strategy, render model, screen layout, background colour), owns the video texture
 * with its player, the current source and the controllers, and runs "frames" when its PanoramaView
 * asks: each frame calls the render listener before and after and lets the controllers update the
 * models' holders. The strategy's start field of view and distance go to the model's camera.
 * Captures are made of the background colour, since no pixels are drawn.
 */
package com.melsatra.insta360.sdk.render.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.utils.ACallback;
import com.melsatra.insta360.sdk.render.controller.ControllerManager;
import com.melsatra.insta360.sdk.render.player.IPlayerFactory;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.util.CaptureCallback;
import com.melsatra.insta360.sdk.render.util.CaptureConfig;

import org.rajawali3d.util.OnFPSUpdateListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class Insta360PanoRenderer {

    private static final AtomicInteger sNextId = new AtomicInteger(1);

    public interface OnRenderListener {

        void onRenderBefore();

        void onRenderAfter();

        void onRenderSurfaceSizeChanged(int width, int height);
    }

    private final Context mContext;
    private final String mId;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final RenderModelScene mScene = new RenderModelScene();
    private final ControllerManager mControllerManager = new ControllerManager(this);
    private final SourceManager mSourceManager = new SourceManager(this);

    private TextureHolder mTextureHolder;
    private volatile IRenderEffectStrategy mRenderEffectStrategy;
    private volatile RenderModel mRenderModel;
    private BaseScreen mRenderScreen;
    private OnRenderListener mOnRenderListener;
    private OnFPSUpdateListener mOnFPSUpdateListener;

    private double mFrameRate = 60;
    private volatile boolean mRendering = true;
    private volatile boolean mDestroyed;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    private long mFpsWindowStart = -1;
    private int mFpsFrames;

    public Insta360PanoRenderer(Context context) {
        mContext = context;
        mId = "pano-renderer-" + sNextId.getAndIncrement();
    }

    /** Sets the renderer up; the player comes from playerFactory. Called once. */
    public void init(IRenderEffectStrategy strategy, IPlayerFactory playerFactory,
            RenderModel renderModel, BaseScreen renderScreen) {
        mRenderEffectStrategy = strategy;
        mTextureHolder = new TextureHolder(playerFactory);
        mRenderScreen = renderScreen;
        setModel(renderModel);
        if (mRenderScreen != null) {
            mRenderScreen.onSurfaceSizeChanged(mSurfaceWidth, mSurfaceHeight);
        }
    }

    /** The id models and stickers of this renderer are made for. */
    public String getId() {
        return mId;
    }

    public RenderModelScene getRenderModelScene() {
        return mScene;
    }

    public RenderModel getRenderModel() {
        return mRenderModel;
    }

    public BaseScreen getRenderScreen() {
        return mRenderScreen;
    }

    public ControllerManager getControllerManager() {
        return mControllerManager;
    }

    public SourceManager getSourceManager() {
        return mSourceManager;
    }

    public TextureHolder getTextureHolder() {
        return mTextureHolder;
    }

    public IRenderEffectStrategy getRenderEffectStrategy() {
        return mRenderEffectStrategy;
    }

    /** A new strategy puts its start field of view and distance on the model's camera; null is ignored. */
    public void setRenderEffectStrategy(IRenderEffectStrategy strategy) {
        if (strategy == null) {
            return;
        }
        mRenderEffectStrategy = strategy;
        applyStrategy(mRenderModel);
    }

    /** The frames per second the view draws at. */
    public double getFrameRate() {
        return mFrameRate;
    }

    /** Hears the measured frames per second, about once a second while frames run. */
    public void setFPSUpdateListener(OnFPSUpdateListener listener) {
        mOnFPSUpdateListener = listener;
    }

    public void setOnRenderListener(OnRenderListener listener) {
        mOnRenderListener = listener;
    }

    /**
     * Replaces the render model and starts source on it. callback runs on the main thread once the
     * model is in place and the source is starting.
     */
    public void setRenderModelAndStartSource(RenderModel renderModel, ISource source,
            final ACallback callback) {
        if (mDestroyed) {
            return;
        }
        setModel(renderModel);
        mSourceManager.start(source);
        if (callback != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mDestroyed) {
                        callback.callback();
                    }
                }
            });
        }
    }

    /** No more frames are run; the renderer keeps its state. */
    public void stopRendering() {
        mRendering = false;
    }

    /** Releases the texture (taking the player's outputs back), the source and the controllers. */
    public void onDestroy() {
        mDestroyed = true;
        mRendering = false;
        mSourceManager.cancel();
        mMainHandler.removeCallbacksAndMessages(null);
        if (mTextureHolder != null) {
            mTextureHolder.release();
        }
        mControllerManager.clear();
        mOnRenderListener = null;
        mOnFPSUpdateListener = null;
    }

    /** Grabs the view after config's frames have passed (see CaptureConfig). */
    public void captureScreen(final CaptureConfig config) {
        if (config == null || mDestroyed) {
            return;
        }
        long delayMs = Math.round(config.getSkipFrames() * 1000.0 / Math.max(1.0, mFrameRate));
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                config.deliver(mScene.getBackgroundColor());
            }
        }, delayMs);
    }

    /**
     * Renders renderModel off-screen at width x height and writes it to path (PNG for a .png
     * name, JPEG otherwise). No pixels are drawn, so the image is the background colour.
     * Callbacks come on the main thread.
     */
    public void renderAndCapture(final int width, final int height, final RenderModel renderModel, final String path,
                                 final CaptureCallback callback) {
        if (width <= 0 || height <= 0 || renderModel == null || path == null) {
            final Throwable error = new IllegalArgumentException("can't capture " + width + "x" + height
                    + (renderModel == null ? " without a model" : "") + (path == null ? " without a path" : ""));
            postToCallback(callback, null, error);
            return;
        }
        final int color = mScene.getBackgroundColor();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onBeforeRender();
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ByteBuffer pixels = null;
                        Throwable error = null;
                        Bitmap bitmap = null;
                        try {
                            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                            bitmap.eraseColor(color);
                            pixels = ByteBuffer.allocate(bitmap.getByteCount());
                            bitmap.copyPixelsToBuffer(pixels);
                            pixels.rewind();
                            writeImage(bitmap, new File(path));
                        } catch (Throwable t) {
                            error = t;
                        } finally {
                            if (bitmap != null) {
                                bitmap.recycle();
                            }
                        }
                        postToCallback(callback, pixels, error);
                    }
                }, "render-capture-" + mId).start();
            }
        });
    }

    // ---------------------------------------------------------------------------------------
    // Stand-in plumbing, driven by PanoramaView.

    /** The view's frame rate. */
    public void setFrameRate(double frameRate) {
        if (frameRate > 0) {
            mFrameRate = frameRate;
        }
    }

    /** The view (the render surface) has this size. */
    public void onSurfaceChanged(int width, int height) {
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        if (mRenderModel != null) {
            mRenderModel.onRenderSurfaceSizeChanged(width, height);
        }
        if (mRenderScreen != null) {
            mRenderScreen.onSurfaceSizeChanged(width, height);
        }
        if (mOnRenderListener != null && !mDestroyed) {
            mOnRenderListener.onRenderSurfaceSizeChanged(width, height);
        }
    }

    /** One frame: render listener before, controllers, render listener after. */
    public void onDrawFrame() {
        if (mDestroyed || !mRendering) {
            return;
        }
        OnRenderListener listener = mOnRenderListener;
        if (listener != null) {
            listener.onRenderBefore();
        }
        long frameTimeMs = mTextureHolder != null ? mTextureHolder.getPlayerDelegate().getCurrentPosition() : 0;
        mControllerManager.onRenderFrame(frameTimeMs);
        mSourceManager.onModelSetUp();
        listener = mOnRenderListener;
        if (listener != null) {
            listener.onRenderAfter();
        }
        countFrame();
    }

    /** A touch on the view; true when a controller took it. */
    public boolean onTouchEvent(MotionEvent event) {
        return !mDestroyed && mControllerManager.onTouchEvent(event);
    }

    // ---------------------------------------------------------------------------------------

    boolean isDestroyed() {
        return mDestroyed;
    }

    private void setModel(RenderModel renderModel) {
        mRenderModel = renderModel;
        applyStrategy(renderModel);
        if (renderModel != null && mSurfaceWidth > 0 && mSurfaceHeight > 0) {
            renderModel.onRenderSurfaceSizeChanged(mSurfaceWidth, mSurfaceHeight);
        }
    }

    private void applyStrategy(RenderModel renderModel) {
        IRenderEffectStrategy strategy = mRenderEffectStrategy;
        if (strategy == null || renderModel == null) {
            return;
        }
        renderModel.getCamera().setFieldOfView(strategy.getFov(0));
        renderModel.getCamera().setZ(strategy.getCameraDistance(0));
    }

    private void countFrame() {
        long now = SystemClock.uptimeMillis();
        if (mFpsWindowStart < 0) {
            mFpsWindowStart = now;
            mFpsFrames = 0;
        }
        mFpsFrames++;
        long window = now - mFpsWindowStart;
        if (window >= 1000) {
            double fps = mFpsFrames * 1000.0 / window;
            mFpsWindowStart = now;
            mFpsFrames = 0;
            if (mOnFPSUpdateListener != null) {
                mOnFPSUpdateListener.onFPSUpdate(fps);
            }
        }
    }

    private void postToCallback(final CaptureCallback callback, final ByteBuffer pixels,
            final Throwable error) {
        if (callback == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onFailed(error);
                } else {
                    callback.onSuccess(pixels);
                }
            }
        });
    }

    private static void writeImage(Bitmap bitmap, File file) throws IOException {
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("can't create " + dir);
        }
        boolean png = file.getName().toLowerCase(Locale.ROOT).endsWith(".png");
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out)) {
                throw new IOException("can't encode " + file);
            }
        }
    }
}
