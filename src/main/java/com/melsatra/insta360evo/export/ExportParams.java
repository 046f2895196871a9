/*
 * A plain mutable holder for every setting of one export job, with no logic beyond `toString`. It
 * carries the source files and their size, gyro inputs, view matrices, output file, image and
 * video options, dashboard overlay switches, filters, metadata, background music and stabilisation
 * flags. In the shown code, `ThumbnailGenerator` fills one instance per work and passes it to
 * `EvoExportManager.startExport`. Most fields start at Java defaults, but `mIsNeedGyro` and
 * `mIsNeedStitch` start true and `mIsPanoOutput` starts false, so a caller that does not set them
 * still gets those values.
 */
package com.melsatra.insta360evo.export;

import android.view.animation.Interpolator;

import com.melsatra.extradata.Gps;
import com.melsatra.insta360.arutils.utils.CropRect;
import com.melsatra.insta360.export.services.CaptureRequest;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilter;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;
import com.melsatra.insta360.playstate.PlayState;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.AnimationState;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerInfo;

import java.util.Arrays;
import java.util.List;

import org.rajawali3d.math.Matrix4;

/**
 * Has no constructor logic or validation, so any field a caller does not assign keeps its default.
 */
public class ExportParams {

    // 输入 - 原片
    public String[] mSourcePath;
    /**
     * The thumbnail path copies this from `work.getHeight()`, and `mSourceWidth` from
     * `work.getWidth()`.
     */
    public int mSourceHeight;
    public int mSourceWidth;
    public long mDuration;
    /**
     * Thumbnails set the distance and `mFov` to 1044 and 100 for VR360 works and to 346 and 68 for
     * VR180 works; both stay 0 for a work that is neither.
     */
    public double mDistance;
    public double mFov;

    // 输入 - 陀螺仪
    public float mDefaultSpeed;
    /**
     * For thumbnails this comes from `work.getOffsetForPlay()`.
     */
    public String mOffset;
    public boolean mInputGyroBySegment;
    /**
     * For video thumbnails this and `mSweepTimeMs` are set only when the work uses customised
     * rolling-shutter parameters; otherwise both stay 0.
     */
    public int mBiasTimeMs;
    public float mSweepTimeMs;

    /**
     * For video thumbnails this is set to false for time-lapse works. No shown code changes
     * `mIsNeedStitch`.
     */
    public boolean mIsNeedGyro = true;
    public boolean mIsNeedStitch = true;

    // 视角
    public Matrix4 mPreMatrix;
    public Matrix4 mPostMatrix;
    public Matrix4 mExtraMatrix;

    // Sticker
    public StickerInfo mStickerInfo;

    // 输出 - 文件信息
    public ExportType mExportType;
    public String mCachePath;
    public String mTargetPath;
    /**
     * Thumbnails fix the output at 256 by 256.
     */
    public int mHeight;
    public int mWidth;

    // 输出 - 图片信息
    public int mQuality;
    /**
     * Thumbnails store a numeric code here chosen by media type and VR mode: 4 or 0 for video and
     * 116 or 114 for photos. It stays 0 when the work is neither VR360 nor VR180.
     */
    public int mImageModeType;
    public boolean mIsPanoOutput = false;

    // 输出 - 视频信息
    public int mBitrate;
    public int mFps;
    public boolean mMotionBlur;
    public boolean mDrifterOptimize;
    public boolean mWaterProofOptimize;
    public boolean mExportFps29P97;
    public boolean mIsOutput3D;
    public boolean mIsLeftRight3D;

    // 输出 - 通用
    public boolean mNeedFragmentFormat;
    public boolean mNeedPanoInfo;
    public long mTrimStart;
    public long mTrimEnd;
    public boolean mNeedWatermark;
    public List<INewPlayerView.SpeedSection> mSpeedSectionList;
    public long mOriginDuration;

    // 输出 - 仪表盘
    public boolean mDashBoardSpeedOn;
    public boolean mDashBoardElevationOn;
    public boolean mDashBoardDirectionOn;
    public boolean mDashBoardDistanceOn;
    public boolean mDashBoardGradeOn;
    public boolean mDashBoardTrackOn;
    public INewPlayerView.UnitSystem mDashBoardUnitSystem;

    // 原片
    public boolean mIsVR;

    // 滤镜
    public LutFilter mLutFilter;
    public StyleFilter mStyleFilter;
    public int mBeautyFilterLevel;
    public boolean mIsRemovePurple;

    /**
     * Thumbnails set this to 0.5f.
     */
    public float mSeekPosition;
    public AnimationState[] mTemplateAnimationStates;
    public Interpolator[] mTemplateInterpolators;

    // 元数据
    public String mMake;
    public String mModel;
    public Gps mGps;

    public long mBgmDuration;
    public long mBgmOffset;
    public float mBgmWeight;
    public String mBgmUrl;

    public boolean mRollingShutterAntiShake;
    public boolean mIsDirectionalAntiShake;

    public List<PlayState> mStateList;
    public String mCreationTime;

