package com.melsatra.insta360evo.camera.ui;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.NoOrientationControl;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.camera.EvoCamera;
import com.melsatra.insta360evo.camera.EvoCameraDetector;
import com.melsatra.insta360evo.camera.settings.CaptureResolution;
import com.melsatra.insta360evo.camera.settings.CaptureSetting;
import com.melsatra.insta360evo.camera.settings.Mode;
import com.melsatra.insta360evo.camera.ui.view.CountDownView;
import com.melsatra.insta360evo.camera.utils.CaptureSettingUtils;
import com.melsatra.insta360evo.event.CameraCaptureButtonTriggerEvent;
import com.melsatra.insta360evo.event.CameraCaptureModeChangeEvent;
import com.melsatra.insta360evo.event.CameraEVOModeChangeEvent;
import com.melsatra.insta360evo.live.LiveListener;
import com.melsatra.insta360evo.live.LiveManager;
import com.melsatra.insta360evo.live.platform.LivePlatform;
import com.melsatra.insta360evo.live.ui.LiveChoiceActivity;
import com.melsatra.insta360evo.model.work.FileManager;
import com.melsatra.insta360evo.statistic.camera.CaptureUmengAnalytics;
import com.melsatra.insta360evo.view.player.CapturePlayerView;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NoOrientationControl
public class CaptureActivity extends FrameworksActivity implements EvoCamera.IEvoCameraStatusChangeCallback,
        FileManager.IOneWorkUpdateListener {

    private TextView mCaptureTimeText;
    private CheckBox mCaptureSetting;
    private Button mCaptureShutter;
    private RadioButton mCaptureModeCapture;
    private RadioButton mCaptureModeRecord;


    private boolean mIsVRMode;
    /**
     * True only during a shutter call that a camera button triggered.
     */
    private boolean mIsCameraTriggerButtonItself;


    private CountDownView mCaptureCountDownView;
    private CapturePlayerView mPlayer;

    /* 当前模式 */
    private CaptureMode mCaptureMode;
    private int mTempLiveTimeCount;
    private LiveManager mLiveManager;

    public enum CaptureMode {
        CAPTURE,    // 拍照
        RECORD,     // 录像
        LIVE,       // 相机直播
        LIVE_ANIMATION  // 特效直播
    }

    /**
     * Within the service period the dialog offers an update. Otherwise it only offers an
     * acknowledgement. Both dialogs use the same fragment tag.
     */
    private void showFirmwareUpdateConfirmDialog(boolean isInServicePeriod) {
        if (isInServicePeriod) {
            new ConfirmDialog()
                    .setTitleVisible(false)
                    .setDescription(R.string.capture_firmware_outdate)
                    .setPrimaryBtnVisible(true)
                    .setBtnPrimaryText(R.string.capture_firmware_version_update)
                    .setSecondaryBtnVisible(true)
                    .setButtonSecondary(R.string.cancel)
                    .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                        @Override
                        public void onBtnPrimaryClicked() {

                        }

                        @Override
                        public void onBtnSecondaryClicked() {

                        }
                    }).show(getSupportFragmentManager(), "dialog_firmware_update_tag");
        } else {
            new ConfirmDialog()
                    .setTitleVisible(false)
                    .setDescription(R.string.capture_firmware_outdate_no_service_version)
                    .setPrimaryBtnVisible(true)
                    .setBtnPrimaryText(R.string.sure)
                    .setSecondaryBtnVisible(false)
                    .show(getSupportFragmentManager(), "dialog_firmware_update_tag");
        }
    }

    /**
     * The red dot is shown only when the camera is READY and one of the settings supported in the
     * current mode is flagged. Because getModeRedDotMap returns an empty map, this always yields
     * false.
     */
    private boolean isCaptureSettingBtnRedDotVisible() {
        // 相机状态不是 Ready 一律不显示
        if (EvoCamera.getInstance().getCameraStatus() != EvoCamera.CameraStatus.READY) {
            return false;
        }
        Map<CaptureSetting, Boolean> captureSettingRedDotMap = getCaptureSettingRedDotMap();
        List<CaptureSetting> captureSettingList = CaptureSettingUtils.getSupportedCaptureSettingList(mCaptureMode, getLivePlatform(), EvoCamera.getInstance().getEVOMode());
        for (CaptureSetting setting : captureSettingList) {
            // Boolean.TRUE.equals treats a missing key, which returns null, as not flagged.
            if (Boolean.TRUE.equals(captureSettingRedDotMap.get(setting))) {
                return true;
            }
        }
        return false;
    }

    private Map<CaptureSetting, Boolean> getCaptureSettingRedDotMap() {
        Map<CaptureSetting, Boolean> map = new HashMap<>();
        Map<Mode, Boolean> modeRedDotMap = getModeRedDotMap();
        List<Mode> modeList = CaptureSettingUtils.getSupportedModeList(mCaptureMode);
        for (Mode mode : modeList) {
            if (Boolean.TRUE.equals(modeRedDotMap.get(mode))) {
                // Only the MODE key is ever set. One flagged mode is enough, so the loop stops
                // there.
                map.put(CaptureSetting.MODE, true);
                break;
            }
        }
        return map;
    }

    private Map<Mode, Boolean> getModeRedDotMap() {
        // 现在暂时无需显示 Mode 的红点
        return new HashMap<>();
    }
    private int netWorkChangeCount = 0;
    private int getLivePlatform() {
        return LiveManager.getPlatform(mCaptureMode);
    }

    /**
     * 尝试开启直播
     */
    private void tryGeneryLive() {

        // Only effects live checks for microphone permission here.
        if (mCaptureMode == CaptureMode.LIVE_ANIMATION) {
            //特效直播
            if (!detectionPermission()) {
                return;
            }
        }

        // Only the AVAILABLE and ERROR results lead anywhere. Any other status does nothing.
        if (mLiveManager.checkLive() == LivePlatform.LiveAvailableStatus.AVAILABLE) {
            // 判断是否可以直播
            // 判断网络对不对
            if (!FrameworksSystemUtils.isNetWorkAvailable(this)) {
                showToast(new InstaToast().setInfoText(R.string.network_error));
                return;
            }
            // A working non-Wi-Fi connection asks for confirmation first. The confirm button calls
            // startLive directly.
            if (!FrameworksSystemUtils.isWifiNetWorkAvailable()) {
                showMobileNetwork();
                return;
            }

            // 检测网络是否连接到相机的 AP，若是也无法直播
            if (EvoCamera.getInstance().getConnectMethod() == EvoCamera.ConnectMethod.ADAPTER
                    && EvoCameraDetector.isConnectCameraWithWifiAP()) {
                showToast(new InstaToast().setInfoText(R.string.ap_network_error_toast_when_create_live)
                        .setType(InstaToast.Type.Warn));
                return;
            }

            startLive();
        } else if (mLiveManager.checkLive() == LivePlatform.LiveAvailableStatus.ERROR) {
            startLiveChoiceActivity();
        }
    }

    private boolean detectionPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            setNoMicPermission();
            return false;
        }
        return true;
    }

    private void setNoMicPermission() {
        showToast(new InstaToast()
                .setInfoText(R.string.no_mic_permission)
                .setDisappearType(InstaToast.DisappearType.Never)
                .setType(InstaToast.Type.Snackbar)
                .setOperationText(R.string.set_permission)
                .setOnOperationClicked(new InstaToast.IOnOperationClickedListener() {
                    @Override
                    public void onOperationClicked() {
                        getAppDetailSettingIntent();
                    }
                }));
    }

    /**
     * 启动应用的设置
     */
    public void getAppDetailSettingIntent() {
        Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK opens the settings screen in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The details screen is opened through a package: URI. The older branch uses the settings
        // app's InstalledAppDetails activity with a package-name extra instead.
        if (Build.VERSION.SDK_INT >= 9) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(intent);
    }


    public void startLive() {
        // Setting popups are closed before the session starts, so no setting changes while the
        // stream is being set up.
        dismissAllChildCaptureSettingPopupWindows();

        mLiveManager.startLive(new LiveListener() {
            @Override
            public void onStatusChanged() {

                // This same callback reports start, push success, pause and resume, so each branch
                // routes to the camera in LIVE mode and to the player otherwise.
                LivePlatform.LiveError error = mLiveManager.getError();
                // Each live error is matched by identity against the LivePlatform constants. Any
                // value that is not listed ends the live session.
                if (error == LivePlatform.OK) {
                    String rtmpUrl = mLiveManager.getRtmpUrl();
                    if (rtmpUrl != null) {
                        if (mCaptureMode == CaptureMode.LIVE) {
                            startLiveWithCamera(rtmpUrl);
                        } else {
                            startLiveWithPlayer(rtmpUrl);
                        }
                    }
                } else if (error == LivePlatform.LIVE_SUCCESS_FOR_YOUTUBE) {
                    if (mCaptureMode == CaptureMode.LIVE) {
                        EvoCamera.getInstance().startLiveRecord();
                    } else {
                        mPlayer.startLiveRecord();
                    }
                } else if (error == LivePlatform.PAUSE_SUCCESS) {
                    if (mCaptureMode == CaptureMode.LIVE) {
                        EvoCamera.getInstance().pauseTimeCount();
                    } else {
                        mPlayer.pauseTimeCount();
                    }
                } else if (error == LivePlatform.RESUME_SUCCESS) {
                    if (mCaptureMode == CaptureMode.LIVE) {
                        EvoCamera.getInstance().resumeTimeCount();
                    } else {
                        mPlayer.resumeTimeCount();
                    }
                } else {
                    stopLive(false);

                }
                updateUI();
            }
        });
        // A receiver is registered on every start and the network-change counter is reset for the
        // new session.
        registerReceiver(wifiStateReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        netWorkChangeCount = 0;
        updateUI();
    }


    private void stopLive(boolean force) {
        // 关闭直播
        if (mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATUS_INIT) {
            return;
        }

        // The elapsed time reported on stop comes from the camera's record time in LIVE mode and
        // from the player's live time otherwise. It falls back to 0 when there is no player.
        mLiveManager.stopLive(force, mCaptureMode == CaptureMode.LIVE ? EvoCamera.getInstance().getRecordTimeMillis() : mPlayer != null ? mPlayer.getLiveTimeMillis() : 0);

        // The status is read after mLiveManager.stopLive has run. Pushing, living and paused
        // streams are stopped at their source. Preparing or stopping sessions are only reset to
        // init.
        if (mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATE_PUSHING
                || mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATE_LIVING
                || mLiveManager.getLiveStatus() ==LivePlatform.LivePlatformStatus.STATUS_PAUSE) {
            // 停止推流
            if (mCaptureMode == CaptureMode.LIVE) {
                stopLiveWithCamera();
            } else {
                stopLiveWithPlayer();
            }
        } else if (mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATE_PREPARING
                || mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATE_STOPPING) {
            //取消
            mLiveManager.setLiveStatus(LivePlatform.LivePlatformStatus.STATUS_INIT);
            // This reports the duration stored by the last stopLiveWith* call, not a freshly
            // measured one.
            CaptureUmengAnalytics.CameraPage_StopLiveSuccess(mCaptureMode, mTempLiveTimeCount);
        }
        updateUI();
        // The receiver is registered only in startLive, and unregisterReceiver throws when the
        // receiver is not registered. The exception is therefore caught here.
        try {
            unregisterReceiver(wifiStateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void startLiveWithCamera(String rtmpUrl) {
        CaptureResolution captureResolution = CaptureSettingUtils.getCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform());
        int fps = CaptureSettingUtils.getFps(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform());
        String offsetForPlay = getOffsetForPlay();
        // The camera takes the bitrate scaled by 1,000,000, so a setting of 10 becomes 10,000,000.
        // The int product stays in range only while getBitrate returns 2147 or less. The player
        // path passes the value unscaled.
        EvoCamera.getInstance().startLive(captureResolution.mWidth, captureResolution.mHeight, fps,
                CaptureSettingUtils.getBitrate(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform()) * 1000 * 1000,
                rtmpUrl, offsetForPlay, new EvoCamera.IEvoCameraLiveCallback() {
                    @Override
                    public void onLiveFinished(int errorCode) {
                        // An error code of 0 means a normal finish and returns straight to init.
                        // Any other code is shown to the user and ends the session without force.
                        if (errorCode == 0) {
                            mLiveManager.setLiveStatus(LivePlatform.LivePlatformStatus.STATUS_INIT);
                        } else {
                            // Setting the status to stopping before stopLive means stopLive takes
                            // the cancel branch instead of stopping the camera stream a second
                            // time, unless mLiveManager.stopLive changes the status.
                            mLiveManager.setLiveStatus(LivePlatform.LivePlatformStatus.STATE_STOPPING);
                            showToast(new InstaToast().setInfoText(R.string.live_fail).setErrorCode(errorCode));
                            stopLive(false);
                        }
                        updateUI();
                    }

                    @Override
                    public void onLiveTimeChanged(long time) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The time arrives in milliseconds and is shown as whole seconds.
                                // The update is posted to the UI thread before the view is
                                // touched.
                                mCaptureTimeText.setText(FrameworksSystemUtils.getFormattedTime(time / 1000));
                            }
                        });
                    }

                    @Override
                    public void onLivePushed() {
                        CaptureUmengAnalytics.CameraPage_LivePushSuccess(mCaptureMode);

                        // For platform 1 the status is not moved to living and recording is not
                        // started here.
                        if (getLivePlatform() != 1) {
                            mLiveManager.setLiveStatus(LivePlatform.LivePlatformStatus.STATE_LIVING);
                            EvoCamera.getInstance().startLiveRecord();
                        }
                        updateUI();
                    }
                });
    }

    private void stopLiveWithCamera() {
        // Milliseconds are truncated to whole seconds, so 9999 ms is recorded as 9.
        mTempLiveTimeCount = (int) (EvoCamera.getInstance().getLiveTimeMillis() / 1000);
        CaptureUmengAnalytics.CameraPage_StopLive(mCaptureMode, mTempLiveTimeCount);
        EvoCamera.getInstance().stopLive();
        mLiveManager.setLiveStatus(LivePlatform.LivePlatformStatus.STATE_STOPPING);

        // The preview stream is restarted once the camera leaves live mode.
        resetPreviewStream();
    }

    private void stopLiveWithPlayer() {
        mTempLiveTimeCount = (int) (mPlayer.getLiveTimeMillis() / 1000);
        CaptureUmengAnalytics.CameraPage_StopLive(mCaptureMode, mTempLiveTimeCount);
        mPlayer.stopLiveAnimation();
        mLiveManager.setLiveStatus(LivePlatform.LivePlatformStatus.STATE_STOPPING);
    }

    private void startLiveWithPlayer(String rtmpUrl) {
        if (mPlayer != null) {
            int[] sourceViewSize = CaptureSettingUtils.getSourceViewSize();
            int scaledWidth = sourceViewSize[0], scaledHeight = sourceViewSize[1];
            int height = CaptureSettingUtils.getCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform()).mHeight;
            // Width keeps the source view's aspect ratio at the target height. For example, a
            // 1920x1080 source at height 720 gives 1920 * 720 / 1080 = 1280. Multiplying before
            // dividing keeps integer precision, and the result is truncated.
            int width = scaledWidth * height / scaledHeight;
            int bps = CaptureSettingUtils.getBitrate(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform());
            int fps = CaptureSettingUtils.getFps(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform());
            mPlayer.startLiveAnimation(width, height, fps, bps, rtmpUrl, new CapturePlayerView.ILiveAnimationCallback() {
                @Override
                public void onInfo(int what, int extra, Object object) {
                    // 推流连接完成
                    if (what == 2) {
                        CaptureUmengAnalytics.CameraPage_LivePushSuccess(mCaptureMode);

                        // Same platform 1 exception as in the camera path.
                        if (getLivePlatform() != 1) {
                            mLiveManager.setLiveStatus(LivePlatform.LivePlatformStatus.STATE_LIVING);
                            mPlayer.startLiveRecord();
                        }
                        updateUI();
                    }
                }

                @Override
                public void refreshTime() {
                    mCaptureTimeText.setText(FrameworksSystemUtils.getFormattedTime(mPlayer.getLiveTimeMillis() / 1000));
                }

                @Override
                public void onComplete() {
                    mLiveManager.setLiveStatus(LivePlatform.LivePlatformStatus.STATUS_INIT);
                    updateUI();
                }

                @Override
                public void onError(int errorCode) {
                    showToast(new InstaToast().setInfoText(R.string.live_fail).setErrorCode(errorCode));
                    // Same order as the camera path: mark the session as stopping first, then let
                    // stopLive reset it to init.
                    mLiveManager.setLiveStatus(LivePlatform.LivePlatformStatus.STATE_STOPPING);
                    stopLive(false);
                }
            });
        }
    }


    private void startLiveChoiceActivity() {
        Intent intent = new Intent(this, LiveChoiceActivity.class);
        // The enum is passed as a Serializable extra under "capture_mode".
        intent.putExtra("capture_mode", mCaptureMode);
        startActivity(intent);
    }

    private void showMobileNetwork() {
        new ConfirmDialog()
                .setTitle(R.string.live_start_title)
                .setDescription(R.string.live_mobile_content)
                .setIcon(R.drawable.dialog_ic_problem)
                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnSecondaryClicked() {

                    }

                    @Override
                    public void onBtnPrimaryClicked() {
                        startLive();
                    }
                }).show(getSupportFragmentManager(), "showMobileNetwork");
    }

    private void showExitLiveDialog() {
        new ConfirmDialog()
                .setTitle(R.string.live_exit_title)
                .setDescription(getLivePlatform() == 1 ? R.string.live_stop_content_long : R.string.live_stop_content)
                .setIcon(R.drawable.dialog_ic_problem)
                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnSecondaryClicked() {

                    }

                    @Override
                    public void onBtnPrimaryClicked() {
                        // On platform 2, the stop is refused during the first 10000 ms (10 s) of
                        // live time, measured on whichever source is active. The dialog simply
                        // closes without stopping.
                        if (getLivePlatform() == 2 && ((mCaptureMode == CaptureMode.LIVE && EvoCamera.getInstance().getLiveTimeMillis() < 10000)
                                || (mCaptureMode == CaptureMode.LIVE_ANIMATION && mPlayer != null && mPlayer.getLiveTimeMillis() < 10000))) {
                            showToast(new InstaToast().setInfoText(R.string.wb_live_time_limit_desc));
                            return;
                        }
                        // A confirmed exit passes force = true, unlike the error paths, which pass
                        // false.
                        stopLive(true);
                    }
                }).show(getSupportFragmentManager(), "showExitLiveDialog");
    }

    private void showNetworkChange() {
        new ConfirmDialog()
                .setTitle(R.string.live_wifi_title)
                .setDescription(R.string.live_change_net)
                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {

                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                        // In this dialog the secondary button retries the live start and the
                        // primary button does nothing.
                        tryGeneryLive();
                    }
                }).show(getSupportFragmentManager(), "showNetworkChange");
    }
    private void showNotification() {
        // The notification is posted only while a session is neither idle nor stopping. Id 1226
        // must match the one cancelled in dismissNotification, and posting again with it replaces
        // the earlier notification.
        if (mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATUS_INIT ||
                mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATE_STOPPING) {
            return;
        }
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(this.NOTIFICATION_SERVICE);
        Notification.Builder mBuilder = new Notification.Builder(this);
        mBuilder.setSmallIcon(R.drawable.icon);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon));
        mBuilder.setAutoCancel(true);
        mBuilder.setContentTitle(FrameworksStringUtils.getInstance().getString(R.string.living_pormpt));
        mNotificationManager.notify(1226, mBuilder.build());
    }
    /**
     * 消除通知
     */
    private void dismissNotification() {
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(this.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(1226);
    }

    @Override
    public InstaToast.ToastTheme getAirToastTheme() {
        return InstaToast.ToastTheme.light;
    }




    private interface IAfterCountCallback {
        void onAfterCount();
    }

    private interface ISaveFileExtraInfoCallback {
        void onResult(int status);
    }

    private interface ICaptureScreenCallback {
        void onFinish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraEVOModeChangeEvent(CameraEVOModeChangeEvent event) {
        // Only events carrying this id are handled. All others are ignored.
        if (event.getEventId() == -122) {
            switch (EvoCamera.getInstance().getEVOMode()) {
                case VR360:
                    showToast(new InstaToast().setType(InstaToast.Type.Info).setInfoText(R.string.capture_evo_mode_change_360));
                    mPlayer.playSource();
                    break;
                case VR180:
                    showToast(new InstaToast().setType(InstaToast.Type.Info).setInfoText(R.string.capture_evo_mode_change_180));
                    mPlayer.playSource();
                    break;
            }

            // Any open settings panel is closed because the settings it lists depend on the EVO
            // mode that just changed.
            if (mCaptureSetting.isChecked()) {
                mCaptureSetting.setChecked(false);
            }

            resetPreviewStream();
            updateUI();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraCaptureButtonTriggerEvent(CameraCaptureButtonTriggerEvent event) {
        if (event.getEventId() == -123) {
            if (mCaptureCountDownView.isCounting()) {
                return;
            }
            // A hardware shutter press is dropped in VR mode, during a countdown, or when the
            // on-screen shutter is disabled.
            if (mIsVRMode) {
                return;
            }
            if (!mCaptureShutter.isEnabled()) {
                return;
            }
            // Held true only while onCaptureShutterClicked runs synchronously, so that call can
            // tell a camera-button trigger from a screen tap. It is cleared straight after.
            mIsCameraTriggerButtonItself = true;
            onCaptureShutterClicked();
            mIsCameraTriggerButtonItself = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraCaptureModeChangeEvent(CameraCaptureModeChangeEvent event) {
        if (event.getEventId() == -124) {
            if (mCaptureCountDownView.isCounting()) {
                return;
            }
            // A mode switch from the camera is ignored while the camera is busy or a countdown is
            // running.
            if (EvoCamera.getInstance().isCameraWorking()) {
                return;
            }

            // Odd mode values 1 to 7 select capture and even values 2 to 8 select record. Any
            // other value is ignored.
            switch (event.mCurMode) {
                case 1:
                case 3:
                case 5:
                case 7:
                    mCaptureModeCapture.toggle();
                    break;
                case 2:
                case 4:
                case 6:
                case 8:
                    mCaptureModeRecord.toggle();
                    break;
                default:
            }
        }
    }

}
