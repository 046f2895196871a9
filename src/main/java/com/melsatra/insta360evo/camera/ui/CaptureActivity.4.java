package com.melsatra.insta360evo.camera.ui;

import android.os.Handler;
import android.widget.RadioButton;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.NoOrientationControl;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.camera.EvoCamera;
import com.melsatra.insta360evo.camera.ui.view.CountDownView;
import com.melsatra.insta360evo.camera.utils.CaptureSettingUtils;
import com.melsatra.insta360evo.event.CameraStorageStateChangeEvent;
import com.melsatra.insta360evo.model.work.FileManager;
import com.melsatra.insta360evo.statistic.camera.CaptureUmengAnalytics;
import com.melsatra.insta360evo.utils.EvoSystemUtils;
import com.melsatra.insta360evo.view.player.CapturePlayerView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Capture screen. It drives loading, toasts and mode buttons from camera status callbacks and
 * storage events.
 */
@NoOrientationControl
public class CaptureActivity extends FrameworksActivity implements EvoCamera.IEvoCameraStatusChangeCallback, FileManager.IOneWorkUpdateListener {

    private Handler mHandler;
    /**
     * Record size seen on the previous status callback; used only to detect when the size crosses
     * a threshold.
     */
    private long mLastRecordSize;
    private boolean mIsNeedRestartRecord;
    private CapturePlayerView mPlayer;
    private CaptureMode mCaptureMode;
    private boolean mIsClickRecord; // 是否已点击录制, 用于延迟在SD卡插入后开始录制(如果SD卡插入时, preview还未启动完成, 则之后preview启动完成后会马上开始录制)

    private CountDownView mCaptureCountDownView;

    private InstaToast mRecordAutoStopToast;
    private InstaToast mCheckStorageToast;

    private RadioButton mCaptureModeCapture;
    private RadioButton mCaptureModeRecord;

    private boolean mIsPressFinish;

