/*
 * Shows a work as a paused player and keeps a second, flat render model for its cover image. That
 * model is drawn in a thumbnail layer and can be exported to an image file. getRenderModel builds
 * mPlanarRenderModel as a side effect, and applySecondaryRenderModel, setLogoEnabled and export
 * all use that field afterwards. So a render model must already have been requested for the
 * current source. The optional cover listener is told when a seek completes and how an export
 * ended. Before export renders the flat model to the file, it sets a post matrix on it from the
 * gyro state of the main model's layer 1.
 */
package com.melsatra.insta360evo.view.newplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;

import com.melsatra.arcompose.PanoInfo;
import com.melsatra.insta360.arutils.exception.SourceException;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.util.CoordinateUtil;
import com.melsatra.insta360.sdk.render.controller.gyro.VideoAntiShakeController;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarModel;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarRenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.ShaderPlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.VR180_3DSingleLenModel;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.screen.ThumbnailScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.source.OnLoadSourceListener;
import com.melsatra.insta360.sdk.render.util.CaptureCallback;
import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360evo.utils.ApplyAttributeUtils;
import com.melsatra.insta360evo.view.player.BasePlayerView;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.rajawali3d.materials.textures.ISurfacePlayer;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;

public class CoverNewPlayerView extends BaseNewPlayerView implements IShareDependency.ICoverNewPlayerView {

    private static final Logger sLogger = Logger.getLogger(CoverNewPlayerView.class);

    private PlanarRenderModel mPlanarRenderModel;

    public CoverNewPlayerView(Context context) {
        super(context);
    }

    public CoverNewPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoverNewPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public CoverNewPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /****************************************children implements 处理子类个性****************************************/
    @Override
    protected boolean isGestureControllerEnabled() {
        // Touch gestures are on only when the view is not playing with a fixed angle.
        return !getPlayWithAngle();
    }

