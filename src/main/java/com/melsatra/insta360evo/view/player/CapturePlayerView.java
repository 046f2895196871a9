/*
 * Shows the live camera preview and can record what the renderer draws. The player built by
 * getPlayerFactory passes each surface, dual-stream target or GL target it gets to the EvoCamera
 * singleton and keeps it in mSurface. play() picks a render model from the camera's mode and
 * builds a source from the USB stream name and an offset. It then either reuses the renderer's
 * model or swaps in a new one, and reapplies the stored settings through resetSettings. Recording
 * goes through RenderCapture, while a Handler-driven counter adds 500 ms per tick and notifies the
 * live-animation callback. An optional ICapturePlayerViewCallback chooses dual-stream and
 * GL-target use and supplies the play offset.
 */
package com.melsatra.insta360evo.view.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Surface;

import com.melsatra.algorithm.Offset;
import com.melsatra.arcompose.TextureEncoder;
import com.melsatra.arplayer.DualStreamTarget;
import com.melsatra.arplayer.GlTarget;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.export.offscreen.RenderCapture;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.sdk.render.controller.gyro.GyroMatrixProvider;
import com.melsatra.insta360.sdk.render.controller.gyro.GyroMatrixType;
import com.melsatra.insta360.sdk.render.controller.gyro.VideoAntiShakeController;
import com.melsatra.insta360.sdk.render.player.IPlayerFactory;
import com.melsatra.insta360.sdk.render.player.PlayerCallback;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.VR180DualSingleSphericalStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.VR180SingleSphericalStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.VR180SphericalStitchModel;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.screen.DoubleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.util.CaptureConfig;
import com.melsatra.insta360evo.camera.EvoCamera;
import com.melsatra.insta360evo.camera.ui.view.SurfacePlayerAdapter;
import com.melsatra.insta360evo.utils.ApplyAttributeUtils;
import com.melsatra.insta360evo.view.player.utils.DirectionView;
import com.melsatra.insta360evo.view.player.utils.VR180ViewAngleResetHelper;

import org.rajawali3d.materials.textures.ISurfacePlayer;
import org.rajawali3d.util.OnFPSUpdateListener;

public class CapturePlayerView extends BasePlayerView {

    private static Logger sLogger = Logger.getLogger(CapturePlayerView.class);

    /**
     * Requested logo state. It is stored even when nothing is playing, and resetSettings applies
     * it on the next play().
     */
    private boolean mIsApplyLogo;
    /**
     * Typed Object because it holds either a Surface or a GlTarget, depending on which player
     * callback ran. It is cleared on release, and play() re-sends it to the camera.
     */
    private Object mSurface;
    /**
     * Second output for dual-stream mode. A DualStreamTarget is built only once both this and a
     * Surface in mSurface exist.
     */
    private Surface mSecondarySurface;
    /**
     * Created anew by each startLiveAnimation, and used by stopLiveAnimation.
     */
    private RenderCapture mRenderCapture;
    private VR180ViewAngleResetHelper mVR180ViewAngleResetHelper;
    private ILiveAnimationCallback mLiveAnimationCallback;
    /**
     * Set by startLiveAnimation and cleared by stopLiveAnimation. onDestroy checks it so a running
     * capture is stopped before teardown.
     */
    private boolean isLivingAnimation;

    /**
     * Tick period of the elapsed-time counter, so getLiveTimeMillis always returns a multiple of
     * 500.
     */
    private static final long TIME_COUNTER_INTERVAL = 500;
    private long mTimeCounterInMillis;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view, so ticks
     * and refreshTime run on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Every postDelayed of this runnable starts a chain that keeps re-posting itself until
     * removeCallbacks clears it. After three ticks the counter reads 1500.
     */
    private Runnable mTimeCounterRunnable = new Runnable() {
        @Override
        public void run() {
            mTimeCounterInMillis += TIME_COUNTER_INTERVAL;
            mHandler.postDelayed(mTimeCounterRunnable, TIME_COUNTER_INTERVAL);
            if (mLiveAnimationCallback != null) {
                mLiveAnimationCallback.refreshTime();
            }
        }
    };

