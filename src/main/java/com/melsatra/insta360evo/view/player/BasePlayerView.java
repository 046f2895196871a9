/*
 * Hosts a panorama player that builds a GL renderer, gesture and head-tracker controllers and
 * player listeners, then plays either a work or a plain URL. A play request runs as playWork or
 * playSource, then playSourceInner, which refuses while a source is loading and tears down the
 * previous resources. LoadExtraDataThread then parses embedded extra data off the main thread, and
 * play on the main thread saves the parameters and creates resources. LoadMoreFileInfoThread
 * builds the anti-shake data, and startSource picks a render model, after which resetSettings
 * reapplies every plugin. The flags mIsResourcesAvailable, mIsLoadingSource and mIsDestroyed gate
 * each of these steps. The host must forward onResume, onPause and onDestroy so rendering pauses,
 * resumes and is released in step with the activity.
 */
package com.melsatra.insta360evo.view.player;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.melsatra.extradata.ARObject;
import com.melsatra.insta360.arutils.exception.SourceException;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.utils.ACallback;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilter;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilterOriginal;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterOriginal;
import com.melsatra.insta360.frameworks.ui.player.IPlayerView;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.controller.HeadTrackerController;
import com.melsatra.insta360.sdk.render.controller.VR180HeadTrackerController;
import com.melsatra.insta360.sdk.render.controller.gyro.VideoAntiShakeController;
import com.melsatra.insta360.sdk.render.controller.gyro.VideoAntiShakeController.AntiShakeMode;
import com.melsatra.insta360.sdk.render.player.IPlayerFactory;
import com.melsatra.insta360.sdk.render.player.PlayerDelegate;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarModel;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.ShaderPlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalRenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.VR180DualSingleSphericalStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.VR180SingleSphericalStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.VR180SphericalStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.VR180_3DDualLenModel;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.screen.SingleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.source.OnLoadSourceListener;
import com.melsatra.insta360.sdk.render.util.CoverParametersConverter;
import com.melsatra.insta360.sdk.render.util.CoverParametersConverter.LocalParameters;
import com.melsatra.insta360.sdk.render.util.CoverParametersConverter.OnlineParameters;
import com.melsatra.insta360.sdk.render.view.PanoramaView;
import com.melsatra.insta360evo.model.logo.Logo;
import com.melsatra.insta360evo.model.logo.LogoManager;
import com.melsatra.insta360evo.utils.ApplyAttributeUtils;
import com.melsatra.insta360evo.view.player.utils.DirectionView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import org.rajawali3d.materials.textures.ISurfacePlayer;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;

/**
 * Subclasses adjust behavior by overriding the protected factory methods (createRenderer,
 * getRenderModel, createGestureController) and the boolean hooks near the end of the class. Most
 * public setters store their value in a field so that resetSettings can put the same state onto a
 * freshly swapped render model.
 */
public class BasePlayerView extends FrameLayout implements IPlayerView {

    private static final Logger sLogger = Logger.getLogger(BasePlayerView.class);

    // 宿主
    protected Activity mActivity;
    // 参数
    protected IWork mWork;
    /**
     * Set only by playSource; playWork passes a null url, so a work and a URL are never both
     * stored by one play call.
     */
    protected String mUrl;
    /**
     * Path whose embedded extra data is parsed: the URL itself for playSource, or
     * work.getUrlForParse() for playWork; also selects the logo source type.
     */
    protected String mUrlForParse;
    /**
     * Offset applied through setOffset; saveParams resets it to null on every play so getOffset
     * falls back to the source's own offset.
     */
    protected String mOffset;
    /**
     * When false the source is drawn on a flat plane sized to its aspect ratio, and gesture,
     * head-tracker and VR modes are forced off because each is ANDed with this flag.
     */
    protected boolean mPlayAsPanorama;
    // 状态
    protected boolean mIsDestroyed;
    /**
     * True while LoadExtraDataThread parses the file; every change notifies mPlayerViewListener
     * from the calling thread.
     */
    protected boolean mIsLoadingExtraData;
    /**
     * Raised by startSource and lowered by the load listener or destroyResources; while true
     * playSourceInner rejects new play requests.
     */
    protected boolean mIsLoadingSource;
    /** 资源是否就绪：渲染器创建完毕，监听器创建完毕，插件创建完毕 */
    protected boolean mIsResourcesAvailable;
    /**
     * Separates a pause the user asked for from a lifecycle pause, so onResume does not restart a
     * video the user stopped.
     */
    protected boolean mIsUserPaused;
    // 组件
    protected PanoramaView mPanoramaView;
    /**
     * Null whenever resources are destroyed; most plugin setters return early in that state.
     */
    protected Insta360PanoRenderer mRenderer;
    /**
     * Model that plugins, the direction view and restore parameters write to; during an
     * asynchronous model swap it already points at the new model before the renderer has switched.
     */
    protected RenderModel mRenderModel;
    /**
     * Taken from the renderer's texture holder in applyPlayerDelegate and set to null on destroy,
     * which makes every playback call a no-op.
     */
    protected PlayerDelegate mPlayerDelegate;
    protected GestureController mGestureController;
    /**
     * Receives orientation requests raised by the VR180 head tracker; the view never changes the
     * orientation itself on that path.
     */
    private IOnNotifyOrientationNeedChangedListener mOnNotifyOrientationNeedChangedListener;
    /**
     * Only one of the two head trackers is created per resource set, chosen by
     * useNewHeadTrackerController; the other stays null.
     */
    protected HeadTrackerController mHeadTrackerController;
    protected VR180HeadTrackerController mVR180HeadTrackerController;
    // 插件
    protected Matrix4 mGyroManualMatrix;
    protected int mBeautyFilterLevel;
    protected LutFilter mLutFilter;
    protected StyleFilter mStyleFilter;
    /**
     * Last strategy given to setRenderEffectStrategy; while it is null resetSettings passes null
     * and the setter ignores it, so the renderer keeps the strategy it was initialised with.
     */
    protected IRenderEffectStrategy mRenderEffectStrategy;
    protected boolean mIsLogoEnabled;
    /**
     * Mode last applied by setVideoAntiShaker; when null, onLoadMoreFileInfo uses the work's
     * default. destroyParams clears it at each new play.
     */
    protected IWork.AntiShakeMode mAntiShakeMode;
    /**
     * Built on LoadMoreFileInfoThread and consumed by resetSettings; setVideoAntiShaker clears it
     * once applied, and resetTempDataForDestroyed clears it if the view died first.
     */
    protected VideoAntiShaker mVideoAntiShakerTemp;        // 反抖时，应用于播放器之前的数据
    protected boolean mIsRemovePurpleEnabled;
    /**
     * Watermark, head-tracker and VR flags survive a source change: resetSettings reapplies their
     * current values rather than work defaults.
     */
    protected boolean mIsWatermarkEnabled;
    protected boolean mIsHeadTrackerEnabled;
    protected boolean mIsGyroAutoEnabled;
    protected boolean mIsVREnabled;
    // 回调
    protected RestoreStateParams mRestoreStateParams;
    /**
     * Receives playback, loading, render and anti-shake progress events; some of these arrive on
     * background threads.
     */
    private IPlayerViewListener mPlayerViewListener;
    // 其他
    protected Handler mMainHandler;
    /**
     * Width-to-height ratio for the panorama view as {w, h}; null means the view fills this
     * layout.
     */
    protected int[] mRatio;
    /**
     * Requested orientation recorded when the classic head tracker is created; the value -2 from
     * initView means nothing was recorded, so onDestroy leaves the activity alone.
     */
    protected int mActivityOrientation;

    /**
     * All four constructors delegate to initView, so subclasses can override that single method
     * for setup.
     */
    public BasePlayerView(Context context) {
        super(context);
        initView(context);
    }

