/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: the panorama renderer. No OpenGL rendering is done. It keeps what it is given
 * (render effect strategy, render model, screen layout, background colour), owns the video texture
 * with its player, the current source and the controllers, and runs "frames" when its PanoramaView
 * asks: each frame calls the render listener before and after and lets the controllers update the
 * models' holders. The strategy's start field of view and distance go to the model's camera.
 * What the view shows is a plain frame of the source, with no projection: a photo's picture (read
 * off the main thread once its source opens) filling the view and panned round with the gestures'
 * yaw (the picture's width is 360 degrees), a video or stream a flat frame.
 * Captures are made of the background colour.
 */
package com.melsatra.insta360.sdk.render.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.melsatra.insta360.arutils.source.FileSource;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.arutils.utils.ACallback;
import com.melsatra.insta360.sdk.render.controller.ControllerManager;
import com.melsatra.insta360.sdk.render.player.IPlayerFactory;
import com.melsatra.insta360.sdk.render.renderer.model.ModelLayer;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.util.CaptureCallback;
import com.melsatra.insta360.sdk.render.util.CaptureConfig;
import com.melsatra.insta360.sdk.render.util.QuaternionUtils;

import org.rajawali3d.util.OnFPSUpdateListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class Insta360PanoRenderer {

    private static final AtomicInteger sNextId = new AtomicInteger(1);
    /** The flat frame a video or stream shows. */
    private static final Paint VIDEO_FRAME_PAINT = new Paint();

    static {
        VIDEO_FRAME_PAINT.setColor(0xFF3C4650);
    }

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
    private volatile Bitmap mPicture;
    private volatile int mFrameVersion;
    private double mShownYaw;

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
        if (gestureYaw() != mShownYaw) {
            mShownYaw = gestureYaw();
            mFrameVersion++;
        }
        listener = mOnRenderListener;
        if (listener != null) {
            listener.onRenderAfter();
        }
        countFrame();
    }

    /** Bumped whenever what drawFrame shows changes. */
    public int getFrameVersion() {
        return mFrameVersion;
    }

    /** Draws the current frame into each layer of the screen (both eyes' halves when split). */
    public void drawFrame(Canvas canvas) {
        canvas.drawColor(mScene.getBackgroundColor());
        ISource source = mSourceManager.getCurrentSource();
        if (mDestroyed || source == null) {
            return;
        }
        List<BaseScreen.RenderLayer> layers = mRenderScreen != null ? mRenderScreen.getLayers() : null;
        if (layers == null || layers.isEmpty()) {
            drawLayer(canvas, source, canvas.getWidth(), canvas.getHeight());
            return;
        }
        // the background shows as a line between the eyes' halves
        int gap = layers.size() > 1 ? 2 : 0;
        for (BaseScreen.RenderLayer layer : layers) {
            canvas.save();
            canvas.clipRect(layer.mX + gap, layer.mY, layer.mX + layer.mWidth - gap, layer.mY + layer.mHeight);
            canvas.translate(layer.mX, layer.mY);
            drawLayer(canvas, source, layer.mWidth, layer.mHeight);
            canvas.restore();
        }
    }

    /** One view of the frame: the photo's picture, cropped to fill, or a video's flat frame. */
    private void drawLayer(Canvas canvas, ISource source, int width, int height) {
        Bitmap picture = mPicture;
        if (source.getType() != SOURCE_TYPE.IMAGE) {
            canvas.drawRect(0, 0, width, height, VIDEO_FRAME_PAINT);
        } else if (picture != null) {
            float scale = Math.max(width / (float) picture.getWidth(), height / (float) picture.getHeight());
            float left = (picture.getWidth() - width / scale) / 2 - (float) (gestureYaw() / 360 * picture.getWidth());
            float top = (picture.getHeight() - height / scale) / 2;
            BitmapShader shader = new BitmapShader(picture, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
            Matrix matrix = new Matrix();
            matrix.setTranslate(-left, -top);
            matrix.postScale(scale, scale);
            shader.setLocalMatrix(matrix);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setShader(shader);
            canvas.drawRect(0, 0, width, height, paint);
        }
    }

    /** The yaw the user's gestures turned the view to, in degrees. */
    private double gestureYaw() {
        RenderModel model = mRenderModel;
        ModelLayer layer = model != null ? model.getLayerAt(0) : null;
        return layer != null ? Math.toDegrees(QuaternionUtils.quaternion2euler(layer.getOrientation())[0]) : 0;
    }

    /** The source went to the video texture; a photo's picture is read off the main thread. */
    void onSourceOpened(final ISource source) {
        mPicture = null;
        mFrameVersion++;
        if (source.getType() != SOURCE_TYPE.IMAGE || !(source instanceof FileSource)) {
            return;
        }
        final String path = ((FileSource) source).getPath();
        final int maxSide = Math.max(1024, 2 * Math.max(mSurfaceWidth, mSurfaceHeight));
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap picture = readPicture(path, maxSide);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mDestroyed && mSourceManager.getCurrentSource() == source) {
                            mPicture = picture;
                            mFrameVersion++;
                        }
                    }
                });
            }
        }, "render-picture-" + mId).start();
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

    /** The picture at a file path or URL, halved until no side exceeds maxSide; null if unreadable. */
    private static Bitmap readPicture(String path, int maxSide) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(path, options);
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSide) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            return decode(path, options);
        } catch (IOException e) {
            return null;
        }
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) throws IOException {
        boolean remote = path.startsWith("http://") || path.startsWith("https://");
        try (InputStream in = remote ? new URL(path).openStream()
                : new FileInputStream(path.startsWith("file://") ? path.substring(7) : path)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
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