    /**
     * Still printed by `toString`, so removing this field or `mCaptureItems` means editing that
     * method too.
     */
    @Deprecated
    public List<AnimationState> mAnimationStates;
    @Deprecated
    public List<CaptureRequest.CaptureItem> mCaptureItems;

    public boolean mHasOffset;
    public CropRect mCropRect;

    @Override
    public String toString() {
        // Builds a single-line dump for logging. Some values, including int fields, are wrapped in
        // single quotes, and array fields go through `Arrays.toString` so their elements print
        // instead of the array identity. It leaves out `mBiasTimeMs`, `mSweepTimeMs`,
        // `mIsPanoOutput`, `mIsVR`, `mBgmDuration` and `mSeekPosition`, so those never appear in
        // logs.
        return "ExportParams{" +
                "mExportType=" + mExportType +
                ", mSourcePath='" + Arrays.toString(mSourcePath) + '\'' +
                ", mSourceHeight='" + mSourceHeight + '\'' +
                ", mSourceWidth='" + mSourceWidth + '\'' +
                ", mCachePath='" + mCachePath + '\'' +
                ", mTargetPath='" + mTargetPath + '\'' +
                ", mHeight='" + mHeight + '\'' +
                ", mWidth='" + mWidth + '\'' +
                ", mBitrate='" + mBitrate + '\'' +
                ", mDuration=" + mDuration +
                ", mHasOffset=" + mHasOffset +
                ", mFov=" + mFov +
                ", mDistance=" + mDistance +
                ", mPreMatrix=" + mPreMatrix +
                ", mPostMatrix=" + mPostMatrix +
                ", mExtraMatrix=" + mExtraMatrix +
                ", mLutFilter=" + mLutFilter +
                ", mStyleFilter=" + mStyleFilter +
                ", mBeautyFilterLevel=" + mBeautyFilterLevel +
                ", mIsRemovePurple=" + mIsRemovePurple +
                ", mStickerInfo=" + mStickerInfo +
                ", mFps=" + mFps +
                ", mQuality=" + mQuality +
                ", mNeedWatermark=" + mNeedWatermark +
                ", mNeedFragmentFormat=" + mNeedFragmentFormat +
                ", mNeedPanoInfo=" + mNeedPanoInfo +
                ", mMake='" + mMake + '\'' +
                ", mModel='" + mModel + '\'' +
                ", mGps=" + mGps +
                ", mCreationTime='" + mCreationTime + '\'' +
                ", mImageModeType=" + mImageModeType +
                ", mTemplateAnimationStates=" + Arrays.toString(mTemplateAnimationStates) +
                ", mTemplateInterpolators=" + Arrays.toString(mTemplateInterpolators) +
                ", mCaptureItems=" + mCaptureItems +
                ", mAnimationStates=" + mAnimationStates +
                ", mCropRect=" + mCropRect +
                ", mBgmUrl='" + mBgmUrl + '\'' +
                ", mBgmOffset=" + mBgmOffset +
                ", mBgmWeight=" + mBgmWeight +
                ", mRollingShutterAntiShake=" + mRollingShutterAntiShake +
                ", mIsDirectionalAntiShake=" + mIsDirectionalAntiShake +
                ", mStateList=" + mStateList +
                ", mTrimStart=" + mTrimStart +
                ", mTrimEnd=" + mTrimEnd +
                ", mSpeedSectionList=" + (mSpeedSectionList != null ? mSpeedSectionList.toString() : null) +
                ", mOriginDuration=" + mOriginDuration +
                ", mIsNeedGyro=" + mIsNeedGyro +
                ", mIsNeedStitch=" + mIsNeedStitch +
                ", mDefaultSpeed=" + mDefaultSpeed +
                ", mMotionBlur=" + mMotionBlur +
                ", mDrifterOptimize=" + mDrifterOptimize +
                ", mWaterProofOptimize=" + mWaterProofOptimize +
                ", mOffset=" + mOffset +
                ", mExportFps29P97=" + mExportFps29P97 +
                ", mInputGyroBySegment=" + mInputGyroBySegment +
                ", mIsOutput3D=" + mIsOutput3D +
                ", mIsLeftRight3D=" + mIsLeftRight3D +
                ", mDashBoardSpeedOn=" + mDashBoardSpeedOn +
                ", mDashBoardElevationOn=" + mDashBoardElevationOn +
                ", mDashBoardDirectionOn=" + mDashBoardDirectionOn +
                ", mDashBoardDistanceOn=" + mDashBoardDistanceOn +
                ", mDashBoardGradeOn=" + mDashBoardGradeOn +
                ", mDashBoardTrackOn=" + mDashBoardTrackOn +
                ", mDashBoardUnitSystem=" + mDashBoardUnitSystem +
                '}';
    }

    /**
     * Selects the kind of export the manager performs; the thumbnail path uses only `VIDEO_THUMB`
     * and `PANO_PHOTO`.
     */
    public enum ExportType {
        PANO_PHOTO,
        TEMPLATE_ANIMATION,
        UNPANO,
        BULLET_TIME,
        CAPTURE_PANO_VIDEO,
        FIX_FRAME,
        VR180_VIDEO,
        VR180_90_PLANAR,
        VIDEO_THUMB,
    }

}