    public BasePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BasePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The four-argument FrameLayout constructor exists only from API 21, which the TargetApi
     * annotation reflects.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BasePlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Only resets fields; no renderer, controllers or child views exist until play calls
     * createResources. The cast requires the context to be an Activity, otherwise it throws
     * ClassCastException.
     */
    protected void initView(Context context) {
        mActivity = (Activity) context;
        mWork = null;
        mUrl = null;
        mUrlForParse = null;
        mPlayAsPanorama = true;
        mIsDestroyed = false;
        mIsLoadingExtraData = false;
        mIsLoadingSource = false;
        mIsResourcesAvailable = false;
        mIsUserPaused = false;
        mIsVREnabled = false;
        mIsHeadTrackerEnabled = false;
        mIsWatermarkEnabled = false;
        mDirectionViewMode = DirectionView.Mode.VR360;
        mIsDirectionViewEnabled = false;
        mIsDirectionShowing = false;
        // -2 表示尚未记录屏幕方向
        mActivityOrientation = -2;
        // Main-looper handler used to schedule and cancel hiding the direction view.
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 暂停后，需要手动调用该方法以重新开始渲染或播放
     * <p>
     * 放在onResume中调用
     */
    @Override
    public void onResume() {
        // Nothing has ever been played, or destroyParams cleared it, so there is nothing to
        // resume.
        if (mUrl == null && mWork == null) return;

        // After destroyResources() the renderer is gone, so the saved work or URL is replayed from
        // scratch; otherwise playback resumes unless the user paused it.
        if (!mIsResourcesAvailable) {
            replayWork();
        } else if (!mIsUserPaused) {
            resume();
        }
    }

    /**
     * 资源不可用时重新播放作品
     */
    protected void replayWork() {
        // Replays with null restore parameters, so the camera pose and seek position of the
        // earlier session are not reapplied.
        if (mWork != null) {
            playWork(mWork);
        } else {
            playSource(mUrl, mPlayAsPanorama);
        }
    }

    /**
     * 暂停渲染或播放，需要手动调用该方法以优化性能
     * <p>
     * 放在onPause中调用
     */
    @Override
    public void onPause() {
        // Passes userPause false: a playing video is paused and mIsUserPaused becomes false, so
        // onResume restarts it; if the user had already paused, pause does nothing and the true
        // flag is kept, so onResume leaves it paused.
        pause(false);
    }

    /**
     * 释放所有资源
     * <p>
     * 放在onDestroy中调用
     */
    @Override
    public void onDestroy() {
        // Releases the renderer, controllers and play parameters, then restores the activity
        // orientation captured by createHeadTrackerController if one was recorded.
        destroyResources(true);
        if (mActivityOrientation != -2 && mActivity != null) {
            mActivity.setRequestedOrientation(mActivityOrientation);
        }
        mActivity = null;
        // Background threads and pending posts check this flag, so play and startSource bail out
        // and anti-shake segment input stops after destruction.
        mIsDestroyed = true;
    }

    /**
     * 创建资源
     * <p>
     * 资源：播放器、控制器、监听器、组件
     */
    protected void createResources() {
        // Order matters: applyRenderer needs mPanoramaView, the controllers and listeners read
        // mRenderer, and the availability flag is set last so onResume and startSource only ever
        // see a complete set.
        createViews();
        // Uses getWidth and getHeight, which are 0 before the first layout; onSizeChanged
        // recomputes the sizes once real dimensions exist.
        calculateViewsSize();

        mRenderer = createRenderer();
        applyRenderer();

        initController();

        initListener();

        addViews();

        mIsResourcesAvailable = true;
    }

    protected void createViews() {
        initPanoramaView();
        initDirectionView(); // 因为要添加到PanoramaView上面，所以在创建了PanoramaView后初始化
    }

    protected void calculateViewsSize() {
        calculatePanoramaViewSize();
        calculateDirectionViewSize();
    }

    /**
     * 添加视图
     */
    protected void addViews() {
        // The panorama view is added first so the direction view is drawn on top of it.
        addView(mPanoramaView);
        addView(mDirectionView);
    }

    //region initViews
    protected void initPanoramaView() {
        // Uses the host activity as context; with RENDERMODE_WHEN_DIRTY the surface redraws only
        // when a render is requested, not continuously.
        mPanoramaView = new PanoramaView(mActivity);
        mPanoramaView.setBackgroundColor(getPanoramaViewBackgroundColor());
        mPanoramaView.setFrameRate(getRenderFrameRate());
        mPanoramaView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mPanoramaView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * Created hidden, anchored bottom-center; it becomes visible only while the user scrolls a
     * model for which isSupportedDirection is true.
     */
    private void initDirectionView() {
        mDirectionView = new DirectionView(mActivity);
        mDirectionView.setVisibility(GONE);
        mDirectionView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    /**
     * Aspect-fits the panorama view inside this layout. With a 1080x1920 parent and ratio {2,1}:
     * 1080/2*1 = 540 is not above 1920, so the view becomes 1080x540. Both ratio entries must be
     * non-zero.
     */
    private void calculatePanoramaViewSize() {
        if (mPanoramaView != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mPanoramaView.getLayoutParams();
            if (mRatio == null) {
                layoutParams.width = LayoutParams.MATCH_PARENT;
                layoutParams.height = LayoutParams.MATCH_PARENT;
            } else {
                int parentWidth = getWidth();
                int parentHeight = getHeight();
                // The integer division runs first, so the width is truncated to a multiple of
                // mRatio[0] before the comparison. If the full-width height would overflow the
                // parent, the height is fitted instead; for example, 1920x1080 with {1,1} gives
                // 1080x1080.
                if (parentWidth / mRatio[0] * mRatio[1] > parentHeight) {
                    layoutParams.width = parentHeight * mRatio[0] / mRatio[1];
                    layoutParams.height = parentHeight;
                } else {
                    layoutParams.width = parentWidth;
                    layoutParams.height = parentWidth * mRatio[1] / mRatio[0];
                }
            }
            mPanoramaView.setLayoutParams(layoutParams);
        }
    }

    private void calculateDirectionViewSize() {
        if (mDirectionView != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mDirectionView.getLayoutParams();
            // Bottom margin is a tenth of this view's height, for example 192 px for a 1920 px
            // tall view.
            layoutParams.bottomMargin = getHeight() / 10;
            mDirectionView.setLayoutParams(layoutParams);
        }
    }
    //endregion

    //region initController
    protected void initController() {
        // The gesture controller is always created; exactly one head tracker follows, and both are
        // registered with the renderer's controller manager.
        mGestureController = createGestureController();
        applyGestureController();

        if (useNewHeadTrackerController()) {
            mVR180HeadTrackerController = createVR180HeadTrackerController();
            applyVR180HeadTrackerController();
        } else {
            mHeadTrackerController = createHeadTrackerController();
            applyHeadTrackerController();
        }
    }
    //endregion

    protected void initListener() {
        applyPlayerDelegate();
        applyLoadSourceListener();
        applyOnRenderListener();
    }

    protected Insta360PanoRenderer createRenderer() {
        // Built on the application context. getRenderModel reads mWork, mUrl and mPlayAsPanorama,
        // which saveParams must have set before this runs.
        Insta360PanoRenderer renderer = new Insta360PanoRenderer(FrameworksApplication.getInstance());
        renderer.init(getRenderInitEffectStrategy(), getPlayerFactory(), getRenderModel(renderer.getId()), getRenderScreen(renderer.getId()));
        renderer.getRenderModelScene().setBackgroundColor(getRenderBackgroundColor());
        return renderer;
    }

    protected void applyRenderer() {
        mPanoramaView.setRenderer(mRenderer);
    }

    //region Controller
    protected GestureController createGestureController() {
        // Drives layer 0 of the renderer's model, and the camera only if
        // isGestureControllerNeedCamera; gestures are enabled only for panorama playback that the
        // subclass allows.
        GestureController controller = new GestureController(FrameworksApplication.getInstance(), null);
        controller.setHolders(mRenderer.getRenderModel().getLayerAt(0));
        controller.setCamera(isGestureControllerNeedCamera() ? mRenderer.getRenderModel().getCamera() : null);
        controller.setEnabled(mPlayAsPanorama && isGestureControllerEnabled());
        controller.setVerticalEnabled(true);
        controller.setHorizontalEnabled(true);
        controller.setOnGestureListener(getOnGestureListener());
        controller.setOnGestureChangeListener(getOnGestureChangeListener());
        return controller;
    }

    /**
     * Only onScroll is used, to show the direction view on VR180 models; every method returns
     * false, so none claims the event.
     */
    protected GestureDetector.OnGestureListener getOnGestureListener() {
        return new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (isDirectionViewEnabled() && isSupportedDirection()) {
                    onDirectionScrollStart();
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        };
    }

    /**
     * onChange follows the drag with the compass angle, and onActionUp schedules hiding it; both
     * act only when the direction view is enabled and the model supports it.
     */
    protected GestureController.OnGestureChangeListener getOnGestureChangeListener() {
        return new GestureController.OnGestureChangeListener() {
            @Override
            public void onChange() {
                if (isDirectionViewEnabled() && isSupportedDirection()) {
                    onDirectionScrollChange();
                }
            }

            @Override
            public void onFlingEnd() {

            }

            @Override
            public void onZoomEnd() {

            }

            @Override
            public void onActionUp() {
                if (isDirectionViewEnabled() && isSupportedDirection()) {
                    onDirectionScrollEnd();
                }
            }
        };
    }

    /**
     * The controller's simple class name is the key in the controller manager, so registering
     * another controller of the same class name under this key may replace it.
     */
    protected void applyGestureController() {
        if (mGestureController != null) {
            mRenderer.getControllerManager().addController(GestureController.class.getSimpleName(), mGestureController);
        }
    }

    /**
     * Starts disabled; setHeadTrackerEnabled switches it on later. Holders are set only when the
     * model is spherical.
     */
    protected HeadTrackerController createHeadTrackerController() {
        HeadTrackerController controller = new HeadTrackerController(mActivity);
        if (mRenderer.getRenderModel() instanceof SphericalRenderModel) {
            controller.setHolders(mRenderer.getRenderModel());
        }
        controller.setEnabled(false);
        // Records the activity's requested orientation here, which makes mActivityOrientation
        // differ from -2 so onDestroy restores it.
        mActivityOrientation = getSupportScreenOrientation();
        controller.setScreenOrientation(mActivityOrientation);
        return controller;
    }

    protected int getSupportScreenOrientation() {
        return mActivity.getRequestedOrientation();
    }

    protected void applyHeadTrackerController() {
        if (mHeadTrackerController != null) {
            mRenderer.getControllerManager().addController(HeadTrackerController.class.getSimpleName(), mHeadTrackerController);
        }
    }

    /**
     * Orientation changes it detects are forwarded to mOnNotifyOrientationNeedChangedListener;
     * with no listener set they are dropped.
     */
    protected VR180HeadTrackerController createVR180HeadTrackerController() {
        VR180HeadTrackerController controller = new VR180HeadTrackerController(mActivity, new VR180HeadTrackerController.ActivityOrientationChange() {
            @Override
            public void onOrientationChange(int orientation) {
                if (mOnNotifyOrientationNeedChangedListener != null) {
                    mOnNotifyOrientationNeedChangedListener.notifyOrientationNeedChange(orientation);
                }
            }
        });
        controller.setHolders(mRenderer.getRenderModel());
        return controller;
    }

    protected void applyVR180HeadTrackerController() {
        if (mVR180HeadTrackerController != null) {
            mRenderer.getControllerManager().addController(VR180HeadTrackerController.class.getSimpleName(), mVR180HeadTrackerController);
        }
    }

    public interface IOnNotifyOrientationNeedChangedListener {
        void notifyOrientationNeedChange(int orientation);
    }

    public void setOnNotifyOrientationNeedChangedListener(IOnNotifyOrientationNeedChangedListener listener) {
        mOnNotifyOrientationNeedChangedListener = listener;
    }
    //endregion

    //region Listener
    protected void applyPlayerDelegate() {
        // The delegate belongs to the renderer's texture holder. The listeners attached here are
        // detached again in destroyResources before the delegate is destroyed.
        mPlayerDelegate = mRenderer.getTextureHolder().getPlayerDelegate();
        mPlayerDelegate.setOnPreparedListener(createOnPreparedListener());
        mPlayerDelegate.setOnStateChangedListener(createOnStateChangedListener());
    }

    /**
     * Sets the texture holder's force-update flag, then either starts playback or marks the player
     * as user-paused so onResume will not start it; looping is applied after that choice.
     */
    protected ISurfacePlayer.OnPreparedListener createOnPreparedListener() {
        return new ISurfacePlayer.OnPreparedListener() {
            @Override
            public void onPrepared(ISurfacePlayer player) {
                mRenderer.getTextureHolder().setForceUpdateTexture(true);
                if (autoPlayAfterPrepared()) {
                    player.start();
                } else {
                    mIsUserPaused = true;
                }
                player.setLooping(isLooping());
            }
        };
    }

    /**
     * Forwards each player state change to mPlayerViewListener; every callback is dropped while no
     * listener is set.
     */
    protected ISurfacePlayer.OnStateChangedListener createOnStateChangedListener() {
        return new ISurfacePlayer.OnStateChangedListener() {
            @Override
            public void onPlaying() {
                if (mPlayerViewListener != null) {
                    mPlayerViewListener.onVideoPlaying();
                }
            }

            @Override
            public void onPaused() {
                if (mPlayerViewListener != null) {
                    mPlayerViewListener.onVideoPaused();
                }
            }

            @Override
            public void onStopped() {
                if (mPlayerViewListener != null) {
                    mPlayerViewListener.onVideoStopped();
                }
            }

            @Override
            public void onPositionChanged(long positionMs, long durationMs) {
                if (mPlayerViewListener != null) {
                    mPlayerViewListener.onVideoProgressChanged(positionMs, durationMs);
                }
            }
        };
    }

    protected void applyLoadSourceListener() {
        mRenderer.getSourceManager().setOnLoadSourceListener(createOnLoadSourceListener());
    }

    /**
     * On success, clears the loading flag, runs the subclass hook, then reapplies the saved camera
     * pose and seek position if any were given. On error, only the flag is cleared and the
     * listener is told.
     */
    protected OnLoadSourceListener createOnLoadSourceListener() {
        return new OnLoadSourceListener() {

            @Override
            public void loadSourceFinish(ISource source) {
                sLogger.d("loadSourceFinish");
                setLoadingSource(false);
                onLoadSourceFinish();
                if (mRestoreStateParams != null) {
                    applyRestoreStateParams();
                }
            }

            @Override
            public void loadSourceError(SourceException exception) {
                sLogger.e("loadSourceError");
                setLoadingSource(false);
                if (mPlayerViewListener != null) {
                    mPlayerViewListener.onSourceLoadError();
                }
            }
        };
    }

    /**
     * For panorama playback, resets the holder orientation to an identity quaternion before
     * setting the rotation, then clamps fov and distance to the strategy's limits for index 0; a
     * saved fov of 120 with a max of 100 gives 100. The seek runs in both modes.
     */
    protected void applyRestoreStateParams() {
        if (mPlayAsPanorama) {
            LocalParameters params = convertParams(mRestoreStateParams);
            mGestureController.getHolder(0).setOrientation(new Quaternion());
            mGestureController.getHolder(0).setRotation(params.matrix);

            mRenderModel.getCamera().setFieldOfView(Math.min(params.fov,
                    mRenderer.getRenderEffectStrategy().getMaxFov(0)));
            mRenderModel.getCamera().setZ(Math.min(params.distance,
                    mRenderer.getRenderEffectStrategy().getMaxCameraDistance(0)));
        }
        seekTo(mRestoreStateParams.mSeekPosition);
    }

    /**
     * Returns null for null input. Converts local parameters to online form and back, copying only
     * distance, fov and the three euler angles, so the returned matrix is rebuilt from those
     * angles alone.
     */
    private LocalParameters convertParams(RestoreStateParams restoreStateParams) {
        if (restoreStateParams == null) {
            return null;
        }

        LocalParameters localParameters = new LocalParameters();
        localParameters.distance = restoreStateParams.mDistance;
        localParameters.fov = restoreStateParams.mFov;
        localParameters.matrix = restoreStateParams.mExtraMatrix;

        OnlineParameters onlineParameters = new OnlineParameters();
        CoverParametersConverter.convertTo(localParameters, onlineParameters);

        OnlineParameters onlineParameters2 = new OnlineParameters();
        onlineParameters2.distance = onlineParameters.distance;
        onlineParameters2.fov = onlineParameters.fov;
        // Copies the three angles into a new array instead of sharing the converter's array.
        onlineParameters2.euler = new double[]{onlineParameters.euler[0], onlineParameters.euler[1], onlineParameters.euler[2]};

        LocalParameters localParameters2 = new LocalParameters();
        CoverParametersConverter.convertFrom(onlineParameters2, localParameters2);

        return localParameters2;
    }

    /**
     * onRenderBefore goes to the subclass hook, while the after-render and surface-size events go
     * to mPlayerViewListener.
     */
    protected void applyOnRenderListener() {
        mRenderer.setOnRenderListener(new Insta360PanoRenderer.OnRenderListener() {
            @Override
            public void onRenderBefore() {
                BasePlayerView.this.onRenderBefore();
            }

            @Override
            public void onRenderAfter() {
                if (mPlayerViewListener != null) {
                    mPlayerViewListener.onRenderAfter();
                }
            }

            @Override
            public void onRenderSurfaceSizeChanged(int width, int height) {
                if (mPlayerViewListener != null) {
                    mPlayerViewListener.onRenderSurfaceSizeChanged(width, height);
                }
            }
        });
    }
    //endregion

    //region Renderer相关
    protected IRenderEffectStrategy getRenderInitEffectStrategy() {
        // Initial strategy passed to the renderer; a later setRenderEffectStrategy call replaces
        // it.
        return new FishEyeStrategy();
    }

    protected IPlayerFactory getPlayerFactory() {
        return new IPlayerFactory.DefaultPlayerFactory(IPlayerFactory.DefaultPlayerFactory.TYPE_ARPLAYER);
    }

    /**
     * Chooses the model. For panorama with needSpherical and a source offset, an exact camera-type
     * match with isVR180 gives a VR180 single-sphere model on lens index 1, a match without it
     * gives a VR180 stitch model, and any other camera gives SphericalStitchModel. Without an
     * offset it is SphericalModel. Rolling-shutter variants add the arguments 25 and 50.
     */
    protected RenderModel getRenderModel(String surfaceId) {
        ISource source = getSource(mWork, mUrl);
        if (mPlayAsPanorama) {
            if (needSpherical()) {
                if (source != null && source.hasOffset()) {
                    // TextUtils.equals returns false for a null camera type instead of throwing.
                    if (null != mWork && TextUtils.equals(mWork.getCameraType(), "Insta360 EVO")) {
                        if (mWork.isVR180()) {
                            if (isUseRollingShutterRenderModel()) {
                                VR180SingleSphericalStitchModel model = new VR180SingleSphericalStitchModel(surfaceId, useWaterProofShader(), 25, 50);
                                model.setEnableLenIndex(1);
                                return model;
                            }
                            VR180SingleSphericalStitchModel model = new VR180SingleSphericalStitchModel(surfaceId, useWaterProofShader());
                            model.setEnableLenIndex(1);
                            return model;
                        } else {
                            if (isUseRollingShutterRenderModel()) {
                                return new VR180SphericalStitchModel(surfaceId, useWaterProofShader(), 25, 50, false);
                            }
                            return new VR180SphericalStitchModel(surfaceId, useWaterProofShader(), false);
                        }
                    }
                    if (isUseRollingShutterRenderModel()) {
                        return new SphericalStitchModel(surfaceId, useWaterProofShader(), 25, 50);
                    }
                    return new SphericalStitchModel(surfaceId, useWaterProofShader());
                } else {
                    return new SphericalModel(surfaceId);
                }
            } else {
                // Flat branch: a VR180 work of the matched camera type gets the dual-lens model,
                // other non-image sources get the shader stitch model, images get
                // PlanarStitchModel, and sources without an offset get a plane that adapts to the
                // surface.
                if (source != null && source.hasOffset()) {
                    if (null != mWork && TextUtils.equals(mWork.getCameraType(), "Insta360 EVO") && mWork.isVR180()) {
                        return new VR180_3DDualLenModel(surfaceId, useWaterProofShader(), 25, 50);
                    } else {
                        if (source.getType() != SOURCE_TYPE.IMAGE) {
                            if (isUseRollingShutterRenderModel()) {
                                return new ShaderPlanarStitchModel(surfaceId, useWaterProofShader(), 25, 50);
                            }
                            return new ShaderPlanarStitchModel(surfaceId, useWaterProofShader());
                        }
                        return new PlanarStitchModel(surfaceId, useWaterProofShader());
                    }
                } else {
                    PlanarModel model = new PlanarModel(surfaceId);
                    model.setAdaptiveSizeToSurface(true);
                    return model;
                }
            }
        } else {
            // The 1f factor forces float division: a 1920x1080 source gives 1.777…, while integer
            // division would give 1. A 3840x1920 source gives a 4 x 2 plane.
            float ratio = 1f * source.getWidth() / source.getHeight();
            PlanarModel model = new PlanarModel(surfaceId, 4f, 4f / ratio);
            model.setAdaptiveSizeToSurface(true);
            model.setCameraAutoAdaptive(true);
            return model;
        }
    }

    /**
     * False when no work is set; the result is logged on every call, and getRenderModel may call
     * it more than once per model.
     */
    protected boolean useWaterProofShader() {
        boolean isWaterProofOn = mWork != null && mWork.isWaterProofOn();
        sLogger.d(getClass().getSimpleName() + " useWaterProofShader: " + isWaterProofOn);
        return isWaterProofOn;
    }

    protected BaseScreen getRenderScreen(String surfaceId) {
        return new SingleScreen();
    }

    protected float getRenderFrameRate() {
        return 60f;
    }

    protected int getPanoramaViewBackgroundColor() {
        return Color.parseColor("#000000");
    }

    protected int getRenderBackgroundColor() {
        return 0;
    }
    //endregion

    protected ISource getSource(IWork work, String url) {
        // Creates a new source object on every call, from the work's first play URL or from the
        // given URL, so getRenderModel and playSourceInner each inspect their own instance.
        if (work != null) {
            return SourceFactory.create(work.getUrlsForPlay()[0]);
        } else {
            return SourceFactory.create(url);
        }
    }

    //region play
    public void playSource(String url) {
        // The single-argument form plays as a panorama with no restore parameters.
        playSource(url, true);
    }

    public void playSource(String url, boolean playAsPanorama) {
        playSource(url, playAsPanorama, null);
    }

    public void playSource(String url, boolean playAsPanorama, RestoreStateParams params) {
        // The same string serves as the play URL and the path parsed for extra data.
        playSourceInner(null, url, url, playAsPanorama, params);
    }

    @Override
    public void playWork(IWork work) {
        playWork(work, null);
    }

    @Override
    public void playWork(IWork work, RestoreStateParams params) {
        playWork(work, params, null);
    }

    protected void playWork(IWork work, RestoreStateParams params, HashMap<String, Object> moreParams) {
        // Playback is flat only when the work reports isUnPanorama; the url argument is null, so
        // getSource uses the work's play URLs.
        playSourceInner(work, null, work.getUrlForParse(), !work.isUnPanorama(), params, moreParams);
    }

    private void playSourceInner(IWork work, String url, String urlForParse, boolean playAsPanorama, RestoreStateParams params) {
        playSourceInner(work, url, urlForParse, playAsPanorama, params, new HashMap<>());
    }

    /**
     * Runs on the caller's thread. It rejects requests while a source loads, builds the source
     * only to check it is non-null, then destroys the current resources and clears the saved
     * parameters before handing off to LoadExtraDataThread.
     */
    private void playSourceInner(IWork work, String url, String urlForParse, boolean playAsPanorama, RestoreStateParams params, HashMap<String, Object> moreParams) {
        if (isLoadingSource()) {
            sLogger.e("can't play source inner because a source is current loading!");
            return;
        }

        ISource source = getSource(work, url);

        if (source == null) {
            sLogger.e("can't play source inner because source is null!");
            return;
        }

        // Clears mWork and mUrl as well; play saves the new ones once the extra data is loaded.
        destroyResources(true);

        new LoadExtraDataThread(source, work, url, urlForParse, playAsPanorama, params, moreParams, this).start();
    }

    /**
     * Runs on the main thread after the extra data has loaded. The destroyed check drops the
     * request if onDestroy ran while the thread worked.
     */
    protected void play(ISource source, IWork work, String url, String urlForParse, boolean playAsPanorama, RestoreStateParams params, HashMap<String, Object> moreParams) {
        if (mIsDestroyed) {
            resetTempDataForDestroyed();
            return;
        }

        // Parameters must be saved before createResources because createRenderer builds its model
        // from mWork, mUrl and mPlayAsPanorama.
        saveParams(work, url, urlForParse, playAsPanorama, params, moreParams);
        if (!mIsResourcesAvailable) {
            createResources();
        }
        // Resources are normally absent here because playSourceInner destroyed them; the
        // anti-shake data is then prepared off the main thread before startSource.
        new LoadMoreFileInfoThread(source, this).start();
    }

    /**
     * Resets the offset and user-pause flag for the new source; mRestoreStateParams is consumed
     * later by the load-finished listener.
     */
    protected void saveParams(IWork work, String url, String urlForParse, boolean playAsPanorama, RestoreStateParams params, HashMap<String, Object> moreParams) {
        mWork = work;
        mUrl = url;
        mUrlForParse = urlForParse;
        mOffset = null;
        mPlayAsPanorama = playAsPanorama;
        mRestoreStateParams = params;
        mIsUserPaused = false;
    }

    protected void onLoadMoreFileInfo() {
        // Runs on LoadMoreFileInfoThread. After destroyParams has cleared mAntiShakeMode the
        // work's default applies; for a plain URL getVideoAntiShaker returns null, so
        // resetSettings later applies nothing.
        mVideoAntiShakerTemp = getVideoAntiShaker(mAntiShakeMode == null ? getAntiShakeModeDefault() : mAntiShakeMode);
    }

    /**
     * Runs on the main thread. It raises the loading flag before starting, and the load listener
     * lowers it; if resources are missing, the flag is never raised.
     */
    protected void startSource(ISource source) {
        if (mIsDestroyed) {
            resetTempDataForDestroyed();
            return;
        }

        if (!mIsResourcesAvailable) {
            sLogger.e("start source but resources is not available");
            return;
        }

        setLoadingSource(true);

        startSourceInner(source);
    }

    protected void startSourceInner(ISource source) {
        // A candidate model is built from the current parameters. If its type matches the
        // renderer's current model, the existing model is kept and the candidate is discarded.
        RenderModel newRenderModel = getRenderModel(mRenderer.getId());
        if (mRenderer.getRenderModel().typeEquals(newRenderModel)) {
            mRenderModel = mRenderer.getRenderModel();
            mRenderer.getSourceManager().start(source);
            resetSettings();
            afterRenderModelReplaced();
        } else {
            // On a type change, controllers are re-pointed first, and the renderer swaps the model
            // asynchronously; its callback is posted to the main thread so settings are applied
            // only once the new model is live.
            mRenderModel = newRenderModel;
            resetControllersToNewRenderModel(newRenderModel);
            applySecondaryRenderModel();
            mRenderer.setRenderModelAndStartSource(newRenderModel, source, new ACallback() {
                @Override
                public void callback() {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            resetSettings();
                            afterRenderModelReplaced();
                        }
                    });
                }
            });
        }
    }