    private ICapturePlayerViewCallback mCapturePlayerViewCallback;

    public CapturePlayerView(Context context) {
        super(context);
    }

    public CapturePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CapturePlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CapturePlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        mIsApplyLogo = false;
        mIsHeadTrackerEnabled = false;
    }

    @Override
    public void onPause() {
        // Intentionally does nothing.
    }

    @Override
    public void onResume() {
        // Intentionally does nothing.
    }

    @Override
    public void onDestroy() {
        // Stops capture and the tick counter before destroyResources releases the camera surface
        // and the renderer resources.
        if (isLivingAnimation()) {
            stopLiveAnimation();
        }

        destroyResources(true);
    }

    @Override
    protected Insta360PanoRenderer createRenderer() {
        // Built on the application context, not the view's context.
        Insta360PanoRenderer renderer = new Insta360PanoRenderer(FrameworksApplication.getInstance());
        // The strategy, player factory, model and screen all come from this class. The model is
        // chosen from the camera's current mode, keyed by the renderer id.
        renderer.init(getRenderInitEffectStrategy(), getPlayerFactory(),
                getRenderModel(renderer.getId()), getRenderScreen(renderer.getId()));
        renderer.setFPSUpdateListener(new OnFPSUpdateListener() {
            @Override
            public void onFPSUpdate(double v) {
                sLogger.v("fps:" + v);
            }
        });
        return renderer;
    }

    @Override
    protected IRenderEffectStrategy getRenderInitEffectStrategy() {
        // Every lens gets the same values. The camera distance starts at 490 within the range 380
        // to 600, and the field of view starts at 79.32 within the range 62.95 to 93.75.
        return new FishEyeStrategy() {
            @Override
            public double getMinCameraDistance(int lens) {
                return 380;
            }

            @Override
            public double getCameraDistance(int lens) {
                return 490;
            }

            @Override
            public double getMaxCameraDistance(int lens) {
                return 600;
            }

            @Override
            public double getMinFov(int lens) {
                return 62.95f;
            }

            @Override
            public double getFov(int lens) {
                return 79.32f;
            }

            @Override
            public double getMaxFov(int lens) {
                return 93.75;
            }
        };
    }

    @Override
    protected IPlayerFactory getPlayerFactory() {
        // Each player routes surface creation and release to EvoCamera, so the camera renders
        // straight into the player's outputs.
        return new IPlayerFactory() {
            @Override
            public ISurfacePlayer makePlayer(PlayerCallback playerCallback) {
                return new SurfacePlayerAdapter() {
                    @Override
                    public void onCreateSurface(Surface surface) {
                        // In dual-stream mode the camera gets a target only when both surfaces
                        // exist. Whichever of this callback and onCreateSecSurface runs second
                        // builds the DualStreamTarget.
                        if (useDualStream()) {
                            if (mSecondarySurface != null) {
                                DualStreamTarget dualStreamTarget = new DualStreamTarget(mDualStreamFrameRenderCallback, surface, mSecondarySurface);
                                EvoCamera.getInstance().setCameraSurface(dualStreamTarget);
                            }
                        } else {
                            EvoCamera.getInstance().setCameraSurface(surface);
                        }
                        // Kept in every mode so that onCreateSecSurface and play() can pair it
                        // with the secondary surface later.
                        mSurface = surface;
                    }

                    @Override
                    public void onReleaseSurface(Surface surface) {
                        // Only dual-stream mode clears the camera's surface here. In single-stream
                        // mode the camera keeps its reference until another call replaces it.
                        if (useDualStream()) {
                            EvoCamera.getInstance().setCameraSurface(null);
                        }
                        mSurface = null;
                    }

                    @Override
                    public void onCreateSecSurface(Surface secSurface) {
                        if (mSurface != null) {
                            // mSurface may hold a GlTarget, in which case no dual target is built
                            // and only the secondary surface is stored.
                            if (mSurface instanceof Surface) {
                                DualStreamTarget dualStreamTarget = new DualStreamTarget(mDualStreamFrameRenderCallback, (Surface) mSurface, secSurface);
                                EvoCamera.getInstance().setCameraSurface(dualStreamTarget);
                            }
                        }
                        mSecondarySurface = secSurface;
                    }

                    @Override
                    public void onReleaseSecSurface(Surface secSurface) {
                        super.onReleaseSecSurface(secSurface);
                        // The two-argument form clears both camera outputs.
                        EvoCamera.getInstance().setCameraSurface(null, null);
                        mSecondarySurface = null;
                    }

                    @Override
                    public boolean isPlaying() {
                        // "Playing" means only that the camera preview is open, not that frames
                        // have arrived.
                        return EvoCamera.getInstance().getPreviewStatus() == EvoCamera.PreviewStatus.OPENED;
                    }

                    @Override
                    public void onCreateGLTarget(GlTarget glTarget) {
                        // A GL target goes straight to the camera and takes the place of a plain
                        // surface in mSurface.
                        EvoCamera.getInstance().setCameraSurface(glTarget);
                        mSurface = glTarget;
                    }

                    @Override
                    public void onReleaseGLTarget(GlTarget glTarget) {
                        EvoCamera.getInstance().setCameraSurface(null);
                        mSurface = null;
                    }

                    @Override
                    public boolean isCompleteState() {
                        // A live preview has no end, so it never reports completion.
                        return false;
                    }

                    @Override
                    public boolean useDualStream() {
                        // The callback is read on each call, so replacing it affects later surface
                        // events. Without a callback the player uses a single stream.
                        if (null != mCapturePlayerViewCallback) {
                            return mCapturePlayerViewCallback.isDualStream();
                        }
                        return false;
                    }

                    @Override
                    public boolean useGLTarget() {
                        // Without a callback no GL target is used.
                        if (null != mCapturePlayerViewCallback) {
                            return mCapturePlayerViewCallback.isUseGLTarget();
                        }
                        return false;
                    }
                };
            }
        };
    }

    @Override
    protected RenderModel getRenderModel(String id) {
        RenderModel renderModel;
        // VR180 with VR enabled gets the dual single-sphere model, VR180 without VR gets the
        // single-sphere model, VR360 gets VR180SphericalStitchModel, and every other mode gets
        // SphericalStitchModel. Each call returns a new object, and play() uses it only when its
        // type differs from the current model.
        switch (EvoCamera.getInstance().getEVOMode()) {
            case VR180:
                if (mIsVREnabled) {
                    renderModel = new VR180DualSingleSphericalStitchModel(id, false);
                } else {
                    renderModel = new VR180SingleSphericalStitchModel(id, false);
                }
                break;
            case VR360:
                renderModel = new VR180SphericalStitchModel(id, false, false);
                break;
            default:
                renderModel = new SphericalStitchModel(id, false);
                break;
        }
        return renderModel;
    }

    @Override
    protected void resetControllersToNewRenderModel(RenderModel newRenderModel) {
        super.resetControllersToNewRenderModel(newRenderModel);
        // Only the dual VR180 model has its holders passed to the head tracker controller.
        if (newRenderModel instanceof VR180DualSingleSphericalStitchModel) {
            mVR180HeadTrackerController.setHolders(newRenderModel);
        }
    }

    @Override
    protected BaseScreen getRenderScreen(String id) {
        // Every camera mode uses the same non-flagged DoubleScreen.
        return new DoubleScreen(false);
    }

    public void playSource() {
        play();
    }

    public void play() {
        // Both URLs are updated before the early returns below, so they hold the stream name even
        // when playback does not start.
        mUrl = EvoCamera.getUSBStreamName();
        mUrlForParse = EvoCamera.getUSBStreamName();

        // Resources are created on demand, even if the checks below then stop playback.
        if (!mIsResourcesAvailable) {
            createResources();
        }

        EvoCamera evoCamera = EvoCamera.getInstance();
        if (evoCamera.getPreviewStatus() != EvoCamera.PreviewStatus.OPENED) {
            return;
        }
        if (mRenderer == null) {
            return;
        }

        // Re-sends the remembered output to the camera. In dual-stream mode nothing is sent unless
        // the secondary surface also exists.
        if (null != mSurface) {
            if (mPlayerDelegate.getPlayer().useDualStream()) {
                if (mSecondarySurface != null) {
                    evoCamera.setCameraSurface(mSurface, mSecondarySurface);
                }
            } else {
                evoCamera.setCameraSurface(mSurface);
            }
        }

        String offset;
        // The callback's offset takes priority. Otherwise the camera's media offset is converted
        // with 10 as the first argument.
        if (null != mCapturePlayerViewCallback) {
            offset = mCapturePlayerViewCallback.getOffsetForPlay();
        } else {
            offset = Offset.convertOffset(10, evoCamera.getMediaOffset());
        }
        ISource source = SourceFactory.create(EvoCamera.getUSBStreamName(), offset);

        RenderModel renderModel = getRenderModel(mRenderer.getId());
        // Same model type: the renderer keeps its model, starts the new source, and
        // afterRenderModelReplaced runs right away.
        if (mRenderer.getRenderModel().typeEquals(renderModel)) {
            mRenderModel = mRenderer.getRenderModel();
            mRenderer.getSourceManager().start(source);
            applySecondaryRenderModel();
            resetSettings();
            afterRenderModelReplaced();
        } else {
            // A new model type must be assigned before resetSettings, because setVideoAntiShaker
            // applies anti-shake to mRenderModel. The renderer calls afterRenderModelReplaced once
            // the swap and source start are done.
            mRenderModel = renderModel;
            resetControllersToNewRenderModel(mRenderModel);
            applySecondaryRenderModel();
            resetSettings();
            mRenderer.setRenderModelAndStartSource(mRenderModel, source,
                    this::afterRenderModelReplaced);
        }
    }

    @Override
    protected void afterRenderModelReplaced() {
        super.afterRenderModelReplaced();
        // VR180
        if (mVR180ViewAngleResetHelper != null) {
            mVR180ViewAngleResetHelper.destroy();
            mVR180ViewAngleResetHelper = null;
        }
        if (mRenderModel instanceof VR180DualSingleSphericalStitchModel) {
            mVR180ViewAngleResetHelper = new VR180ViewAngleResetHelper();
            mVR180ViewAngleResetHelper.init((VR180DualSingleSphericalStitchModel) mRenderModel, mVR180HeadTrackerController);
            mVR180ViewAngleResetHelper.setEnable(true);
        }
    }

    @Override
    protected void resetSettings() {
        setLogoEnabled(mIsApplyLogo);
        setRemovePurpleEnabled(mIsRemovePurpleEnabled);
        setStyleFilter(mStyleFilter);
        setBeautyFilterLevel(mBeautyFilterLevel);
        setRenderEffectStrategy(mRenderEffectStrategy, false);
        BasePlayerView.VideoAntiShaker videoAntiShaker = getVideoAntiShaker(IWork.AntiShakeMode.NORMAL);
        setVideoAntiShaker(videoAntiShaker);
        setVREnabled(mIsVREnabled);

        setDirectionViewMode(getDirectionViewModeDefault());
        setDirectionViewEnabled(isDirectionViewEnabledDefault());
    }

    public void captureScreen(CaptureConfig config) {
        // Does nothing until a renderer exists.
        if (mRenderer == null) {
            return;
        }
        mRenderer.captureScreen(config);
    }

    public void setEffectStrategy(final IRenderEffectStrategy effectStrategy) {
        if (mRenderer == null) {
            return;
        }
        // Strategies are compared by class only, so a new instance of the same class with
        // different parameters is ignored.
        if (mRenderer.getRenderEffectStrategy().getClass().equals(effectStrategy.getClass())) {
            return;
        }
        if (mGestureController != null) {
            mGestureController.setEnabled(false);
        }
        ApplyAttributeUtils.setEffectStrategy(mRenderer, effectStrategy, true);
        if (mGestureController != null) {
            mGestureController.setEnabled(true);
        }
    }

    public void setApplyLogo(boolean enable) {
        // A new value is stored even without a renderer or source, and resetSettings applies it on
        // the next play().
        if (mIsApplyLogo == enable) {
            return;
        }
        mIsApplyLogo = enable;
        if (mRenderer == null || mRenderer.getSourceManager().getCurrentSource() == null) {
            return;
        }
        setLogoEnabled(mIsApplyLogo);
    }

    @Override
    public VideoAntiShaker getVideoAntiShaker(IWork.AntiShakeMode antiShakeMode) {
        // The provider ignores its double argument and returns the camera's current gyro matrix
        // each time. The resulting shaker is always NORMAL, whatever mode is passed.
        VideoAntiShakeController videoAntiShakeController = new VideoAntiShakeController(new GyroMatrixProvider() {
            @Override
            public float[] getMatrix(double v) {
                return EvoCamera.getInstance().getCurrentGyroMatrix();
            }

            @Override
            public GyroMatrixType getGyroMatrixType() {
                return GyroMatrixType.ONE;
            }
        });
        return new VideoAntiShaker(IWork.AntiShakeMode.NORMAL, videoAntiShakeController);
    }

    @Override
    protected IWork.AntiShakeMode getAntiShakeModeDefault() {
        return IWork.AntiShakeMode.NORMAL;
    }

    @Override
    public void setVideoAntiShaker(VideoAntiShaker videoAntiShaker) {
        if (mRenderer == null || videoAntiShaker == null) {
            return;
        }
        mAntiShakeMode = videoAntiShaker.mAntiShakeMode;
        // Applies basic anti-shake to the current model. A pending temporary shaker is dropped
        // once that same instance has been applied.
        ApplyAttributeUtils.setBasicAntishakeEnabled(true, mRenderer, mRenderModel, videoAntiShaker.mVideoAntiShakeController);
        if (mVideoAntiShakerTemp == videoAntiShaker) {
            mVideoAntiShakerTemp = null;
        }
    }

    @Override
    protected DirectionView.Mode getDirectionViewModeDefault() {
        DirectionView.Mode directionViewMode;
        // Every mode other than VR180 uses the VR360 direction view.
        switch (EvoCamera.getInstance().getEVOMode()) {
            case VR180: {
                directionViewMode = DirectionView.Mode.VR180;
                break;
            }
            case VR360: {
                directionViewMode = DirectionView.Mode.VR360;
                break;
            }
            default:
                directionViewMode = DirectionView.Mode.VR360;
                break;
        }
        return directionViewMode;
    }

    @Override
    protected boolean isDirectionViewEnabledDefault() {
        return true;
    }

    @Override
    public void destroyResources(boolean all) {
        // The camera's surface is released before the base class tears down the renderer. The
        // VR180 helper is destroyed afterwards.
        EvoCamera.getInstance().releaseSurface();
        super.destroyResources(all);

        if (mVR180ViewAngleResetHelper != null) {
            mVR180ViewAngleResetHelper.destroy();
            mVR180ViewAngleResetHelper = null;
        }
    }

    @Override
    protected boolean useNewHeadTrackerController() {
        return true;
    }

    @Override
    protected float getRenderFrameRate() {
        // The preview renders at 30 frames per second.
        return 30f;
    }

    /**
     * Attached to each DualStreamTarget. Per-frame callbacks do nothing, while each surface render
     * copies that frame's gyro matrix into the player's extra under "glGyroMatrix", skipping the
     * copy when the delegate, player or extra is null.
     */
    private DualStreamTarget.OnDualStreamFrameRenderCallback mDualStreamFrameRenderCallback =
            new DualStreamTarget.OnDualStreamFrameRenderCallback() {

                @Override
                public void onDualStreamFrameRender(DualStreamTarget dualStreamTarget, DualStreamTarget.DualShadowObj dualShadowObj) {

                }

                @Override
                public void onDualStreamSurfaceRender(DualStreamTarget dualStreamTarget, DualStreamTarget.DualExtra dualExtra) {
                    if (mPlayerDelegate != null && mPlayerDelegate.getPlayer() != null && mPlayerDelegate.getPlayer().getExtra() != null) {
                        mPlayerDelegate.getPlayer().getExtra().putFloatArray("glGyroMatrix", dualExtra.getGyroMatrix());
                    }
                }
            };

    /**
     * Besides dual-stream use, this callback also decides GL-target use and the play offset.
     */
    public void setDualStreamCallback(ICapturePlayerViewCallback capturePlayerViewCallback) {
        mCapturePlayerViewCallback = capturePlayerViewCallback;
    }

    /**
     * The bitrate argument is multiplied by 1024*1024, so 10 becomes 10485760. In int arithmetic,
     * values of 2048 or more overflow. The counter is reset but not started; startLiveRecord
     * starts it.
     */
    public void startLiveAnimation(int width, int height, int fpsNeedToRecord, int mMaxBitRate, String outputPath, ILiveAnimationCallback callback) {
        mLiveAnimationCallback = callback;
        isLivingAnimation = true;
        mRenderCapture = new RenderCapture(mRenderer, fpsNeedToRecord, width, height, mMaxBitRate * 1024 * 1024, outputPath, true);
        // Encoder events are logged and forwarded to whichever live-animation callback is stored
        // when they arrive.
        mRenderCapture.setTextureEncoderCallback(new TextureEncoder.Callbacks() {
            @Override
            public void onError(int errorCode) {
                sLogger.d("live animation onError i: " + errorCode);
                if (mLiveAnimationCallback != null) {
                    mLiveAnimationCallback.onError(errorCode);
                }
            }

            @Override
            public void onComplete() {
                sLogger.d("live animation onComplete");
                if (mLiveAnimationCallback != null) {
                    mLiveAnimationCallback.onComplete();
                }
            }

            @Override
            public void onInfo(int what, int extra, Object obj) {
                sLogger.d("live animation onInfo i: " + what + ", i1: " + extra);
                if (mLiveAnimationCallback != null) {
                    mLiveAnimationCallback.onInfo(what, extra, obj);
                }
            }
        });
        mTimeCounterInMillis = 0;
        mRenderCapture.startCapture(true);
    }

    public void startLiveRecord(){
        // The counter starts from zero, and its first tick comes 500 ms later.
        mTimeCounterInMillis = 0;
        mHandler.postDelayed(mTimeCounterRunnable, TIME_COUNTER_INTERVAL);
    }

    public void stopLiveAnimation() {
        isLivingAnimation = false;
        // Stops the encoder and removes every pending tick. The count is zeroed, so
        // getLiveTimeMillis then returns 0.
        mRenderCapture.stopCapture();
        mHandler.removeCallbacks(mTimeCounterRunnable);
        mTimeCounterInMillis = 0;
    }

    public boolean isLivingAnimation() {
        return isLivingAnimation;
    }

    public long getLiveTimeMillis(){
        return mTimeCounterInMillis;
    }

    public void pauseTimeCount(){
        // Removes pending ticks but keeps the accumulated time.
        mHandler.removeCallbacks(mTimeCounterRunnable);
    }

    public void resumeTimeCount(){
        // Continues adding to the kept time, with the next tick 500 ms later.
        mHandler.postDelayed(mTimeCounterRunnable, TIME_COUNTER_INTERVAL);
    }

    /**
     * Queried on each surface event and on each play(). Without it, the view uses a single stream,
     * no GL target, and the camera's own offset.
     */
    public interface ICapturePlayerViewCallback {
        boolean isUseGLTarget();
        boolean isDualStream();
        String getOffsetForPlay();
    }

    public interface ILiveAnimationCallback {
        void onError(int errorCode);
        void onComplete();
        void onInfo(int what, int extra, Object obj);
        /**
         * Called once per 500 ms tick on the Handler's thread.
         */
        void refreshTime();
    }
}
