package com.melsatra.insta360evo.camera.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.NoOrientationControl;
import com.melsatra.insta360.frameworks.ui.player.IPlayerView;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.camera.EvoCamera;
import com.melsatra.insta360evo.camera.settings.CaptureResolution;
import com.melsatra.insta360evo.camera.settings.Interval;
import com.melsatra.insta360evo.camera.settings.Mode;
import com.melsatra.insta360evo.camera.ui.view.CaptureTipView;
import com.melsatra.insta360evo.camera.ui.view.CountDownView;
import com.melsatra.insta360evo.camera.utils.CaptureSettingUtils;
import com.melsatra.insta360evo.live.LiveManager;
import com.melsatra.insta360evo.model.work.FileManager;
import com.melsatra.insta360evo.view.player.CapturePlayerView;
import com.makeramen.roundedimageview.RoundedImageView;

@NoOrientationControl
public class CaptureActivity extends FrameworksActivity implements EvoCamera.IEvoCameraStatusChangeCallback, FileManager.IOneWorkUpdateListener {

    /**
     * LIVE and LIVE_ANIMATION share one branch in updateUI.
     */
    public enum CaptureMode {
        CAPTURE,
        RECORD,
        LIVE,
        LIVE_ANIMATION,
    }

    // views
    private FrameLayout mCaptureRoot;
    private FrameLayout mPlayerContainer;
    private CapturePlayerView mPlayer;
    private FrameLayout mVRModeLayout;
    private FrameLayout mCaptureSettingContainer;
    private RadioGroup mCaptureModeRadioGroup;
    private Button mCaptureShutter;
    private CheckBox mCaptureSetting;
    private CheckBox mCaptureFilter;
    private RoundedImageView mCaptureThumb;
    private ImageView mCaptureSettingRedDot;
    private FrameLayout mFLLiveDynamicContainer;
    private TextView mCaptureTvResolutionBitrate; // 直播分辨率,比特率
    private ImageView mCaptureLiveInfo; // 直播设置信息
    private CheckBox mCaptureLivePlatForm; // 直播平台图标选择按钮
    private CheckBox mCaptureLiveSetting; // 直播设置按钮
    private ImageButton mLiveStopYt;
    private LiveManager mLiveManager; // 直播相关
    private TextView mCaptureTvLiveMsg; // 直播状态信息
    private CountDownView mCaptureCountDownView;
    private TextView mCaptureHDRTip;
    private TextView mCaptureTimeText;
    private ImageView mCaptureIvBattery;
    private CaptureTipView mCaptureTipView;
    private TextView mCaptureSnackBar;
    private ImageView mCaptureLastFrame;
    private LinearLayout mCaptureWorkingTipLayout;
    private ImageView mCaptureWorkingTipImg;
    private TextView mCaptureWorkingTipText;
    private ImageView mEvoMode;
    private ImageView mSwitchVRBtn;
    private TextView mCaptureYtChannelTitle;

    // data
    private boolean mIsVRMode;
    private CaptureMode mCaptureMode;
    private boolean mIsHideAllUi;
    private boolean mIsShowDirection;
    private IWork mThumbnailWork;