    /**
     * Releases anti-shake data prepared for a play that will never start.
     */
    protected void resetTempDataForDestroyed() {
        mVideoAntiShakerTemp = null;
    }

    /**
     * Gesture holders and camera always follow the new model; head trackers keep their old holders
     * when the new model is not spherical.
     */
    protected void resetControllersToNewRenderModel(RenderModel newRenderModel) {
        mGestureController.setHolders(newRenderModel.getLayerAt(0));
        mGestureController.setEnabled(mPlayAsPanorama && isGestureControllerEnabled());
        if (isGestureControllerNeedCamera()) {
            mGestureController.setCamera(newRenderModel.getCamera());
        } else {
            mGestureController.setCamera(null);
        }

        if (useNewHeadTrackerController()) {
            if (newRenderModel instanceof SphericalRenderModel) {
                mVR180HeadTrackerController.setHolders(newRenderModel);
            }
        } else {
            if (newRenderModel instanceof SphericalRenderModel) {
                mHeadTrackerController.setHolders(newRenderModel);
            }
        }
    }

    /**
     * Work-derived plugins (gyro, logo, filters, beauty, pending anti-shaker) return to the work's
     * defaults, while watermark, head-tracker, VR and strategy keep their current field values;
     * the direction view returns to its defaults.
     */
    protected void resetSettings() {
        // 恢复插件状态
        setGyroAutoEnabled(isGyroAutoEnabledDefault());
        setGyroManualMatrix(getGyroManualMatrixDefault());
        setLogoEnabled(isLogoEnabledDefault());
        setLutFilter(getLutFilterDefault());
        setRemovePurpleEnabled(isRemovePurpleEnabledDefault());
        setStyleFilter(getStyleFilterDefault());
        setBeautyFilterLevel(getBeautyFilterLevelDefault());
        // Consumes the pending shaker; setVideoAntiShaker clears mVideoAntiShakerTemp when it
        // matches.
        setVideoAntiShaker(mVideoAntiShakerTemp);
        // 恢复UI显示
        setWatermarkEnabled(mIsWatermarkEnabled);
        setHeadTrackerEnabled(mIsHeadTrackerEnabled);
        setVREnabled(mIsVREnabled);
        // needInit false reapplies the strategy without the initialisation that the needInit flag
        // requests.
        setRenderEffectStrategy(mRenderEffectStrategy, false);
        // 恢复方向UI
        setDirectionViewMode(getDirectionViewModeDefault());
        setDirectionViewEnabled(isDirectionViewEnabledDefault());
    }
    //endregion

