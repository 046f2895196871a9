package com.melsatra.insta360evo.camera.ui;

import android.app.Service;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import com.melsatra.extradata.protobuf.GpsData;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.NoOrientationControl;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.camera.EvoCamera;
import com.melsatra.insta360evo.camera.settings.CaptureResolution;
import com.melsatra.insta360evo.camera.settings.CaptureSetting;
import com.melsatra.insta360evo.camera.settings.EVInterval;
import com.melsatra.insta360evo.camera.ui.view.CountDownView;
import com.melsatra.insta360evo.camera.utils.CaptureSettingUtils;
import com.melsatra.insta360evo.event.CameraStatusChangeEvent;
import com.melsatra.insta360evo.live.LiveManager;
import com.melsatra.insta360evo.live.platform.LivePlatform;
import com.melsatra.insta360evo.model.work.CameraWork;
import com.melsatra.insta360evo.model.work.FileManager;
import com.melsatra.insta360evo.model.work.OneWork;
import com.melsatra.insta360evo.statistic.camera.CaptureUmengAnalytics;
import com.melsatra.insta360evo.utils.EvoSystemUtils;
import com.melsatra.insta360evo.view.player.CapturePlayerView;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Capture screen covering photo, video and live modes. It reacts to camera status changes and to
 * work list updates for the thumbnail.
 */
@NoOrientationControl
public class CaptureActivity extends FrameworksActivity implements EvoCamera.IEvoCameraStatusChangeCallback, FileManager.IOneWorkUpdateListener {

    private static final Logger sLogger = Logger.getLogger(CaptureActivity.class);

    /**
     * Runs once a shutter countdown ends, or at once when no countdown applies.
     */
    private interface IAfterCountCallback {
        void onAfterCount();
    }

    public static enum CaptureMode {
        // 照片模式
        CAPTURE,
        // 视频模式
        RECORD,
        LIVE,
        LIVE_ANIMATION,
    }

    private CountDownView mCaptureCountDownView;
    private CapturePlayerView mPlayer;
    private CheckBox mCaptureFilter;
    private CheckBox mCaptureSetting;
    private CheckBox mCaptureLiveSetting;
    private Handler mHandler;
    private boolean mIsCameraTriggerButtonItself;

    private long mLastRecordSize;
    private ArrayList<GpsData> mCollectGpsDataList = new ArrayList<>();
    private CaptureMode mCaptureMode;
    private boolean mIsClickRecord;

    // VR mode.
    private boolean mIsVRMode;
    private ImageView mVRModeExitBtn;
    private InstaToast mVRModeTipToast;

    // Live Mode
    private LiveManager mLiveManager;

    private boolean mIsHideAllUi;

    private TextView mCaptureHDRTip;
    private boolean mIsShowDirection;
    private boolean mIsNeedRestartRecord;

    // Thumbnail
    private IWork mThumbnailWork;

