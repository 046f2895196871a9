/*
 * Shows a work as a paused cover frame and exports it to an image file. getRenderModel builds a
 * second, planar model from the source and keeps it in mPlanarRenderModel;
 * applySecondaryRenderModel, setLogoEnabled and export all work on that model. The load listener
 * runs the base handling first. It then installs a seek listener that pauses and notifies the
 * cover listener, and seeks to 0 when no restore state exists. export renders the planar model at
 * the work's size and reports the output path with code 0 on success or -9999 on failure.
 */
package com.melsatra.insta360evo.view.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.melsatra.arcompose.PanoInfo;
import com.melsatra.insta360.arutils.exception.SourceException;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.CoordinateUtil;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarModel;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarRenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.ShaderPlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.VR180SphericalStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.VR180_3DDualLenModel;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.screen.ThumbnailScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.source.OnLoadSourceListener;
import com.melsatra.insta360.sdk.render.util.CaptureCallback;
import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360evo.utils.ApplyAttributeUtils;
import com.melsatra.insta360evo.view.player.utils.FishEyePhotoRenderEffectStrategy;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.rajawali3d.materials.textures.ISurfacePlayer;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;

public class CoverPlayerView extends BasePlayerView implements IShareDependency.ICoverPlayerView {

    private static Logger sLogger = Logger.getLogger(CoverPlayerView.class);

    /**
     * Set only by getRenderModel, and only when getSource returns a source.
     * applySecondaryRenderModel, setLogoEnabled and export dereference it, so they depend on a
     * source having been found.
     */
    private PlanarRenderModel mPlanarRenderModel;

    /**
     * Receives seek-complete and export results. It may be null, and every use checks for that.
     */
    private IShareDependency.ICoverPlayerView.ICoverPlayerViewListener mCoverPlayerViewListener;
    /**
     * When non-null, replaces the default initial effect strategy. Setting it back to null
     * restores the VR180 and base fallbacks.
     */
    private IRenderEffectStrategy mStrategy;

    public CoverPlayerView(Context context) {
        super(context);
    }

    public CoverPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoverPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDestroy() {
        // Detaches the seek listener installed in loadSourceFinish before the base teardown, so a
        // late seek completion cannot pause a destroyed view.
        if (mPlayerDelegate != null) {
            mPlayerDelegate.setOnSeekCompleteListener(null);
        }
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CoverPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The cast relies on getRenderScreen in this class always returning a ThumbnailScreen. The
     * planar model is not drawn on screen; it is kept as the target that export captures.
     */
    @Override
    protected void applySecondaryRenderModel() {
        ((ThumbnailScreen) mRenderer.getRenderScreen()).setThumbHolder(mPlanarRenderModel);
        // 隐藏该模型的渲染
        mPlanarRenderModel.setDrawElement(false);
    }

    @Override
    protected OnLoadSourceListener createOnLoadSourceListener() {
        // The base listener is captured so the wrapper can delegate to it, keeping the default
        // load and error handling.
        final OnLoadSourceListener onLoadSourceListener = super.createOnLoadSourceListener();
        return new OnLoadSourceListener() {
            @Override
            public void loadSourceFinish(ISource source) {
                // Base handling runs before the seek listener is installed and before any seek is
                // issued.
                onLoadSourceListener.loadSourceFinish(source);
                // seek 完成后暂停并通知监听器
                mRenderer.getTextureHolder().getPlayerDelegate().setOnSeekCompleteListener(new ISurfacePlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(ISurfacePlayer iSurfacePlayer) {
                        // This runs on every completed seek, not only the first, so each seek
                        // leaves the view paused on the sought frame.
                        pause(true);
                        if (mCoverPlayerViewListener != null) {
                            mCoverPlayerViewListener.onCoverSeekComplete();
                        }
                    }
                });
                // 无需恢复状态时跳到开头
                if (mRestoreStateParams == null) {
                    seekTo(0);
                }
            }

            @Override
            public void loadSourceError(SourceException e) {
                onLoadSourceListener.loadSourceError(e);
            }
        };
    }

    @Override
    protected RenderModel getRenderModel(String url) {
        // The source comes from mWork and mUrl, not from the url argument; url is only passed to
        // the model constructors.
        ISource source = getSource(mWork, mUrl);
        if (source != null) {
            if (source.hasOffset()) {
                // 带偏移参数的源使用拼接模型
                if (mWork.isVR180()) {
                    mPlanarRenderModel = new VR180_3DDualLenModel(url, useWaterProofShader());
                } else {
                    mPlanarRenderModel = new ShaderPlanarStitchModel(url, useWaterProofShader());
                }
            } else {
                // Multiplying by 1.f forces float division. For a 1920x960 source, ratio is 2.0,
                // so the plane is 4 wide and 2 high, matching the source's shape.
                float ratio = 1.f * source.getWidth() / source.getHeight();
                mPlanarRenderModel = new PlanarModel(url, 4, 4 / ratio);
                mPlanarRenderModel.setCameraAutoAdaptive(true);
                ((PlanarModel) mPlanarRenderModel).setAdaptiveSizeToSurface(true);
                // Sizes the planar model to the source's pixel dimensions, not to the view.
                mPlanarRenderModel.onSurfaceSizeChanged(source.getWidth(), source.getHeight());
            }
        }
        // The returned main model is independent of the planar one: VR180 works always get
        // VR180SphericalStitchModel, and all others get the base model.
        if (mWork.isVR180()) {
            return new VR180SphericalStitchModel(url, useWaterProofShader(), true);
        }
        return super.getRenderModel(url);
    }