    //region state
    protected void setLoadingExtraData(boolean isLoadingExtraData) {
        // Called from LoadExtraDataThread, so onLoadExtraDataStatusChanged runs on that background
        // thread.
        mIsLoadingExtraData = isLoadingExtraData;
        if (mPlayerViewListener != null) {
            mPlayerViewListener.onLoadExtraDataStatusChanged();
        }
    }

    @Override
    public boolean isLoadingExtraData() {
        return mIsLoadingExtraData;
    }

    /**
     * Called on the main thread by startSource and the load listener, and by destroyResources when
     * a load was in flight.
     */
    protected void setLoadingSource(boolean isLoadingSource) {
        sLogger.d("setLoadingSource " + isLoadingSource);
        mIsLoadingSource = isLoadingSource;
        if (mPlayerViewListener != null) {
            mPlayerViewListener.onSourceLoadStatusChanged();
        }
    }

    @Override
    public boolean isLoadingSource() {
        return mIsLoadingSource;
    }
    //endregion

    //region 播放控制
    @Override
    public void seekTo(int milliSecond) {
        // Every playback control below is a no-op while no delegate exists, for example before the
        // first play or after destroy.
        if (mPlayerDelegate != null) {
            mPlayerDelegate.seekTo(milliSecond);
        }
    }