    @Override
    public void onEvoCameraStatusChange() {
        EvoCamera cameraInstance = EvoCamera.getInstance();
        // 预览流开启/结束
        if (cameraInstance.onPreviewStatusChanged()) {
            switch (cameraInstance.getPreviewStatus()) {
                case OPENING: {
                    showLoading();
                    break;
                }
                case OPENED: {
                    hideLoading();
                    if (mPlayer != null) {
                        mPlayer.playSource();
                    }
                    // there is already a working session / reconnect a switched on session
                    if (EvoCamera.getInstance().isCameraWorking()) {
                        updateAppSetting();
                    } else {
                        updateAllSetting();
                    }
                    // A record click made before the preview finished opening starts recording
                    // now.
                    if (mIsClickRecord) {
                        doNormalRecord();
                    }
                    break;
                }
                case CLOSED: {
                    // When the preview closes, the countdown and live stream stop and the player
                    // resources are released.
                    mCaptureCountDownView.stopCount();
                    stopLive(false);
                    if (mPlayer != null) {
                        mPlayer.destroyResources();
                    }
                    break;
                }
            }
        }

        // 拍摄状态改变
        EvoCamera.CameraWorkingType type = cameraInstance.getChangedCameraWorkingType();
        if (type == EvoCamera.CameraWorkingType.CAPTURE) {
            if (cameraInstance.isCapturing()) {
                showLoading();
            } else {
                hideLoading();
                int errorCode = cameraInstance.getCameraWorkingErrorCode();
                if (errorCode == 0) {
                    String capturePath = cameraInstance.getCapturePath();
                    // A successful capture with no path neither calls the finish handler nor shows
                    // a toast.
                    if (capturePath != null) {
                        onCaptureFinish(capturePath);
                    }
                } else {
                    CaptureUmengAnalytics.captureCaptureFail(errorCode);
                    showToast(new InstaToast().setInfoText(R.string.capture_fail).setErrorCode(errorCode));
                }
            }
        }
        if (type == EvoCamera.CameraWorkingType.HDR_CAPTURE) {
            if (cameraInstance.isHDRCapturing()) {
                showLoading();
            } else {
                hideLoading();
                int errorCode = cameraInstance.getCameraWorkingErrorCode();
                if (errorCode == 0) {
                    String[] capturePaths = cameraInstance.getHDRCapturePaths();
                    // As with single capture, success with null paths is silently ignored.
                    if (capturePaths != null) {
                        onHDRCaptureFinish(capturePaths);
                    }
                } else {
                    CaptureUmengAnalytics.captureCaptureFail(errorCode);
                    showToast(new InstaToast().setInfoText(R.string.capture_fail).setErrorCode(errorCode));
                }
            }
        }
        if (type == EvoCamera.CameraWorkingType.INTERVAL_SHOOTING) {
            switch (EvoCamera.getInstance().getCameraWorkingStatus()) {
                case STARTING: {
                    showLoading();
                    break;
                }
                case WORKING: {
                    // The camera's working type decides the mode, so the capture button is
                    // switched to match it.
                    if (mCaptureMode != CaptureMode.CAPTURE) {
                        mCaptureModeCapture.toggle();
                    }
                    hideLoading();
                    break;
                }
                case STOPPING: {
                    showLoading();
                    break;
                }
                case IDLE: {
                    if (mCaptureMode == CaptureMode.CAPTURE
                            && EvoCamera.getInstance().getPreviewStatus() == EvoCamera.PreviewStatus.OPENED) {
                        hideLoading();

                        onIntervalShootingFinish();
                        break;
                    }
                    // In any other mode, or with the preview not opened, the IDLE state returns at
                    // once, skipping the pending finish check and the updateUI call below.
                    return;
                }
            }
        }

        // will record stop
        if (cameraInstance.isNormalRecording()
                || cameraInstance.isTimelapseRecording()
                || cameraInstance.isBulletTimeRecording()
                || cameraInstance.isHDRRecording()) {
            long recordSize = getRecordSize();
            // Shows the stop warning once, on the callback where the record size turns from
            // negative to zero or more, not on every callback after that.
            if (mLastRecordSize < 0 && recordSize >= 0) {
                showToast(new InstaToast().setInfoText(R.string.capture_record_stop_toast).setType(InstaToast.Type.Error));
            }
            // Compared against the previous callback's size, so the toast is hidden only on the
            // call where the size first reaches the threshold from below. If one jump goes from
            // below the threshold to zero or more, the toast shown just above is hidden in the
            // same call.
            if (mLastRecordSize < -10737418L && recordSize >= -10737418L) {
                hideToast();
            }
            mLastRecordSize = recordSize;
        }

        // 录制状态改变
        if (type == EvoCamera.CameraWorkingType.NORMAL_RECORD
                || type == EvoCamera.CameraWorkingType.BULLET_TIME
                || type == EvoCamera.CameraWorkingType.TIMELAPSE_RECORD
                || type == EvoCamera.CameraWorkingType.HDR_RECORD) {
            switch (EvoCamera.getInstance().getCameraWorkingStatus()) {
                case STARTING: {
                    showLoading();
                    break;
                }
                case WORKING: {
                    // The camera's working type decides the mode, so the record button is switched
                    // to match it.
                    if (mCaptureMode != CaptureMode.RECORD) {
                        mCaptureModeRecord.toggle();
                    }
                    if (CaptureSettingUtils.getIsGSVOpened(CaptureSettingUtils.getMode(mCaptureMode), EvoCamera.getInstance().getEVOMode())
                            || CaptureSettingUtils.getIsDashboardOpened(CaptureSettingUtils.getMode(mCaptureMode))) {
                        // GPS data is collected only when GSV or the dashboard is enabled for the
                        // current mode.
                        mHandler.post(mCollectGpsDataRunnable);
                    }
                    hideLoading();
                    break;
                }
                case STOPPING: {
                    showLoading();
                    break;
                }
                case IDLE: {
                    if (mCaptureMode == CaptureMode.RECORD
                            && EvoCamera.getInstance().getPreviewStatus() == EvoCamera.PreviewStatus.OPENED) {
                        hideLoading();

                        if (mRecordAutoStopToast != null) {
                            hideToast(mRecordAutoStopToast);
                            mRecordAutoStopToast = null;
                        }
                        if (cameraInstance.onInnerRecordStopped()) {
                            // GPS collection posted while working is removed only here, on an
                            // inner stop.
                            mHandler.removeCallbacks(mCollectGpsDataRunnable);
                            String recordPath = cameraInstance.getRecordPath();
                            switch (cameraInstance.getInnerRecordStopErrorCode()) {
                                case 0:
                                    showToast(new InstaToast().setInfoText(R.string.record_stop_for_over_time_limit).setType(InstaToast.Type.Warn));
                                    // A null or all-whitespace path means there is no file to
                                    // restart into.
                                    if (recordPath != null && !recordPath.trim().equals("")) {
                                        // Only the over-time-limit stop, with a non-blank record
                                        // path, marks the recording to be restarted.
                                        mIsNeedRestartRecord = true;
                                    }
                                    break;
                                case 1:
                                    showToast(new InstaToast().setInfoText(R.string.record_stop_for_storage_full).setType(InstaToast.Type.Warn));
                                    break;
                                case 2:
                                    showToast(new InstaToast().setInfoText(R.string.record_stop_for_other_situation).setType(InstaToast.Type.Warn));
                                    break;
                                case 3:
                                    showToast(new InstaToast().setInfoText(R.string.record_stop_for_over_file_number_limit).setType(InstaToast.Type.Warn));
                                    break;
                                case 4:
                                    showToast(new InstaToast().setInfoText(R.string.record_stop_for_low_card_speed).setType(InstaToast.Type.Warn));
                                    break;
                                case 5:
                                    showToast(new InstaToast().setInfoText(R.string.record_stop_for_muxer_system_error).setType(InstaToast.Type.Warn));
                                    break;
                                case 6:
                                    showToast(new InstaToast().setInfoText(R.string.record_stop_for_drop_frame).setType(InstaToast.Type.Warn));
                                    break;
                            }
                            if (recordPath != null && !recordPath.trim().equals("")) {
                                // 保存信息并等待signal
                                String filePath = EvoSystemUtils.getUrlsFromRepresentativeFileUrl(recordPath)[0];
                                // onRecordFinish runs only from the save callback, so it waits
                                // until the extra info for the first file of the group has been
                                // written.
                                saveFileExtraInfoWhenRecordError(filePath, i -> onRecordFinish(type, recordPath));
                            }
                        } else {
                            int errorCode = EvoCamera.getInstance().getCameraWorkingErrorCode();
                            String recordPath = cameraInstance.getRecordPath();
                            if (errorCode == 0) {
                                if (recordPath != null && !recordPath.trim().equals("")) {
                                    hideLoading();
                                    onRecordFinish(type, recordPath);
                                }
                            } else {
                                CaptureUmengAnalytics.captureRecordFail(errorCode);
                                showToast(new InstaToast().setInfoText(R.string.record_fail).setErrorCode(errorCode));
                            }
                        }
                        updatePreviewStreamStatus();
                        break;
                    }
                    // Returning here skips the pending finish check and the updateUI call below
                    // whenever the record mode or the opened preview does not hold.
                    return;
                }
            }
        }

        if (EvoCamera.getInstance().getCameraWorkingStatus() == EvoCamera.CameraWorkingStatus.IDLE) {
            // Pressing finish during work only sets the flag; the activity closes on the first
            // callback that finds the camera idle.
            if (mIsPressFinish) {
                finish();
            }
        }

        // Posted with runOnUiThread so updateUI always runs on the main thread, whatever thread
        // delivers the status callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateUI();
            }
        });
    }

    /********************************************** SD卡检测 **********************************************/

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvoCameraStorageStateChangeEvent(CameraStorageStateChangeEvent event) {
        // Only event -113 with error code 0 is handled; every other storage event is ignored.
        if (event.getEventId() == -113 && event.getErrorCode() == 0) {
            if (mCheckStorageToast != null) {
                hideToast(mCheckStorageToast);
                mCheckStorageToast = null;
            }
            // Live modes do not check storage.
            if (mCaptureMode != CaptureMode.LIVE_ANIMATION && mCaptureMode != CaptureMode.LIVE) {
                checkStorage();
            }
            if (EvoCamera.getInstance().isIntervalShooting()) {
                // Interval shooting is stopped when the storage card state is nonzero.
                if (EvoCamera.getInstance().getStorageCardState() != 0) {
                    EvoCamera.getInstance().stopIntervalShooting();
                }
            }
            updatePreviewStreamStatus();
            updateUI();
        }
    }

    // 当前拍摄模式
    public enum CaptureMode {
        CAPTURE,
        RECORD,
        LIVE,
        LIVE_ANIMATION,
    }
}