    @Override
    protected BaseScreen getRenderScreen(String url) {
        ThumbnailScreen screen = new ThumbnailScreen();
        screen.setOnCustomLayersCallback(new ThumbnailScreen.OnCustomLayersCallback() {
            @Override
            public BaseScreen.RenderLayer createThumbLayer(int surfaceWidth, int surfaceHeight) {
                // Both dimensions derive from the surface width, so the layer is always 2:1. A
                // 1080-wide surface gives a 540x270 layer at the origin.
                return new BaseScreen.RenderLayer(0, 0, surfaceWidth / 2, surfaceWidth / 4);
            }
        });
        return screen;
    }

    @Override
    protected IRenderEffectStrategy getRenderInitEffectStrategy() {
        // Precedence: an explicitly set strategy first, then the fisheye strategy for VR180 works,
        // then the base default.
        if (mStrategy != null) {
            return mStrategy;
        }
        if (mWork.isVR180()) {
            return new FishEyePhotoRenderEffectStrategy();
        }
        return super.getRenderInitEffectStrategy();
    }

    @Override
    public void setRenderInitEffectStrategy(IRenderEffectStrategy strategy) {
        mStrategy = strategy;
    }

    @Override
    protected boolean isGestureControllerNeedCamera() {
        // The gesture controller uses the camera only for 360 works.
        return mWork.isVR360();
    }

    @Override
    public void setLogoEnabled(boolean enabled) {
        super.setLogoEnabled(enabled);
        if (enabled) {
            // Attaches the default logo to the planar model, using the source type parsed from
            // mUrlForParse. The base call runs first.
            ApplyAttributeUtils.setLogo(getLogoDefault(), FrameworksApplication.getInstance(), false, mRenderer, mPlanarRenderModel, ApplyAttributeUtils.getSourceType(mUrlForParse));
        } else {
            // The check means removal is only attempted when a logo is present, so disabling twice
            // does nothing.
            if (ApplyAttributeUtils.hasLogo(mPlanarRenderModel)) {
                ApplyAttributeUtils.removeLogo(mPlanarRenderModel);
            }
        }
    }

    @Override
    public void setCoverPlayerViewListener(IShareDependency.ICoverPlayerView.ICoverPlayerViewListener listener) {
        mCoverPlayerViewListener = listener;
    }

    @Override
    public void export(final String outputPath) {
        // 确保路径存在
        File exportFile = new File(outputPath);
        // outputPath needs a parent directory component, because dirFile is used without a null
        // check.
        File dirFile = exportFile.getParentFile();
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        // With anti-shake on, the orientation of layer 1 of the main model becomes the planar
        // model's UV post matrix, so the export matches the stabilized view. Otherwise a new
        // identity Matrix4 replaces any matrix left from an earlier export.
        if (isAntiShakeEnabled()) {
            Quaternion quaternion = mRenderer.getRenderModel().getLayerAt(1).getOrientation();
            // 四元数转UV矩阵
            mPlanarRenderModel.setPostMatrix(CoordinateUtil.toUVMatrix(quaternion));
        } else {
            Matrix4 matrix4 = new Matrix4();
            mPlanarRenderModel.setPostMatrix(matrix4);
        }
        mRenderer.renderAndCapture(mWork.getWidth(), mWork.getHeight(), mPlanarRenderModel, outputPath, new CaptureCallback() {
            @Override
            public void onBeforeRender() {
            }

            @Override
            public void onSuccess(ByteBuffer buffer) {
                try {
                    // Writes panorama metadata into the saved file. An IOException is only
                    // printed, and success is still reported with code 0.
                    PanoInfo.writeImagePanoramaInfo(outputPath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (mCoverPlayerViewListener != null) {
                    mCoverPlayerViewListener.onCoverSourceExported(outputPath, 0);
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                throwable.printStackTrace();
                if (mCoverPlayerViewListener != null) {
                    // -9999 marks a failed capture; 0 is reported on success.
                    mCoverPlayerViewListener.onCoverSourceExported(outputPath, -9999);
                }
            }
        });
    }

}