    @Override
    public void pause(boolean userPause) {
        // The flag changes only when a video is actually playing; pausing an already paused player
        // keeps the earlier reason.
        if (mPlayerDelegate != null && mPlayerDelegate.isPlaying()) {
            mIsUserPaused = userPause;
            mPlayerDelegate.pause();
        }
    }

    @Override
    public void resume() {
        // Resuming always clears the user-pause flag, so a later onResume may restart playback.
        if (mPlayerDelegate != null && !mPlayerDelegate.isPlaying()) {
            mIsUserPaused = false;
            mPlayerDelegate.resume();
        }
    }

    public void stop() {
        if (mPlayerDelegate != null) {
            mPlayerDelegate.stop();
        }
    }

    @Override
    public boolean isPlaying() {
        return mPlayerDelegate != null && mPlayerDelegate.isPlaying();
    }

    public boolean isPlayCompleteState() {
        return mPlayerDelegate != null && mPlayerDelegate.isCompleteState();
    }

    public void resetPlayer() {
        // Destroys and reinitialises the same player object in place; the delegate and its
        // listeners are kept.
        if (mPlayerDelegate == null || mPlayerDelegate.getPlayer() == null) {
            return;
        }
        mPlayerDelegate.getPlayer().destroy();
        mPlayerDelegate.getPlayer().initPlayer();
    }

    //endregion