    /**
     * Rebuilds the visibility and enabled state of every control from, in order, the VR flag, the
     * hide flags, the camera status, the capture mode and the live status. Later steps override
     * earlier ones. mCaptureMode must be non-null, because a switch on a null enum throws
     * NullPointerException.
     */
    private void updateUI() {
        // VR 模式
        if (mIsVRMode) {
            View childView;
            for (int i = 0; i < mCaptureRoot.getChildCount(); i++) {
                childView = mCaptureRoot.getChildAt(i);
                if (childView == mPlayerContainer || childView == mVRModeLayout) {
                    continue;
                }
                childView.setVisibility(View.GONE);
            }
            mVRModeLayout.setVisibility(View.VISIBLE);
            // Popup windows are not children of mCaptureRoot, so the loop above does not reach
            // their content views and they are hidden separately.
            setAllSettingPopupWindowsContentViewVisibility(View.GONE);

            int[] screenSize = FrameworksSystemUtils.getScreenSize(2);
            ViewGroup.LayoutParams params = mPlayerContainer.getLayoutParams();
            ViewGroup.LayoutParams paramsVR = mVRModeLayout.getLayoutParams();
            // Letterboxes the player to 16:9 inside the screen, using integer division. A 1080 x
            // 1920 screen gives 1080 / 16 * 9 = 603 < 1920, so the size is 1080 x 603, not 607. A
            // 2340 x 1080 screen gives 1314, which is not < 1080, so the size is 1080 / 9 * 16 =
            // 1920 by 1080.
            if (screenSize[0] / 16 * 9 < screenSize[1]) {
                params.width = paramsVR.width = screenSize[0];
                params.height = paramsVR.height = screenSize[0] / 16 * 9;
            } else {
                params.width = paramsVR.width = screenSize[1] / 9 * 16;
                params.height = paramsVR.height = screenSize[1];
            }
            mPlayerContainer.setLayoutParams(params);
            mVRModeLayout.setLayoutParams(paramsVR);
            // Returning here skips the status, mode, battery and live-platform updates, so in VR
            // mode only the player and the VR layout are shown.
            return;
        }
        // Undoes the letterbox size that VR mode set, so leaving VR restores a full-screen player.
        ViewGroup.LayoutParams params = mPlayerContainer.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mPlayerContainer.setLayoutParams(params);
        mVRModeLayout.setVisibility(View.GONE);

        // 隐藏所有 UI
        if (mIsHideAllUi || mIsShowDirection) {
            View childView;
            for (int i = 0; i < mCaptureRoot.getChildCount(); i++) {
                childView = mCaptureRoot.getChildAt(i);
                if (childView == mPlayerContainer
                || childView == mCaptureCountDownView
                || childView == mCaptureHDRTip
                        || childView == mVRModeLayout
                ) {
                    continue;
                }
                childView.setVisibility(View.GONE);
            }
            setAllSettingPopupWindowsContentViewVisibility(View.GONE);
            return;
        }

        // 显示所有 UI
        View childView;
        // Every other child is made visible first, and the status and mode switches below then
        // hide what does not apply. The switches must stay after this loop.
        for (int i = 0; i < mCaptureRoot.getChildCount(); i++) {
            childView = mCaptureRoot.getChildAt(i);
            if (childView == mPlayerContainer
                    || childView == mCaptureCountDownView
                    || childView == mCaptureHDRTip
                    || childView == mVRModeLayout) {
                continue;
            }
            childView.setVisibility(View.VISIBLE);
        }
        setAllSettingPopupWindowsContentViewVisibility(View.VISIBLE);

        // 根据相机状态显示 UI
        switch (EvoCamera.getInstance().getCameraStatus()) {
            case ABSENT:
            case PLUGIN:
            case CHECKING:
            case ERROR:
            case CLOSING:
            case OPENING:
            case AUTHORIZATION:
            case SYNCING:
                mCaptureShutter.setEnabled(false);
                mCaptureFilter.setEnabled(false);
                mPlayer.setVisibility(View.GONE);
                mCaptureFilter.setChecked(false);
                mCaptureSetting.setChecked(false);
                mCaptureSetting.setEnabled(false);
                mCaptureLiveSetting.setChecked(false);
                mCaptureLiveSetting.setEnabled(false);
                mCaptureLivePlatForm.setEnabled(false);
                mCaptureYtChannelTitle.setVisibility(View.INVISIBLE);

                mFLLiveDynamicContainer.setVisibility(View.INVISIBLE);
                mCaptureTimeText.setVisibility(View.GONE);
                mCaptureIvBattery.setVisibility(View.GONE);
                mCaptureTipView.setVisibility(View.VISIBLE);
                mCaptureSnackBar.setVisibility(View.GONE);
                mCaptureLastFrame.setVisibility(View.GONE);
                mCaptureWorkingTipLayout.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the thumbnail's layout slot when there is no
                // work.
                mCaptureThumb.setVisibility(mThumbnailWork == null ? View.INVISIBLE : View.VISIBLE);
                mEvoMode.setVisibility(View.GONE);

                mSwitchVRBtn.setVisibility(View.GONE);
                mVRModeLayout.setVisibility(View.GONE);
                mSwitchVRBtn.setEnabled(false);
                mEvoMode.setVisibility(View.GONE);
                break;
            case READY:
                mCaptureShutter.setEnabled(true);
                // Filter, setting and the VR switch stay disabled while the countdown is running.
                mCaptureFilter.setEnabled(!mCaptureCountDownView.isCounting());
                mCaptureSetting.setEnabled(!mCaptureCountDownView.isCounting());
                mPlayer.setVisibility(View.VISIBLE);
                mFLLiveDynamicContainer.setVisibility(View.VISIBLE);

                mCaptureYtChannelTitle.setVisibility(View.VISIBLE);

                mCaptureIvBattery.setVisibility(View.VISIBLE);
                mCaptureTipView.setVisibility(View.GONE);
                mCaptureSnackBar.setVisibility(View.GONE);
                mCaptureWorkingTipLayout.setVisibility(View.GONE);
                mCaptureThumb.setVisibility(mThumbnailWork == null ? View.INVISIBLE : View.VISIBLE);
                // Modes other than VR180 and VR360 leave the current image unchanged.
                switch (EvoCamera.getInstance().getEVOMode()) {
                    case VR180:
                        mEvoMode.setImageResource(R.drawable.ic_capture_evo_mode_180);
                        break;
                    case VR360:
                        mEvoMode.setImageResource(R.drawable.ic_capture_evo_mode_360);
                        break;
                }
                mEvoMode.setVisibility(View.VISIBLE);

                mSwitchVRBtn.setEnabled(!mCaptureCountDownView.isCounting());
            // READY falls through into default, which only breaks. Any case added between them
            // would also run for READY.
            default:
                break;
        }

        // 根据拍摄模式显示 UI
        switch (mCaptureMode) {
            case CAPTURE: {
                mCaptureShutter.setBackgroundResource(R.drawable.ic_capture_shutter);
                mCaptureThumb.setVisibility(mThumbnailWork == null ? View.INVISIBLE : View.VISIBLE);
                mCaptureFilter.setVisibility(View.GONE);
                mCaptureSettingContainer.setVisibility(View.VISIBLE);
                mCaptureSettingRedDot.setVisibility(isCaptureSettingBtnRedDotVisible() ? View.VISIBLE : View.GONE);
                mCaptureLiveSetting.setVisibility(View.GONE);
                mCaptureLivePlatForm.setVisibility(View.GONE);
                mCaptureLiveInfo.setVisibility(View.GONE);
                mCaptureTvResolutionBitrate.setVisibility(View.GONE);
                // The mode selector is hidden while the setting or filter panel is open.
                mCaptureModeRadioGroup.setVisibility(mCaptureSetting.isChecked() || mCaptureFilter.isChecked() ? View.GONE : View.VISIBLE);
                mCaptureYtChannelTitle.setText("");
                mCaptureTvLiveMsg.setText("");
                if (EvoCamera.getInstance().getCameraStatus() != EvoCamera.CameraStatus.READY || EvoCamera.getInstance().getStorageCardState() == 0) {
                    mCaptureTipView.setTipType(CaptureTipView.TipType.CONNECT_NORMAL);
                } else {
                    mCaptureShutter.setEnabled(false);
                }
                // Keeps the shutter disabled while the camera is starting, stopping or busy
                // capturing, so it cannot be triggered again mid-operation.
                if (EvoCamera.getInstance().getCameraWorkingStatus() == EvoCamera.CameraWorkingStatus.STARTING
                        || EvoCamera.getInstance().getCameraWorkingStatus() == EvoCamera.CameraWorkingStatus.STOPPING
                        || EvoCamera.getInstance().isCapturing()
                        || EvoCamera.getInstance().isHDRCapturing()) {
                    mCaptureShutter.setEnabled(false);
                }

                // Set on every ready update. The interval-shooting branch below replaces this
                // text.
                if (EvoCamera.getInstance().getCameraStatus() == EvoCamera.CameraStatus.READY) {
                    mCaptureSnackBar.setVisibility(View.VISIBLE);
                    mCaptureSnackBar.setText(FrameworksStringUtils.getInstance().getString(R.string.capture_low_resolution));
                }

                // During interval shooting, the last frame replaces the live preview. The shutter
                // shows the selected record icon and the captured count, and the settings,
                // thumbnail, mode selector and VR switch are hidden.
                if (EvoCamera.getInstance().isIntervalShooting()) {
                    mCaptureLastFrame.setVisibility(View.VISIBLE);
                    mPlayer.setVisibility(View.GONE);
                    mCaptureSnackBar.setVisibility(View.VISIBLE);
                    mCaptureSnackBar.setText(FrameworksStringUtils.getInstance().getString(R.string.capture_not_support_preview));
                    mCaptureShutter.setBackgroundResource(R.drawable.ic_record_shutter);
                    mCaptureShutter.setSelected(true);
                    mCaptureSettingContainer.setVisibility(View.GONE);
                    mCaptureFilter.setVisibility(View.GONE);
                    mCaptureThumb.setVisibility(View.GONE);
                    mCaptureModeRadioGroup.setVisibility(View.GONE);
                    mCaptureWorkingTipLayout.setVisibility(View.VISIBLE);
                    mCaptureWorkingTipImg.setVisibility(View.GONE);
                    mCaptureWorkingTipText.setText(FrameworksStringUtils.getInstance().getString(R.string.capture_has_captured, EvoCamera.getInstance().getIntervalShootingCount()));
                    mSwitchVRBtn.setVisibility(View.GONE);
                } else {
                    mCaptureLastFrame.setVisibility(View.GONE);
                    mSwitchVRBtn.setVisibility(View.VISIBLE);
                }

                mEvoMode.setVisibility(View.VISIBLE);

            }
            break;
            case RECORD: {
                // Any of the four recording kinds counts as recording for the shutter, thumbnail,
                // settings and timer.
                boolean isRecording = EvoCamera.getInstance().isNormalRecording()
                        || EvoCamera.getInstance().isTimelapseRecording()
                        || EvoCamera.getInstance().isBulletTimeRecording()
                        || EvoCamera.getInstance().isHDRRecording();
                mCaptureShutter.setBackgroundResource(R.drawable.ic_record_shutter);
                mCaptureShutter.setSelected(isRecording);
                // Without a work the thumbnail stays INVISIBLE even while recording. With a work
                // it is GONE during recording.
                mCaptureThumb.setVisibility(mThumbnailWork == null ? View.INVISIBLE : (isRecording ? View.GONE : View.VISIBLE));
                mCaptureFilter.setVisibility(View.GONE);
                mCaptureSettingContainer.setVisibility(isRecording ? View.GONE : View.VISIBLE);
                mCaptureSettingRedDot.setVisibility(isCaptureSettingBtnRedDotVisible() ? View.VISIBLE : View.GONE);
                mCaptureModeRadioGroup.setVisibility(isRecording || mCaptureSetting.isChecked() || mCaptureFilter.isChecked() ? View.GONE : View.VISIBLE);
                mCaptureTimeText.setVisibility(isRecording ? View.VISIBLE : View.GONE);
                // Truncates to whole seconds. For example, 61999 ms shows as 61 s.
                mCaptureTimeText.setText(FrameworksSystemUtils.getFormattedTime(EvoCamera.getInstance().getRecordTimeMillis() / 1000L));
                mEvoMode.setVisibility(View.VISIBLE);
                mSwitchVRBtn.setVisibility(isRecording ? View.GONE : View.VISIBLE);
                mCaptureLivePlatForm.setVisibility(View.GONE);
                mCaptureLiveSetting.setVisibility(View.GONE);
                mCaptureLiveInfo.setVisibility(View.GONE);
                mCaptureTvResolutionBitrate.setVisibility(View.GONE);
                mCaptureYtChannelTitle.setText("");
                mCaptureTvLiveMsg.setText("");
                if (EvoCamera.getInstance().getCameraStatus() != EvoCamera.CameraStatus.READY || EvoCamera.getInstance().getStorageCardState() == 0) {
                    mCaptureTipView.setTipType(CaptureTipView.TipType.CONNECT_NORMAL);
                } else {
                    mCaptureShutter.setEnabled(false);
                }
                // Unlike CAPTURE, an ongoing recording does not disable the shutter here, because
                // the same button stops the recording.
                if (EvoCamera.getInstance().getCameraWorkingStatus() == EvoCamera.CameraWorkingStatus.STARTING
                        || EvoCamera.getInstance().getCameraWorkingStatus() == EvoCamera.CameraWorkingStatus.STOPPING) {
                    mCaptureShutter.setEnabled(false);
                }

                if (EvoCamera.getInstance().getCameraStatus() == EvoCamera.CameraStatus.READY) {
                    mCaptureSnackBar.setVisibility(View.VISIBLE);
                    mCaptureSnackBar.setText(FrameworksStringUtils.getInstance().getString(R.string.capture_low_resolution));
                }

                // 这些录制方式下不支持预览
                boolean isPreviewUnsupported = EvoCamera.getInstance().isTimelapseRecording()
                        || EvoCamera.getInstance().isBulletTimeRecording()
                        || EvoCamera.getInstance().isHDRRecording()
                        || (EvoCamera.getInstance().isNormalRecording()
                        && CaptureSettingUtils.getCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform()) == CaptureResolution.CAPTURE_1504P_100FPS);
                // This break leaves the RECORD case. The steps below run only when the preview is
                // unsupported.
                if (!isPreviewUnsupported) {
                    mCaptureLastFrame.setVisibility(View.GONE);
                    break;
                }
                mCaptureLastFrame.setVisibility(View.VISIBLE);
                mPlayer.setVisibility(View.GONE);
                mCaptureSnackBar.setVisibility(View.VISIBLE);
                mCaptureSnackBar.setText(FrameworksStringUtils.getInstance().getString(R.string.capture_not_support_preview));
                if (EvoCamera.getInstance().isTimelapseRecording()) {
                    mCaptureWorkingTipLayout.setVisibility(View.VISIBLE);
                    mCaptureWorkingTipImg.setVisibility(View.GONE);
                    Interval interval = CaptureSettingUtils.getInterval(Mode.TIMELAPSE);
                    CaptureResolution captureResolution = CaptureSettingUtils.getCaptureResolution(Mode.TIMELAPSE, getLivePlatform());
                    // 延时摄影最终成片时长
                    long finalVideoTime = EvoCamera.getInstance().getRecordTimeMillis() / interval.mValue / captureResolution.mFps;
                    mCaptureWorkingTipText.setText(FrameworksStringUtils.getInstance().getString(R.string.capture_final_video_time, FrameworksSystemUtils.getFormattedTime(finalVideoTime)));
                }
            }
            break;
            case LIVE_ANIMATION:
            case LIVE: {
                mLiveStopYt.setVisibility(View.GONE);
                // LIVE and LIVE_ANIMATION differ here only in the effect strategy, which is set
                // again on every update.
                mPlayer.setEffectStrategy(mCaptureMode == CaptureMode.LIVE ? new IPlayerView.FishEye2LittleStartStrategy() : new LittleStarStrategy());
                mCaptureFilter.setVisibility(View.GONE);
                mCaptureSettingContainer.setVisibility(View.GONE);
                mCaptureLivePlatForm.setVisibility(View.VISIBLE);
                mCaptureLiveSetting.setVisibility(View.VISIBLE);
                mCaptureThumb.setVisibility(View.GONE);
                mCaptureTvResolutionBitrate.setVisibility(View.VISIBLE);
                mCaptureTipView.setTipType(CaptureTipView.TipType.CONNECT_LIVE);
                mCaptureLastFrame.setVisibility(View.GONE);
                // The message is refreshed on every update, whatever the live status.
                mCaptureTvLiveMsg.setText(mLiveManager.getMsg());

                switch (mLiveManager.getLiveStatus()) {
                    case STATUS_INIT: {
                        mCaptureShutter.setBackgroundResource(R.drawable.live_shutter);
                        mLiveStopYt.setVisibility(View.GONE);
                        // In the initial state, the mode selector hides only while the live
                        // settings panel is open.
                        mCaptureModeRadioGroup.setVisibility(mCaptureLiveSetting.isChecked() ? View.GONE : View.VISIBLE);
                        mCaptureLivePlatForm.setEnabled(EvoCamera.getInstance().isReady());
                        mCaptureLiveSetting.setEnabled(EvoCamera.getInstance().isReady());

                        mCaptureTimeText.setVisibility(View.GONE);
                        mCaptureTimeText.setText("");
                    } break;
                    case STATE_LIVING: {
                        // Only platform value 1 gets the stop button and the pause icon. Every
                        // other value shows the play icon.
                        if (getLivePlatform() == 1) {
                            mLiveStopYt.setVisibility(View.VISIBLE);
                            mCaptureShutter.setBackgroundResource(R.drawable.live_select_btn_pause);
                        } else {
                            mLiveStopYt.setVisibility(View.GONE);
                            mCaptureShutter.setBackgroundResource(R.drawable.live_shutter_btn_play);
                        }
                        // The shutter is disabled while the live manager reports an operation in
                        // progress, so taps cannot overlap.
                        mCaptureShutter.setEnabled(!mLiveManager.isProgressing());
                        mCaptureModeRadioGroup.setVisibility(View.GONE);
                        mCaptureLivePlatForm.setEnabled(false);
                        mCaptureLiveSetting.setEnabled(false);

                        mCaptureTimeText.setVisibility(View.VISIBLE);
                    } break;
                    case STATUS_PAUSE: {
                        mCaptureShutter.setEnabled(!mLiveManager.isProgressing());
                        mLiveStopYt.setVisibility(View.VISIBLE);
                        mCaptureShutter.setBackgroundResource(R.drawable.live_shutter_btn_resume);
                        mCaptureModeRadioGroup.setVisibility(View.GONE);
                        mCaptureLivePlatForm.setEnabled(false);
                        mCaptureLiveSetting.setEnabled(false);

                        mCaptureTimeText.setVisibility(View.VISIBLE);
                    } break;
                    case STATE_PUSHING: {
                        mCaptureShutter.setBackgroundResource(R.drawable.live_shutter_btn_play);
                        mLiveStopYt.setVisibility(View.GONE);
                        mCaptureModeRadioGroup.setVisibility(View.GONE);
                        mCaptureLivePlatForm.setEnabled(false);
                        mCaptureLiveSetting.setEnabled(false);

                        mCaptureTimeText.setVisibility(View.GONE);
                        mCaptureTimeText.setText("");
                    } break;
                    case STATE_STOPPING: {
                        mCaptureShutter.setBackgroundResource(R.drawable.live_shutter);
                        mCaptureShutter.setEnabled(false);
                        mLiveStopYt.setVisibility(View.GONE);
                        mCaptureModeRadioGroup.setVisibility(View.GONE);
                        mCaptureLivePlatForm.setEnabled(false);
                        mCaptureLiveSetting.setEnabled(false);
                        mCaptureTimeText.setVisibility(View.GONE);
                        mCaptureTimeText.setText("");
                    } break;
                    case STATE_PREPARING: {
                        mCaptureShutter.setBackgroundResource(R.drawable.live_shutter_btn_play);
                        mLiveStopYt.setVisibility(View.GONE);
                        mCaptureModeRadioGroup.setVisibility(View.GONE);
                        mCaptureLivePlatForm.setEnabled(false);
                        mCaptureLiveSetting.setEnabled(false);
                        mCaptureTimeText.setVisibility(View.GONE);
                        mCaptureTimeText.setText("");
                    } break;
                    default:
                        break;
                }
                // Runs after the live-status switch so that any connection other than ADAPTER
                // overrides whatever that switch enabled. It also hides the preview and shows the
                // tip.
                if (EvoCamera.getInstance().getConnectMethod() != EvoCamera.ConnectMethod.ADAPTER) {
                    mCaptureLivePlatForm.setEnabled(false);
                    mCaptureLiveSetting.setEnabled(false);
                    mPlayer.setVisibility(View.GONE);
                    mCaptureTipView.setVisibility(View.VISIBLE);
                    mCaptureShutter.setEnabled(false);
                }
            } break;
            default:
                break;
        }

        // update battery
        mCaptureIvBattery.setImageLevel((EvoCamera.getInstance().getBatteryLevel() - 1) / 10);
        // Reached only when neither VR mode nor a hide flag is set.
        updateLivePlatform();
    }
}