    @Override
    protected ISurfacePlayer.OnPreparedListener createOnPreparedListener() {
        // Wraps the base prepared listener and sets mIsPlayerPrepared only after that listener has
        // run, so code run by the base listener still sees the flag as false.
        final ISurfacePlayer.OnPreparedListener onPreparedListener = createBaseOnPreparedListener();
        return new ISurfacePlayer.OnPreparedListener() {
            @Override
            public void onPrepared(ISurfacePlayer mp) {
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mp);
                }

                mIsPlayerPrepared = true;
            }
        };
    }

    @Override
    protected ISurfacePlayer.OnStateChangedListener createOnStateChangedListener() {
        return createBaseOnStateChangedListener();
    }

    @Override
    protected OnLoadSourceListener createOnLoadSourceListener() {
        // Replaces the base load listener on success only; errors still go to a base listener.
        return new OnLoadSourceListener() {
            @Override
            public void loadSourceFinish(ISource source) {
                setLoadingSource(false);
                // The source is left paused because autoPlayAfterPrepared is false here. Saved
                // state is restored if there is any; otherwise playback goes back to position 0.
                onLoadSourceFinish();
                // 加载完成后停在暂停状态
                pause(true);
                if (mRestoreStateParams != null) {
                    applyRestoreStateParams();
                } else {
                    // 重置播放进度
                    seekTo(0);
                }
            }

            @Override
            public void loadSourceError(SourceException e) {
                // Builds a new base listener for each error and hands the exception to it, so
                // error handling stays the same as in the base view.
                OnLoadSourceListener onLoadSourceListener = CoverNewPlayerView.super.createOnLoadSourceListener();
                if (onLoadSourceListener != null) {
                    onLoadSourceListener.loadSourceError(e);
                }
            }
        };
    }

    @Override
    protected ISurfacePlayer.OnSeekCompleteListener createOnSeekCompleteListener() {
        // Runs the base seek handling first, then tells the cover listener, if one is set.
        final ISurfacePlayer.OnSeekCompleteListener onSeekCompleteListener = super.createOnSeekCompleteListener();
        return new ISurfacePlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(ISurfacePlayer mp) {
                if (onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete(mp);
                }
                if (mCoverPlayerViewListener != null) {
                    mCoverPlayerViewListener.onCoverSeekComplete();
                }
            }
        };
    }

    @Override
    protected RenderModel getRenderModel(String key) {
        // Picks the flat cover model from the source, but returns the base class's model as the
        // main one. If the source is null, mPlanarRenderModel is left unchanged.
        ISource source = getSource(mWork, mUrl);
        if (source != null) {
            // Sources with an offset get a stitching model, which is the 3D single-lens variant
            // for VR180 works. Any other source gets a plain planar quad.
            if (source.hasOffset()) {
                // 需要拼接的素材，使用拼接渲染模型
                if (mWork.isVR180()) {
                    // 需要3D效果，生成对应渲染模型
                    mPlanarRenderModel = new VR180_3DSingleLenModel(key, useWaterProofShader());
                } else {
                    mPlanarRenderModel = new ShaderPlanarStitchModel(key, useWaterProofShader());
                }
            } else {
                // 无需拼接时，生成一个平面渲染模型
                float ratio = 1f * source.getWidth() / source.getHeight();
                // The quad is 4 units wide and 4/ratio tall. For example, a 3840x1920 source gives
                // ratio 2.0 and a 4x2 quad. The 1f factor forces float division, so 1920x1080
                // gives about 1.78 rather than 1.
                mPlanarRenderModel = new PlanarModel(key, 4f, 4f / ratio);
                // Both adaptive flags are set, and then the surface size is passed in by hand
                // once, using the source's own width and height, so the model has a size before
                // any real surface change.
                mPlanarRenderModel.setCameraAutoAdaptive(true);
                ((PlanarModel) mPlanarRenderModel).setAdaptiveSizeToSurface(true);
                // 手动触发一次
                mPlanarRenderModel.onSurfaceSizeChanged(source.getWidth(), source.getHeight());
            }
        }
        return super.getRenderModel(key);
    }

    @Override
    protected BaseScreen getRenderScreen(String key) {
        // The thumbnail layer sits at (0,0), is half the surface width wide and a quarter of it
        // tall. For example, a 1080-wide surface gives a 540x270 layer at any surface height.
        ThumbnailScreen screen = new ThumbnailScreen();
        screen.setOnCustomLayersCallback(new ThumbnailScreen.OnCustomLayersCallback() {
            @Override
            public BaseScreen.RenderLayer createThumbLayer(int surfaceWidth, int surfaceHeight) {
                // 缩略图层宽高比为 2:1，均按宽度计算
                return new BaseScreen.RenderLayer(0, 0, surfaceWidth / 2, surfaceWidth / 4);
            }
        });
        return screen;
    }

    /**
     * Assumes the renderer's screen is the ThumbnailScreen from getRenderScreen and that
     * mPlanarRenderModel is set. The model is then drawn only in the thumbnail layer and not in
     * the main pass.
     */
    @Override
    protected void applySecondaryRenderModel() {
        ((ThumbnailScreen) mRenderer.getRenderScreen()).setThumbHolder(mPlanarRenderModel);
        // 主模型绘制时忽略这个渲染模型
        mPlanarRenderModel.setDrawElement(false);
    }

    /**
     * Effect strategy supplied from outside. It stays null until setRenderInitEffectStrategy is
     * called.
     */
    private IRenderEffectStrategy mStrategy;

    @Override
    protected IRenderEffectStrategy getRenderInitEffectStrategy() {
        // Uses the supplied strategy when there is one; otherwise logs an error and falls back to
        // the base default.
        if (mStrategy != null) {
            return mStrategy;
        }
        sLogger.e("mStrategy is null!");
        return super.getRenderInitEffectStrategy();
    }

    @Override
    public void setRenderInitEffectStrategy(IRenderEffectStrategy strategy) {
        mStrategy = strategy;
    }

    @Override
    protected boolean autoPlayAfterPrepared() {
        // Keeps playback from starting on prepare, so loadSourceFinish can leave the cover paused.
        return false;
    }

    @Override
    protected boolean isUseRollingShutterRenderModel() {
        // The rolling-shutter render model is always switched off for cover views.
        return false;
    }

    @Override
    protected IWork.AntiShakeMode getAntiShakeModeDefault() {
        // A VR180 video defaults to directional anti-shake. Photos and non-VR180 videos keep the
        // base default.
        if (mWork.isVideo() && mWork.isVR180()) {
            return IWork.AntiShakeMode.DIRECTIONAL;
        }
        return super.getAntiShakeModeDefault();
    }

    @Override
    public void setLogoEnabled(boolean enable) {
        super.setLogoEnabled(enable);
        // Turning the logo on applies it to the flat cover model, using the source type parsed
        // from mUrlForParse, after the base class has handled it.
        if (enable) {
            ApplyAttributeUtils.setLogo(
                    getLogoDefault(),
                    FrameworksApplication.getInstance(),
                    false,
                    mRenderer,
                    mPlanarRenderModel,
                    ApplyAttributeUtils.getSourceType(mUrlForParse));
        } else {
            // The logo is removed only if the cover model has one.
            if (ApplyAttributeUtils.hasLogo(mPlanarRenderModel)) {
                ApplyAttributeUtils.removeLogo(mPlanarRenderModel);
            }
        }
    }

    @Override
    public void setVideoAntiShaker(BasePlayerView.VideoAntiShaker videoAntiShaker) {
        // Nothing happens if there is no renderer or work, for photos, or when no anti-shaker is
        // given.
        if (mRenderer == null || mWork == null || mWork.isPhoto() || videoAntiShaker == null) {
            return;
        }

        // Basic anti-shake goes on for any mode other than NONE and off for NONE, and it applies
        // to the main render model.
        mAntiShakeMode = videoAntiShaker.mAntiShakeMode;
        ApplyAttributeUtils.setBasicAntishakeEnabled(
                videoAntiShaker.mAntiShakeMode != IWork.AntiShakeMode.NONE,
                mRenderer,
                mRenderModel,
                videoAntiShaker.mVideoAntiShakeController);
        // 无论是否有实际效果都抵消掉这次预设操作
        if (mVideoAntiShakerTemp == videoAntiShaker) {
            // Clears the pending anti-shaker only when it is this same instance (checked by
            // identity), so a newer pending one is kept.
            mVideoAntiShakerTemp = null;
        }
    }

    @Override
    protected VideoAntiShakeController.AntiShakeMode getVideoAntiShakeMode(IWork.AntiShakeMode antiShakeMode) {
        // Maps the work's anti-shake modes onto the controller's modes. NONE, or any other value,
        // gives null.
        switch (antiShakeMode) {
            case NORMAL:
                return VideoAntiShakeController.AntiShakeMode.DEFAULT;
            case DIRECTIONAL:
                return VideoAntiShakeController.AntiShakeMode.DIRECTIONAL;
            case BULLET_TIME:
                return VideoAntiShakeController.AntiShakeMode.BULLET_TIME;
        }
        return null;
    }

    /****************************************IShareDependency.ICoverNewPlayerView****************************************/

    private IShareDependency.ICoverPlayerView.ICoverPlayerViewListener mCoverPlayerViewListener;

    @Override
    public void setCoverPlayerViewListener(IShareDependency.ICoverPlayerView.ICoverPlayerViewListener listener) {
        // There is only one listener; setting another replaces the earlier one, and null turns off
        // the callbacks.
        mCoverPlayerViewListener = listener;
    }

    @Override
    public void export(final String path) {
        // Creates the target's parent directories first so the capture can write to the path.
        File file = new File(path);
        File parent = file.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
        // The post matrix removes the main view's gyro rotation from the exported image, or is
        // identity when anti-shake is off. VR180 videos use layer 1's original gyro matrix, and
        // other works use layer 1's orientation turned into a UV matrix.
        if (isAntiShakeEnabled()) {
            if (mWork.isVideo() && mWork.isVR180()) {
                // 抵消用原始数据来
                Matrix4 matrix4 = mRenderer.getRenderModel().getLayerAt(1).getOriginGyroMatrix();
                mPlanarRenderModel.setPostMatrix(matrix4);
            } else {
                // 设置当前陀螺仪抵消值来抵消导出图片的尺偏
                Quaternion quaternion = mRenderer.getRenderModel().getLayerAt(1).getOrientation();
                mPlanarRenderModel.setPostMatrix(CoordinateUtil.toUVMatrix(quaternion));
            }
        } else {
            // 无需抵消,全单位矩阵
            Matrix4 matrix4 = new Matrix4();
            mPlanarRenderModel.setPostMatrix(matrix4);
        }

        // Renders only the flat cover model, at the work's full width and height rather than the
        // view's size, and captures the result to the path.
        mRenderer.renderAndCapture(mWork.getWidth(), mWork.getHeight(), mPlanarRenderModel, path, new CaptureCallback() {
            @Override
            public void onBeforeRender() {

            }

            @Override
            public void onSuccess(ByteBuffer buffer) {

                try {
                    // Adds panorama metadata to the written file. If this fails, the error is
                    // printed and the listener still gets 0.
                    PanoInfo.writeImagePanoramaInfo(path);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (mCoverPlayerViewListener != null) {
                    // On success the listener receives the path with 0, and onFailed passes -9999
                    // for the same path.
                    mCoverPlayerViewListener.onCoverSourceExported(path, 0);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                e.printStackTrace();

                if (mCoverPlayerViewListener != null) {
                    mCoverPlayerViewListener.onCoverSourceExported(path, -9999);
                }
            }
        });

    }
}