    //region get
    @Override
    public long getVideoCurrentPosition() {
        if (mPlayerDelegate != null) {
            return mPlayerDelegate.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public long getVideoTotalDuration() {
        if (mPlayerDelegate != null) {
            return mPlayerDelegate.getDuration();
        }
        return 0;
    }

    public IWork getWork() {
        return mWork;
    }

    public String getUrl() {
        return mUrl;
    }

    @Override
    public boolean isSourceNull() {
        // True when there is no renderer as well as when the renderer has no current source.
        return mRenderer == null || mRenderer.getSourceManager().getCurrentSource() == null;
    }
    //endregion get

    /**
     * 直接调用播放器接口，需要根据实际使用情况选择是否修改
     */
    @Override
    public void setVolume(float volume) {
        if (mPlayerDelegate != null) {
            mPlayerDelegate.setVolume(volume);
        }
    }

    @Override
    public float getVolume() {
        if (mPlayerDelegate != null) {
            return mPlayerDelegate.getVolume();
        }
        return 0;
    }

    /**
     * Ignored without a renderer or current source. Otherwise the offset is pushed into the
     * source, the model is marked dirty, and the string is kept so getOffset returns it.
     */
    public void setOffset(String offset) {
        if (mRenderer == null) return;
        ISource source = mRenderer.getSourceManager().getCurrentSource();
        if (source == null) return;
        mOffset = offset;
        source.updateOffset(offset);
        mRenderer.getSourceManager().setModelDirty();
    }

    @Nullable
    public String getOffset() {
        // Lookup order: an offset set here, then the current source's offset, then an empty string
        // when neither is available.
        if (!TextUtils.isEmpty(mOffset)) {
            return mOffset;
        }
        if (mRenderer != null && mRenderer.getSourceManager() != null && mRenderer.getSourceManager().getCurrentSource() != null)
            return mRenderer.getSourceManager().getCurrentSource().getOffset();
        return "";
    }

    /**
     * @return Fov
     */
    @Override
    public double getFov() {
        // Returns 0 and logs when there is no renderer or model, so callers cannot tell this apart
        // from a real zero value.
        if (mRenderer == null || mRenderer.getRenderModel() == null) {
            sLogger.e("getFov null pointer");
            return 0d;
        } else return mRenderer.getRenderModel().getCamera().getFieldOfView();
    }

    /**
     * @return camera距离投影面的距离
     */
    @Override
    public double getDistance() {
        if (mRenderer == null || mRenderer.getRenderModel() == null) {
            sLogger.e("getDistance null pointer");
            return 0d;
        } else return mRenderer.getRenderModel().getCamera().getZ();
    }

    /**
     * @return GestureController 手势控制器
     */
    @Override
    public GestureController getGestureController() {
        return mGestureController;
    }

    /**
     * 设置是否拦截事件
     *
     * @param isIntercept 是否拦截
     */
    @Override
    public void setInterceptTouchEvent(boolean isIntercept) {
        // Requires mPanoramaView, which exists only between createResources and destroyResources.
        mPanoramaView.setInterceptTouchEvent(isIntercept);
    }

    /**
     * 设置圆角
     */
    public void setCornerRadius(int radiusDp) {
        FrameworksSystemUtils.cropViewByCornerRadius(this, radiusDp);
    }

    /**
     * 设置播放宽高比
     */
    @Override
    public void setDisplaySize(int[] ratio) {
        // Passing null restores full-size layout; sizes are recomputed at once from the current
        // dimensions.
        mRatio = ratio;
        calculateViewsSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Child sizes depend on this view's width and height, so they are recomputed first and
        // then measured again with exact specs for the new size.
        calculateViewsSize();
        // 按新尺寸重新测量
        measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
    }

    /**
     * Returns a new object copying the panorama view's width, height and gravity, or full-size
     * centered values when the view or its params are missing.
     */
    protected LayoutParams getPanoramaViewLayoutParams() {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        if (mPanoramaView != null) {
            LayoutParams framesParams = (LayoutParams) mPanoramaView.getLayoutParams();
            if (framesParams != null) {
                layoutParams.width = framesParams.width;
                layoutParams.height = framesParams.height;
                layoutParams.gravity = framesParams.gravity;
            }
        }
        return layoutParams;
    }

    @Override
    public void destroyResources() {
        // Keeps the play parameters, so onResume sees mIsResourcesAvailable false and replays the
        // same work or URL.
        destroyResources(false);
    }

    /**
     * 销毁渲染上下文、播放器等资源
     *
     * @param release 是否同时清除播放参数
     */
    public void destroyResources(boolean release) {
        // Rendering stops first, and player listeners are detached before the delegate is
        // destroyed, so teardown state changes are not forwarded to mPlayerViewListener.
        sLogger.d("destroyResources start");

        if (mRenderer != null) {
            mRenderer.stopRendering();
        }

        if (mPlayerDelegate != null) {
            mPlayerDelegate.setOnPreparedListener(null);
            mPlayerDelegate.setOnStateChangedListener(null);
            mPlayerDelegate.destroy();
            mPlayerDelegate = null;
        } else {
            sLogger.e("destroyResources error : mPlayerDelegate is null, don't need release");
        }

        if (mRenderer != null) {
            mRenderer.getSourceManager().setOnLoadSourceListener(null);
            // Lowers the loading flag so the listener is notified and a later play request is not
            // refused.
            if (mIsLoadingSource) {
                setLoadingSource(false);
            }
            mRenderer.setOnRenderListener(null);
            mRenderer.onDestroy();
            mRenderer = null;
        }

        removeView(mPanoramaView);
        mPanoramaView = null;
        if (mGestureController != null) {
            mGestureController.setOnGestureChangeListener(null);
            mGestureController.destroy();
            mGestureController = null;
        }
        if (mHeadTrackerController != null) {
            mHeadTrackerController.destroy();
            mHeadTrackerController = null;
        }
        if (mVR180HeadTrackerController != null) {
            mVR180HeadTrackerController.destroy();
            mVR180HeadTrackerController = null;
        }
        mRenderModel = null;

        mIsDirectionShowing = false;
        // Cancels any pending hide so the runnable does not fire after the direction view is
        // removed.
        mMainHandler.removeCallbacks(mHideDirectionRunnable);
        removeAllViews();

        // Makes onResume rebuild through replayWork, and makes startSource refuse, until
        // createResources runs again.
        mIsResourcesAvailable = false;

        if (release)
            destroyParams();
        sLogger.d("destroyResources end");
    }

    /**
     * mPlayAsPanorama becomes false here; the next play sets it again through saveParams.
     */
    protected void destroyParams() {
        sLogger.d("destroyParams");
        mUrl = null;
        mWork = null;
        mUrlForParse = null;
        mPlayAsPanorama = false;
        mRestoreStateParams = null;
        mIsUserPaused = false;
        // Clearing the mode makes the next play start from the work's default anti-shake mode.
        mAntiShakeMode = null;
    }

    //region plugin
    //region gyro
    public boolean isGyroAutoEnabledDefault() {
        // Only photos supply an auto-gyro default; videos and plain URLs default to off.
        if (mWork != null && mWork.isPhoto()) {
            return mWork.isGyroAutoEnabled();
        } else {
            return false;
        }
    }

    public Matrix4 getGyroAutoMatrixDefault() {
        if (mWork != null && mWork.isPhoto()) {
            return mWork.getGyroAutoMatrix();
        } else {
            return new Matrix4();
        }
    }

    /**
     * Ignored for plain URLs and video works. Enabling applies the work's auto matrix, and
     * disabling applies an identity Matrix4.
     */
    public void setGyroAutoEnabled(boolean enabled) {
        if (mWork != null && !mWork.isVideo()) {
            mIsGyroAutoEnabled = enabled;
            if (enabled) {
                ApplyAttributeUtils.setGyroAutoMatrix(
                        mRenderModel,
                        getGyroAutoMatrixDefault()
                );
            } else {
                ApplyAttributeUtils.setGyroAutoMatrix(
                        mRenderModel,
                        new Matrix4()
                );
            }
        }
    }

    public boolean isGyroAutoEnabled() {
        return mIsGyroAutoEnabled;
    }

    /**
     * The work's euler matrix, or an identity matrix when only a URL is played.
     */
    public Matrix4 getGyroManualMatrixDefault() {
        if (mWork != null) {
            return mWork.getEulerMatrix();
        } else {
            return new Matrix4();
        }
    }

    /**
     * Stored even before resources exist; resetSettings reapplies the work default after each
     * model change.
     */
    public void setGyroManualMatrix(Matrix4 matrix) {
        mGyroManualMatrix = matrix;
        ApplyAttributeUtils.setGyroManualMatrix(matrix, mRenderModel);
    }

    public Matrix4 getGyroManualMatrix4() {
        return mGyroManualMatrix;
    }
    //endregion

    //region logo
    public boolean isLogoEnabledDefault() {
        if (mWork != null) {
            return mWork.isLogoEnabled();
        } else {
            return false;
        }
    }

    public Logo getLogoDefault() {
        return LogoManager.getInstance().getCurrentLogo();
    }

    /**
     * The flag is stored first; enabling applies the current logo with the spherical choice and a
     * source type derived from mUrlForParse, and disabling removes a logo only if one is present.
     */
    public void setLogoEnabled(boolean isLogoEnabled) {
        mIsLogoEnabled = isLogoEnabled;

        if (isLogoEnabled) {
            ApplyAttributeUtils.setLogo(getLogoDefault(),
                    FrameworksApplication.getInstance(),
                    needSpherical(),
                    mRenderer,
                    mRenderModel,
                    ApplyAttributeUtils.getSourceType(mUrlForParse)
            );
        } else {
            if (ApplyAttributeUtils.hasLogo(mRenderModel)) {
                ApplyAttributeUtils.removeLogo(mRenderModel);
            }
        }
    }

    public boolean isLogoEnabled() {
        return mIsLogoEnabled;
    }
    //endregion

    //region lutFilter
    public LutFilter getLutFilterDefault() {
        if (mWork != null) {
            return mWork.getLutFilter();
        } else {
            return LutFilterOriginal.getInstance();
        }
    }

    /**
     * Without a renderer the call is ignored and the field keeps its old value; the style, beauty,
     * purple-removal and watermark setters below follow the same rule.
     */
    public void setLutFilter(LutFilter filter) {
        if (mRenderer == null) return;

        mLutFilter = filter;

        ApplyAttributeUtils.setLutFilter(mLutFilter, mRenderer);
    }

    public LutFilter getLutFilter() {
        return mLutFilter;
    }
    //endregion

    //region styleFilter
    public StyleFilter getStyleFilterDefault() {
        if (mWork != null) {
            return mWork.getStyleFilter();
        } else {
            return StyleFilterOriginal.getInstance();
        }
    }

    public void setStyleFilter(StyleFilter filter) {
        if (mRenderer == null) return;

        mStyleFilter = filter;

        ApplyAttributeUtils.setStyleFilter(mStyleFilter, mRenderer);
    }

    public StyleFilter getStyleFilter() {
        return mStyleFilter;
    }
    //endregion

    //region BeautyFilter
    public int getBeautyFilterLevelDefault() {
        if (mWork != null) {
            return mWork.getBeautyFilterLevel();
        } else {
            return 0;
        }
    }

    public void setBeautyFilterLevel(int beautyFilterLevel) {
        if (mRenderer == null) return;

        mBeautyFilterLevel = beautyFilterLevel;

        ApplyAttributeUtils.setBeautyFilterLevel(beautyFilterLevel, mRenderer);
    }

    public int getBeautyFilterLevel() {
        return mBeautyFilterLevel;
    }
    //endregion

    //region VideoAntiShaker
    public static class VideoAntiShaker {

        /**
         * Pairs the work-level mode that was requested with the controller built for it; the
         * controller is null when that mode maps to no rolling-shutter mode, such as NONE.
         */
        public IWork.AntiShakeMode mAntiShakeMode;
        public VideoAntiShakeController mVideoAntiShakeController;

        public VideoAntiShaker(IWork.AntiShakeMode antiShakeMode, VideoAntiShakeController videoAntiShakeController) {
            mAntiShakeMode = antiShakeMode;
            mVideoAntiShakeController = videoAntiShakeController;
        }
    }

    /**
     * Runs on LoadMoreFileInfoThread, so each field is read once into a local and every check and
     * use sees the same value. It returns null when there is no work or no delegate, and otherwise
     * always returns a wrapper.
     */
    public VideoAntiShaker getVideoAntiShaker(IWork.AntiShakeMode antiShakeMode) {
        final IWork work = mWork;
        final PlayerDelegate playerDelegate = mPlayerDelegate;
        final IPlayerViewListener playerViewListener = mPlayerViewListener;

        if (work == null) {
            sLogger.e("getVideoAntiShaker, but work is null");
            return null;
        }

        if (playerDelegate == null) {
            sLogger.e("getVideoAntiShaker, but playerDelegate is null");
            return null;
        }

        AntiShakeMode mode = getVideoAntiShakeMode(antiShakeMode);
        VideoAntiShakeController controller = null;
        if (mode != null) {
            // Segment input is passed as 1, full input as 0.
            boolean isSegment = work.inputGyroBySegment();
            sLogger.d("create video anti shaker by " + (isSegment ? "segment" : "full"));
            // Gyro timestamp and rolling-shutter time are passed only when the work asks for
            // customised values; otherwise they are 0.
            boolean useCustomizedRollingShutterParams = work.useCustomizedRollingShutterParams();
            // For time-lapse works an eighth of work.getTimeLapseInterval() is passed, for example
            // 400 gives 50; other works pass 0.0.
            boolean isTimeLapse = work.isTimeLapse();
            controller = new VideoAntiShakeController(
                    work.getUrlForParse(),
                    playerDelegate.getPlayer(),
                    mode,
                    isSegment ? 1 : 0,
                    useCustomizedRollingShutterParams ? (int) work.getGyroTimestamp() : 0,
                    useCustomizedRollingShutterParams ? (float) work.getRollingShutterTime() : 0.0f,
                    getSegmentInputProgressCallback(work, playerViewListener),
                    isTimeLapse ? work.getTimeLapseInterval() / 8 : 0.0
            );
        }
        return new VideoAntiShaker(antiShakeMode, controller);
    }

    /**
     * Turns per-segment progress into a 0–1 fraction. Segment-input works report segment 0 alone,
     * while full input splits into halves: progress 30 of 60 in segment 1 gives 30*0.5/60 + 0.5 =
     * 0.75. Bullet-time works report nothing.
     */
    private VideoAntiShakeController.ISegmentInputProgressCallback getSegmentInputProgressCallback(IWork work, IPlayerViewListener playerViewListener) {
        return new VideoAntiShakeController.ISegmentInputProgressCallback() {
            @Override
            public void onProgressChanged(int progress, int total, int segment) {
                // Guards against division by zero in the fractions below.
                if (total == 0) {
                    sLogger.e("segment read gyro data, but total is 0!");
                    return;
                }

                if (playerViewListener == null || work == null) return;

                if (work.isBulletTime()) return;

                if (work.inputGyroBySegment()) {
                    if (segment == 0) {
                        playerViewListener.onCalculateAntiShakeDataProgress(progress * 1.0f / total);
                    }
                } else {
                    if (segment == 0) {
                        playerViewListener.onCalculateAntiShakeDataProgress(progress * 0.5f / total);
                    }
                    if (segment == 1) {
                        playerViewListener.onCalculateAntiShakeDataProgress(progress * 0.5f / total + 0.5f);
                    }
                }
            }

            @Override
            public boolean onInterruptInput() {
                if (mIsDestroyed) {
                    sLogger.e("interrupt video anti shaker segment input for player is destroyed!");
                }
                return mIsDestroyed;
            }
        };
    }

    public void setVideoAntiShaker(VideoAntiShaker antiShaker) {
        // Requires a renderer, a non-photo work and a non-null shaker. Any mode other than NONE
        // enables rolling-shutter anti-shake with the shaker's controller.
        if (mRenderer == null || mWork == null || mWork.isPhoto() || antiShaker == null) return;

        mAntiShakeMode = antiShaker.mAntiShakeMode;

        ApplyAttributeUtils.setRollingShutterAntishakeEnabled(
                antiShaker.mAntiShakeMode != IWork.AntiShakeMode.NONE,
                mRenderer,
                mRenderModel,
                antiShaker.mVideoAntiShakeController);

        // Clears the pending shaker only when it is the one just applied, so a newer pending one
        // is kept.
        if (mVideoAntiShakerTemp == antiShaker) {
            mVideoAntiShakerTemp = null;
        }
    }

    public IWork.AntiShakeMode getAntiShakeMode() {
        return mAntiShakeMode;
    }

    public boolean isAntiShakeEnabled() {
        return mAntiShakeMode != IWork.AntiShakeMode.NONE;
    }

    /**
     * Maps work modes to controller modes; modes without a case, such as NONE, give null, so no
     * controller is built.
     */
    protected AntiShakeMode getVideoAntiShakeMode(IWork.AntiShakeMode antiShakeMode) {
        AntiShakeMode mode = null;
        switch (antiShakeMode) {
            case NORMAL:
                mode = AntiShakeMode.ROLLING_SHUTTER;
                break;
            case DIRECTIONAL:
                mode = AntiShakeMode.ROLLING_SHUTTER_DIRECTIONAL;
                break;
            case BULLET_TIME:
                mode = AntiShakeMode.ROLLING_SHUTTER_BULLET_TIME;
                break;
        }
        return mode;
    }

    protected IWork.AntiShakeMode getAntiShakeModeDefault() {
        // Only videos supply a default mode; photos and plain URLs default to NONE.
        if (mWork != null && mWork.isVideo()) {
            return mWork.getAntiShakeMode();
        } else {
            return IWork.AntiShakeMode.NONE;
        }
    }
    //endregion

    //region removePurpleBoundary
    public boolean isRemovePurpleEnabledDefault() {
        if (mWork != null) {
            return mWork.isRemovePurpleBoundary();
        } else {
            return false;
        }
    }

    public void setRemovePurpleEnabled(boolean isEnabled) {
        if (mRenderer == null) return;

        mIsRemovePurpleEnabled = isEnabled;

        ApplyAttributeUtils.setRemovePurpleEnabled(mIsRemovePurpleEnabled, mRenderer);
    }

    public boolean isRemovePurpleEnabled() {
        return mIsRemovePurpleEnabled;
    }
    //endregion

    //region  watermark
    @Override
    public void setWatermarkEnabled(boolean isOpen) {
        // Subclasses can move the watermark by overriding the two offset methods, which return 0
        // here.
        if (mRenderer == null) return;

        mIsWatermarkEnabled = isOpen;

        ApplyAttributeUtils.setWatermarkEnabled(
                isOpen,
                mRenderer,
                getWatermarkXOffset(),
                getWatermarkYOffSet()
        );
    }

    protected int getWatermarkXOffset() {
        return 0;
    }

    protected int getWatermarkYOffSet() {
        return 0;
    }

    public boolean isWatermarkEnabled() {
        return mIsWatermarkEnabled;
    }
    //endregion

    //region vr180HeadTracker
    public void setHeadTrackerEnabled(boolean isEnabled) {
        // The requested flag is always stored, but it takes effect only during panorama playback;
        // it goes to whichever head tracker this view created.
        mIsHeadTrackerEnabled = isEnabled;

        if (useNewHeadTrackerController()) {
            ApplyAttributeUtils.setVR180HeadTrackerEnabled(mPlayAsPanorama && mIsHeadTrackerEnabled, mGestureController, mVR180HeadTrackerController);
        } else {
            ApplyAttributeUtils.setHeadTrackerEnabled(mPlayAsPanorama && mIsHeadTrackerEnabled, mGestureController, mHeadTrackerController);
        }
    }

    public boolean isHeadTrackerEnabled() {
        return mIsHeadTrackerEnabled;
    }
    //endregion

    //region vrMode
    public void setVREnabled(boolean isEnabled) {
        // The stored flag also feeds resetSettings. The classic path additionally passes the
        // activity and its current requested orientation.
        mIsVREnabled = isEnabled;

        if (useNewHeadTrackerController()) {
            ApplyAttributeUtils.set180VRModeEnabled(
                    mPlayAsPanorama && isEnabled,
                    mIsHeadTrackerEnabled,
                    mRenderer,
                    mGestureController,
                    mVR180HeadTrackerController
            );
        } else {
            ApplyAttributeUtils.setVRModeEnabled(
                    mPlayAsPanorama && isEnabled,
                    mActivity,
                    mIsHeadTrackerEnabled,
                    mRenderer,
                    mGestureController,
                    mHeadTrackerController,
                    getSupportScreenOrientation()
            );
        }

    }

    public boolean isVREnabled() {
        return mIsVREnabled;
    }
    //endregion

    //region renderEffectStrategy
    @Override
    public void setRenderEffectStrategy(IRenderEffectStrategy renderEffectStrategy, boolean needInit) {
        // Null is ignored and the previous strategy is kept.
        if (renderEffectStrategy == null) return;
        mRenderEffectStrategy = renderEffectStrategy;
        ApplyAttributeUtils.setEffectStrategy(mRenderer, renderEffectStrategy, needInit);
    }

    @Override
    public IRenderEffectStrategy getRenderEffectStrategy() {
        return mRenderEffectStrategy;
    }
    //endregion

    //region directionView
    protected DirectionView mDirectionView;
    /**
     * Stored even when it is null, but it is applied to the view only for VR180 or VR360.
     */
    protected DirectionView.Mode mDirectionViewMode;
    protected boolean mIsDirectionViewEnabled;
    protected boolean mIsDirectionShowing;
    private IOnDirectionVisibilityChangedListener mDirectionVisibilityChangedListener;
    /**
     * Fires 100 ms after a scroll ends unless a new scroll cancels it; it hides only if the view
     * is still showing.
     */
    private Runnable mHideDirectionRunnable = new Runnable() {
        @Override
        public void run() {
            if (mIsDirectionShowing) {
                hideDirectionView();
            }
        }
    };

    /**
     * Does nothing before createResources because mDirectionView is null then.
     */
    protected void setDirectionViewMode(DirectionView.Mode mode) {
        if (mDirectionView == null) return;

        mDirectionViewMode = mode;

        if (mDirectionViewMode == null) return;

        switch (mDirectionViewMode) {
            case VR180:
                mDirectionView.setMode(DirectionView.Mode.VR180);
                break;
            case VR360:
                mDirectionView.setMode(DirectionView.Mode.VR360);
                break;
        }
    }

    public DirectionView.Mode getDirectionViewMode() {
        return mDirectionViewMode;
    }

    /**
     * VR180 works get VR180; all other cases, including plain URLs, get VR360.
     */
    protected DirectionView.Mode getDirectionViewModeDefault() {
        if (mWork != null) {
            if (mWork.isVR180()) {
                return DirectionView.Mode.VR180;
            } else if (mWork.isVR360()) {
                return DirectionView.Mode.VR360;
            }
        }
        return DirectionView.Mode.VR360;
    }

    /**
     * Like the mode setter, this is ignored until the direction view exists, so the default set in
     * initView stays in place.
     */
    public void setDirectionViewEnabled(boolean isEnabled) {
        if (mDirectionView == null) return;
        mIsDirectionViewEnabled = isEnabled;
    }

    public boolean isDirectionViewEnabled() {
        return mIsDirectionViewEnabled;
    }

    protected boolean isDirectionViewEnabledDefault() {
        return false;
    }

    /**
     * Notifies the visibility listener after the view becomes visible.
     */
    private void showDirectionView() {
        if (mDirectionView == null) {
            sLogger.e("can't show direction view for direction view is null");
            return;
        }
        mIsDirectionShowing = true;
        mDirectionView.setVisibility(VISIBLE);
        if (mDirectionVisibilityChangedListener != null) {
            mDirectionVisibilityChangedListener.onDirectionViewShow();
        }
    }

    private void hideDirectionView() {
        if (mDirectionView == null) {
            sLogger.e("can't hide direction view for direction view is null");
            return;
        }
        mIsDirectionShowing = false;
        mDirectionView.setVisibility(GONE);
        if (mDirectionVisibilityChangedListener != null) {
            mDirectionVisibilityChangedListener.onDirectionViewHide();
        }

    }

    private void setDirectionViewAngle(float angle) {
        if (mDirectionView == null) {
            sLogger.e("can't set direction view angle for direction view is null");
            return;
        }
        mDirectionView.setDirectionAngle(angle);
    }

    /**
     * Cancels a pending hide so a drag started within 100 ms of lifting the finger keeps the view
     * visible.
     */
    private void onDirectionScrollStart() {
        if (!mIsDirectionShowing) {
            showDirectionView();
        }
        mMainHandler.removeCallbacks(mHideDirectionRunnable);
    }

    /**
     * Hiding is delayed 100 ms after the finger lifts instead of happening at once.
     */
    private void onDirectionScrollEnd() {
        mMainHandler.postDelayed(mHideDirectionRunnable, 100);
    }

    private void onDirectionScrollChange() {
        setDirectionViewAngle(getDirectionRotateDegree());
    }

    /**
     * The compass angle is the negated second component of the model's rotate degrees, for example
     * 30 gives -30; unsupported models give 0.
     */
    private float getDirectionRotateDegree() {
        if (mRenderModel instanceof VR180SphericalStitchModel) {
            return (float) ((VR180SphericalStitchModel) mRenderModel).getRotateDegree()[1] * -1;
        } else if (mRenderModel instanceof VR180SingleSphericalStitchModel) {
            return (float) ((VR180SingleSphericalStitchModel) mRenderModel).getRotateDegree()[1] * -1;
        } else if (mRenderModel instanceof VR180DualSingleSphericalStitchModel) {
            return (float) ((VR180DualSingleSphericalStitchModel) mRenderModel).getRotateDegree()[1] * -1;
        } else {
            return 0;
        }
    }

    /**
     * Only the three VR180 stitch models drive the direction view; all gesture callbacks check
     * this before acting.
     */
    private boolean isSupportedDirection() {
        return mRenderModel instanceof VR180SphericalStitchModel
                || mRenderModel instanceof VR180SingleSphericalStitchModel
                || mRenderModel instanceof VR180DualSingleSphericalStitchModel;
    }
    //endregion

    //endregion

    /**
     * 注册IPlayerViewListener，侦听事件
     */
    @Override
    public void setPlayerViewListener(IPlayerViewListener listener) {
        mPlayerViewListener = listener;
    }

    public interface IOnDirectionVisibilityChangedListener {
        void onDirectionViewShow();

        void onDirectionViewHide();
    }

    /**
     * 注册IOnDirectionVisibilityChangedListener，侦听事件
     */
    public void setOnDirectionVisibilityChangedListener(IOnDirectionVisibilityChangedListener listener) {
        mDirectionVisibilityChangedListener = listener;
    }

    @Override
    public View asView() {
        return this;
    }

    public boolean isLooping() {
        return true;
    }

    protected void afterRenderModelReplaced() {

    }

    protected void applySecondaryRenderModel() {

    }

    protected boolean isGestureControllerEnabled() {
        return true;
    }

    protected boolean isGestureControllerNeedCamera() {return true;}

    /**
     * When false, the prepared player is not started and is marked user-paused.
     */
    protected boolean autoPlayAfterPrepared() {
        return true;
    }

    /**
     * Chooses between the VR180 head tracker and the classic one for controller creation and every
     * later head-tracker call.
     */
    protected boolean useNewHeadTrackerController() {
        return false;
    }

    protected boolean isUseRollingShutterRenderModel() {
        return false;
    }

    protected boolean needSpherical() {
        return true;
    }

    protected void onRenderBefore() {

    }

    protected void onLoadSourceFinish() {

    }

    /**
     * Runs onLoadMoreFileInfo off the main thread, then posts startSource to the main thread. The
     * posted runnable holds the view strongly until it runs.
     */
    private static class LoadMoreFileInfoThread extends Thread {

        private static final Logger sLogger = Logger.getLogger(LoadMoreFileInfoThread.class);

        private WeakReference<BasePlayerView> mWeakBasePlayerView;
        private ISource mSource;

        private LoadMoreFileInfoThread(ISource source, BasePlayerView basePlayerView) {
            // Both loader threads request maximum priority for the time between a play request and
            // the source starting.
            setPriority(Thread.MAX_PRIORITY);
            mSource = source;
            mWeakBasePlayerView = new WeakReference<>(basePlayerView);
        }

        @Override
        public void run() {
            BasePlayerView basePlayerView = mWeakBasePlayerView.get();
            if (basePlayerView == null) {
                sLogger.d("run error, params is null");
                sLogger.d("basePlayerView is " + basePlayerView);
                return;
            }

            basePlayerView.onLoadMoreFileInfo();

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    basePlayerView.startSource(mSource);
                }
            });
        }

    }

    /**
     * Loads file and work extra data off the main thread, then posts play() with the same
     * arguments. The view is held weakly so the thread does not keep it alive.
     */
    private static class LoadExtraDataThread extends Thread {

        /**
         * Holds each play argument both weakly and strongly; run reads the weak copies, which the
         * strong fields keep alive.
         */
        private static final Logger sLogger = Logger.getLogger(LoadExtraDataThread.class);

        private WeakReference<BasePlayerView> mWeakBasePlayerView;
        private WeakReference<IWork> mWeakWork;
        private WeakReference<String> mWeakUrl;
        private WeakReference<String> mWeakUrlForParse;
        private WeakReference<Boolean> mWeakPlayAsPanorama;
        private WeakReference<RestoreStateParams> mWeakRestoreStateParams;
        private WeakReference<HashMap<String, Object>> mWeakMoreParams;
        // Strong references keep the play arguments alive until run() reads them.
        private final IWork mWork;
        private final String mUrl;
        private final String mUrlForParse;
        private final RestoreStateParams mRestoreStateParams;
        private final HashMap<String, Object> mMoreParams;
        private ISource mSource;

        /**
         * The restore-parameter reference is created only for non-null params, so run can tell
         * "none given" (null field) from a collected value.
         */
        private LoadExtraDataThread(ISource source, IWork work, String url, String urlForParse, Boolean playAsPanorama, RestoreStateParams params, HashMap<String, Object> moreParams, BasePlayerView basePlayerView) {
            setPriority(Thread.MAX_PRIORITY);
            mSource = source;
            mWeakWork = new WeakReference<>(work);
            mWeakUrl = new WeakReference<>(url);
            mWeakUrlForParse = new WeakReference<>(urlForParse);
            mWeakPlayAsPanorama = new WeakReference<>(playAsPanorama);
            if (params != null) {
                mWeakRestoreStateParams = new WeakReference<>(params);
            }
            mWeakBasePlayerView = new WeakReference<>(basePlayerView);
            mWeakMoreParams = new WeakReference<>(moreParams);
            mWork = work;
            mUrl = url;
            mUrlForParse = urlForParse;
            mRestoreStateParams = params;
            mMoreParams = moreParams;
        }

        /**
         * If the view or any required argument is gone, or ARObject creation fails, run returns
         * without posting play, so no playback starts and no error is reported.
         */
        @Override
        public void run() {
            BasePlayerView basePlayerView = mWeakBasePlayerView.get();
            Boolean playAsPanorama = mWeakPlayAsPanorama.get();
            IWork work = mWeakWork.get();
            String url = mWeakUrl.get();
            String urlForParse = mWeakUrlForParse.get();
            RestoreStateParams params = mWeakRestoreStateParams == null ? null : mWeakRestoreStateParams.get();
            HashMap<String, Object> moreParams = mWeakMoreParams.get();

            if (basePlayerView == null || playAsPanorama == null || urlForParse == null || (work == null && url == null) || (mWeakRestoreStateParams != null && params == null)) {
                sLogger.d("run error, params is null");
                sLogger.d("work is " + work);
                sLogger.d("url is " + url);
                sLogger.d("urlForParse is " + urlForParse);
                sLogger.d("playAsPanorama is " + playAsPanorama);
                sLogger.d("restoreStateParams is " + params);
                sLogger.d("basePlayerView is " + basePlayerView);
                sLogger.d("moreParams is " + moreParams);
                return;
            }

            sLogger.d("load extra data started");

            // Each flag change is reported to the listener from this background thread.
            basePlayerView.setLoadingExtraData(true);
            // Sequential reading brackets the parse, and syncParse runs only for files that
            // ARObject reports as fresh.
            ARObject arObject = ARObject.create(FrameworksApplication.getInstance(), urlForParse);
            if (arObject == null) {
                sLogger.e("load ExtraData failed : arObject is null");
                basePlayerView.setLoadingExtraData(false);
                return;
            }
            arObject.startSequenctialRead();
            if (arObject.isFreshFile()) {
                arObject.syncParse();
            }
            arObject.stopSequenctialRead();

            // 加载IWork的ExtraData
            if (work != null) {
                // Blocks this thread until the work's extra data callback fires; the success flag
                // and error message are ignored, so playback proceeds either way.
                if (!work.hasExtraData()) {
                    final CountDownLatch latch = new CountDownLatch(1);
                    work.loadExtraData((isSuccess, errorMsg) -> {
                        latch.countDown();
                    });
                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // 加载路径的ExtraData
            SourceFactory.create(urlForParse).getComment();

            sLogger.d("load extra data ended");

            // The flag is lowered before play is posted, so listeners see loading end before the
            // source starts.
            basePlayerView.setLoadingExtraData(false);

            // The final hop back to the main thread, where play creates resources and starts the
            // second loader.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    basePlayerView.play(mSource, work, url, urlForParse, playAsPanorama, params, moreParams);
                }
            });
        }
    }
}