    /**
     * Routes a shutter press to the action for the current setting mode. Each recording mode
     * toggles between start and stop.
     */
    private void onCaptureShutterClicked() {
        // The setting panels are unchecked before the readiness check, so a shutter press always
        // closes them, even when the camera is not ready.
        mCaptureFilter.setChecked(false);
        mCaptureSetting.setChecked(false);
        mCaptureLiveSetting.setChecked(false);
        if (!EvoCamera.getInstance().isReady()) {
            return;
        }
        // Dashboard takes precedence over GSV when both are open, so only the dashboard permission
        // is checked in that case. GPS must be on for either one before any shutter action runs.
        if (CaptureSettingUtils.getIsGSVOpened(CaptureSettingUtils.getMode(mCaptureMode), EvoCamera.getInstance().getEVOMode())
                || CaptureSettingUtils.getIsDashboardOpened(CaptureSettingUtils.getMode(mCaptureMode))) {
            CaptureSetting setting = CaptureSettingUtils.getIsDashboardOpened(CaptureSettingUtils.getMode(mCaptureMode)) ? CaptureSetting.DASHBOARD : CaptureSetting.GSV;
            if (!checkPermission(setting)) {
                return;
            }
            if (!checkGPSOn()) {
                return;
            }
        }
        switch (CaptureSettingUtils.getMode(mCaptureMode)) {
            // 照片
            case CAPTURE_NORMAL:
                CaptureUmengAnalytics.captureDoCapture(CaptureSettingUtils.getMode(mCaptureMode));
                tryCapture();
                break;
            case HDR_CAPTURE:
                tryHDRCapture();
                break;
            case INTERVAL:
                if (EvoCamera.getInstance().isIntervalShooting()) {
                    EvoCamera.getInstance().stopIntervalShooting();
                } else {
                    tryIntervalShooting();
                }
                break;
            // 视频
            case RECORD_NORMAL:
                if (EvoCamera.getInstance().isNormalRecording()) {
                    stopRecord();
                } else {
                    CaptureUmengAnalytics.captureDoRecord(CaptureSettingUtils.getMode(mCaptureMode), EvoCamera.getInstance().getEVOMode());
                    tryNormalRecord();
                }
                break;

            case TIMELAPSE:
                if (EvoCamera.getInstance().isTimelapseRecording()) {
                    stopRecord();
                } else {
                    tryTimelapse();
                }
                break;
            case HDR_RECORD:
                if (EvoCamera.getInstance().isHDRRecording())
                    stopRecord();
                else
                    tryHDRRecord();
                break;
            // 直播模式
            case LIVE:
            case LIVE_ANIMATION:
                if (mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATUS_INIT) {
                    tryGeneryLive();
                    CaptureUmengAnalytics.CameraPage_ClickShutter(mCaptureMode);
                } else if (mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATE_LIVING
                        && getLivePlatform() == 1) {
                    mLiveManager.pause();
                } else if (mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATUS_PAUSE
                        && getLivePlatform() == 1) {
                    mLiveManager.resume();
                } else {
                    // The duration is reported in whole seconds, e.g. 65400 ms becomes 65. LIVE
                    // reads the time from the camera, LIVE_ANIMATION from the player.
                    CaptureUmengAnalytics.CameraPage_LiveStop(mCaptureMode, (int) ((mCaptureMode == CaptureMode.LIVE ? EvoCamera.getInstance().getLiveTimeMillis() : mPlayer.getLiveTimeMillis()) / 1000));
                    showExitLiveDialog();
                }
                break;
                default:
                    break;
        }
    }

    @Override
    public void onOneWorkUpdate() {
        tryLoadThumbnail();
    }

    private void triggerCounter(IAfterCountCallback cb) {
        // 正在计时的情况下，重置计时 onAfterCount manual
        if (mCaptureCountDownView.isCounting()) {
            mCaptureCountDownView.stopCount();
            cb.onAfterCount();
        } else {
            int latency = CaptureSettingUtils.getLatency(CaptureSettingUtils.getMode(mCaptureMode));
            // A latency of 0 becomes a count of 5 only when the press came from the camera's own
            // button in VR360 mode. Otherwise 0 fires immediately.
            if (latency == 0) {
                if (mIsCameraTriggerButtonItself && EvoCamera.getInstance().getEVOMode() == EvoCamera.EvoStatusMode.VR360) {
                    latency = 5;
                }
            }
            if (latency > 0) {
                mCaptureCountDownView.setOnCaptureCountDownListener(() -> {
                    cb.onAfterCount();
                });
                mCaptureCountDownView.startCount(latency);
                updateUI();
            } else {
                cb.onAfterCount();
            }
        }
    }

    /***********************************CAPTURE***********************************/

    private void tryCapture() {
        sLogger.d("tryCapture");
        if (!checkStorage()) {
            return;
        }
        triggerCounter(this::doCapture);
    }

    private void doCapture() {
        sLogger.d("doCapture");
        // Capture modes reset the last record size to 0 before starting.
        mLastRecordSize = 0;
        EvoCamera.getInstance().startCapture(CaptureSettingUtils.getImageMode(CaptureSettingUtils.getMode(mCaptureMode)), getExtraMetaData());
    }

    /**
     * A finished photo triggers a 500 ms vibration when a vibrator exists and is added to the work
     * list as a single camera work.
     */
    private void onCaptureFinish(String url) {
        sLogger.d("onCaptureFinish " + url);
        CaptureUmengAnalytics.captureCaptureSuccess();
        // vibrate
        Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(500);
        }
        // update thumbnail data
        mThumbnailWork = null;
        FileManager fileManager = FileManager.getInstance();
        sLogger.d("use camera storage detected");
        String dngUrl;
        CameraWork work = new CameraWork(url);

        if (CaptureSettingUtils.getIsRawMode(CaptureSettingUtils.getMode(mCaptureMode))) {
            // String.replace swaps every "insp" in the path, not just the extension. The raw file
            // list always holds exactly one entry.
            dngUrl = work.getUrlInCameraForParse().replace("insp", "dng");
            String[] list = new String[1];
            list[0] = dngUrl;
            work.setRawUrl(list);
        }
        OneWork oneWork = new OneWork();
        oneWork.setCameraWork(work);
        fileManager.addOrRefreshOneWork(oneWork);

    }

    /***********************************HDR CAPTURE***********************************/

    private void tryHDRCapture() {
        sLogger.d("tryHDRCapture");
        if (!checkStorage()) {
            return;
        }
        triggerCounter(this::doHDRCapture);
    }

    private void doHDRCapture() {
        sLogger.d("doHDRCapture");
        mLastRecordSize = 0;
        EVInterval EVInterval = CaptureSettingUtils.getEVInterval(CaptureSettingUtils.getMode(mCaptureMode));
        EvoCamera.getInstance().startHDRCapture(EVInterval.mValues, getExtraMetaData());
    }

    /**
     * The HDR result is stored as one camera work built from the bracketed exposure urls.
     */
    private void onHDRCaptureFinish(String[] urlsFromRepresentativeFileUrl) {
        sLogger.d("onCaptureFinish " + Arrays.toString(urlsFromRepresentativeFileUrl));
        CaptureUmengAnalytics.captureCaptureSuccess();
        // vibrate
        Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(500);
        }
        // update thumbnail data
        mThumbnailWork = null;
        FileManager fileManager = FileManager.getInstance();
            sLogger.d("use camera storage detected");
        // The array is sized from the input but only the first three entries are copied, so the
        // input must hold at least three urls.
        String [] urls = new String[urlsFromRepresentativeFileUrl.length];
        urls[0]=urlsFromRepresentativeFileUrl[0];
        urls[1]=urlsFromRepresentativeFileUrl[1];
        urls[2]=urlsFromRepresentativeFileUrl[2];
        CameraWork work = new CameraWork(urls);
        OneWork oneWork = new OneWork();
        oneWork.setCameraWork(work);
        fileManager.addOrRefreshOneWork(oneWork);
    }

    /***********************************INTERVAL SHOOTING***********************************/

    private void tryIntervalShooting() {
        sLogger.d("tryIntervalShooting");
        if (!checkStorage()) {
            return;
        }
        captureScreen(this::doIntervalShooting);
    }

    private void doIntervalShooting() {
        sLogger.d("doIntervalShooting");
        EvoCamera.getInstance().startIntervalShooting(getExtraMetaData());
        updateUI();
    }

    /**
     * Interval results are not added one by one; the whole list is refreshed instead.
     */
    private void onIntervalShootingFinish() {
        mThumbnailWork = null;
        FileManager.getInstance().refreshOneWorkList(null);
        resetPreviewStream();
    }

    private Runnable mHideHDRRunnable = new Runnable() {
        @Override
        public void run() {
            mCaptureHDRTip.setVisibility(View.GONE);
        }
    };

    private void showHDRTip() {
        mCaptureHDRTip.setVisibility(View.VISIBLE);
        // The tip hides itself after 3000 ms. hideHDRTip also drops the pending hide so it cannot
        // fire later.
        mHandler.postDelayed(mHideHDRRunnable, 3000);
    }

    private void hideHDRTip() {
        mCaptureHDRTip.setVisibility(View.GONE);
        mHandler.removeCallbacks(mHideHDRRunnable);
    }


    /***********************************NORMAL RECORD***********************************/

    private void tryNormalRecord() {
        sLogger.d("tryNormalRecord");
        if (!checkStorage()) {
            return;
        }
        // The 1504P 100FPS resolution goes through captureScreen first and records only when the
        // player exists. Otherwise nothing starts.
        if (CaptureSettingUtils.getCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform()) == CaptureResolution.CAPTURE_1504P_100FPS) {
            if (mPlayer != null) {
                captureScreen(() -> {
                    mIsClickRecord = true;
                    if (!updatePreviewStreamStatus()) {
                        doNormalRecord();
                    }
                });
            }
        } else {
            mIsClickRecord = true;
            // mIsClickRecord stays true until doNormalRecord runs. When updatePreviewStreamStatus
            // returns true, recording is not started here.
            if (!updatePreviewStreamStatus()) {
                doNormalRecord();
            }
        }
    }

    private void doNormalRecord() {
        sLogger.d("doNormalRecord");
        EvoCamera.getInstance().startRecord(CaptureSettingUtils.getCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform()));
        mIsClickRecord = false;
    }

    private void onNormalRecordFinish(String url) {
        sLogger.d("onNormalRecordFinish " + url);
        CaptureUmengAnalytics.captureRecordSuccess(EvoCamera.getInstance().getRecordTimeMillis());
        // update thumbnail data
        mThumbnailWork = null;
        CameraWork work = new CameraWork(EvoSystemUtils.getUrlsFromRepresentativeFileUrl(url));
        OneWork oneWork = new OneWork();
        oneWork.setCameraWork(work);
        FileManager.getInstance().addOrRefreshOneWork(oneWork);
    }


    /***********************************TIMELAPSE***********************************/

    private void tryTimelapse() {

        sLogger.d("tryTimelapse");
        if (!checkStorage()) {
            return;
        }
        // With no player, a timelapse press does nothing.
        if (mPlayer != null) {
            captureScreen(this::doTimelapse);
        }
    }

    private void doTimelapse() {
        sLogger.d("doTimelapse");
        EvoCamera.getInstance().startTimelapseRecord();
        updateUI();
    }

    private void onTimelapseFinish(String url) {
        sLogger.d("onTimelapseFinish " + url);
        CaptureUmengAnalytics.captureRecordSuccess(EvoCamera.getInstance().getRecordTimeMillis());
        // update thumbnail data
        mThumbnailWork = null;
        CameraWork work = new CameraWork(EvoSystemUtils.getUrlsFromRepresentativeFileUrl(url));
        OneWork oneWork = new OneWork();
        oneWork.setCameraWork(work);
        FileManager.getInstance().addOrRefreshOneWork(oneWork);
        // This reads mIsNeedRestartRecord before onRecordFinish clears it, so the preview stream
        // is kept when a restart follows.
        if (!mIsNeedRestartRecord) {
            resetPreviewStream();
        }
    }


    /***********************************HDR RECORD***********************************/

    private void tryHDRRecord() {
        sLogger.d("tryHDRRecord");
        if (!checkStorage()) {
            return;
        }
        captureScreen(this::doHDRRecord);
    }

    private void doHDRRecord() {
        sLogger.d("doHDRRecord");
        EvoCamera.getInstance().startHDRRecord();
        updateUI();
    }

    private void onHDRRecordFinish(String url) {
        sLogger.d("onHDRRecordFinish " + url);
        CaptureUmengAnalytics.captureRecordSuccess(EvoCamera.getInstance().getRecordTimeMillis());
        // update thumbnail data
        mThumbnailWork = null;
        CameraWork work = new CameraWork(EvoSystemUtils.getUrlsFromRepresentativeFileUrl(url));
        // The work is added only when extra data loads with code 0. The preview reset below does
        // not wait for this callback.
        work.loadExtraData((code, extraData) -> {
            // 0: extra data loaded successfully
            if (code == 0) {
                OneWork oneWork = new OneWork();
                oneWork.setCameraWork(work);
                FileManager.getInstance().addOrRefreshOneWork(oneWork);
            }
        });
        if (!mIsNeedRestartRecord) {
            resetPreviewStream();
        }
    }


    /***********************************STOP RECORD***********************************/

    private void stopRecord() {
        // GPS points are handed to the camera before the stop call, and only when at least one was
        // collected. Collection stops here in every mode.
        if (mCollectGpsDataList.size() > 0) {
            EvoCamera.getInstance().setGpsData(GpsData.GpsData2ByteArray(mCollectGpsDataList));
        }
        mHandler.removeCallbacks(mCollectGpsDataRunnable);
        // switch on the ordinal of the current capture setting mode
        switch (CaptureSettingUtils.getMode(mCaptureMode).ordinal()) {
            case 4:
                EvoCamera.getInstance().stopRecord(getExtraMetaData());
                break;
            case 5:
                EvoCamera.getInstance().stopBulletTime(getExtraMetaData());
                break;
            case 6:
                EvoCamera.getInstance().stopTimelapseRecord(getExtraMetaData());
                break;
            case 7:
                EvoCamera.getInstance().stopHDRRecord(getExtraMetaData());
                break;
            default:
                break;
        }
    }

    /**
     * Records the finished file, then restarts the same mode once if a restart was requested.
     */
    private void onRecordFinish(EvoCamera.CameraWorkingType type, String url) {
        // switch on the ordinal of the finished working type
        switch (type.ordinal()) {
            case 4:
                onNormalRecordFinish(url);
                // The flag is cleared before restarting so the next finish of the new recording
                // does not restart again.
                if (mIsNeedRestartRecord) {
                    mIsNeedRestartRecord = false;
                    tryNormalRecord();
                }
                break;
            case 5:
                onTimelapseFinish(url);
                if (mIsNeedRestartRecord) {
                    mIsNeedRestartRecord = false;
                    tryTimelapse();
                }
                break;
            case 7:
                onHDRRecordFinish(url);
                if (mIsNeedRestartRecord) {
                    mIsNeedRestartRecord = false;
                    tryHDRRecord();
                }
                break;
            default:
                break;
        }
    }

    /***********************************VR MODE***********************************/

    private void openVRMode() {
        // The guard makes repeated calls harmless. Player resources are destroyed and replayed so
        // the VR flag takes effect on the source.
        if (mIsVRMode) {
            return;
        }
        mIsVRMode = true;
        if (mPlayer != null) {
            mPlayer.setVREnabled(true);
            mPlayer.destroyResources();
            mPlayer.playSource();
        }
        setFullScreen(true);
        showVRModeTip();
        showExitVRModeBtn();
        updateUI();
    }

    private void exitVRMode() {
        if (!mIsVRMode) {
            return;
        }
        mIsVRMode = false;
        if (mPlayer != null) {
            mPlayer.setVREnabled(false);
            mPlayer.destroyResources();
            mPlayer.playSource();
        }
        setFullScreen(false);
        hideVRModeTip();
        mHandler.removeCallbacks(mHideExitVRModeBtnRunnable);
        // Leaving VR mode always returns to sensor portrait, whatever orientation was in use
        // before.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        updateUI();
    }

    private void showVRModeTip() {
        if (mVRModeTipToast == null) {
            mVRModeTipToast = new InstaToast()
                    .setType(InstaToast.Type.Info)
                    .setDuration(3000)
                    .setInfoText(R.string.capture_vr_mode_tip);
        }
        showToast(mVRModeTipToast);
    }

    private void hideVRModeTip() {
        if (mVRModeTipToast != null) {
            hideToast(mVRModeTipToast);
        }
    }

    private Runnable mHideExitVRModeBtnRunnable = new Runnable() {
        @Override
        public void run() {
            mVRModeExitBtn.setVisibility(View.GONE);
        }
    };

    private void showExitVRModeBtn() {
        if (mIsVRMode) {
            mVRModeExitBtn.setVisibility(View.VISIBLE);
            // Removing before posting means every call restarts the full 3000 ms window instead of
            // stacking hides.
            mHandler.removeCallbacks(mHideExitVRModeBtnRunnable);
            mHandler.postDelayed(mHideExitVRModeBtnRunnable, 3000);
        }
    }

    /***********************************EVENT***********************************/

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStatusChangeEvent(CameraStatusChangeEvent event) {
        // -100: camera status changed
        if (event.getEventId() == -100) {
            switch (EvoCamera.getInstance().getCameraStatus()) {
                case READY:
                    // Settings sync and stream update run only while this activity is in the
                    // foreground. The storage check is skipped in both live modes.
                    if (this.isActivityForeground()) {
                        syncCameraSettings();
                        updatePreviewStreamStatus();
                        if (mCaptureMode != CaptureMode.LIVE && mCaptureMode != CaptureMode.LIVE_ANIMATION) {
                            checkStorage();
                        }
                    }
                    break;
                case ABSENT:
                case PLUGIN:
                case ERROR:
                    // On loss or error, any loading, storage toast, HDR tip and VR mode are
                    // cleared so no stale UI stays up.
                    hideLoading();
                    hideCheckStorageToast();
                    hideHDRTip();
                    exitVRMode();
                    break;
                default:
                    break;
            }
            // reset
            mIsHideAllUi = false;
            mIsShowDirection = false;
            mIsCameraTriggerButtonItself = false;
            updateUI();
        }
    }
}
