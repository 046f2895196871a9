package com.melsatra.insta360evo.camera.ui;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melsatra.algorithm.Offset;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.NoOrientationControl;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.camera.EvoCamera;
import com.melsatra.insta360evo.camera.settings.CameraStreamResolution;
import com.melsatra.insta360evo.camera.settings.CaptureResolution;
import com.melsatra.insta360evo.camera.settings.CaptureSetting;
import com.melsatra.insta360evo.camera.settings.EVInterval;
import com.melsatra.insta360evo.camera.settings.Exposure;
import com.melsatra.insta360evo.camera.settings.Interval;
import com.melsatra.insta360evo.camera.settings.Mode;
import com.melsatra.insta360evo.camera.settings.Shutter;
import com.melsatra.insta360evo.camera.settings.TimeLapseParams;
import com.melsatra.insta360evo.camera.settings.WB;
import com.melsatra.insta360evo.camera.utils.CaptureSettingUtils;
import com.melsatra.insta360evo.live.LiveManager;
import com.melsatra.insta360evo.live.liveinfo.YtLiveInfo;
import com.melsatra.insta360evo.model.work.FileManager;
import com.melsatra.onecamera.render.RenderMode;

@NoOrientationControl
public class CaptureActivity extends FrameworksActivity implements EvoCamera.IEvoCameraStatusChangeCallback, FileManager.IOneWorkUpdateListener
{
    private static final Logger sLogger = Logger.getLogger(CaptureActivity.class);

    public enum CaptureMode {
        CAPTURE, RECORD, LIVE, LIVE_ANIMATION //直播动画模式
    }

    private RadioButton mCaptureModeCapture;//拍摄
    private RadioButton mCaptureModeRecord;//录像

    private RadioButton mCaptureModeLive;//动画直播
    private RadioButton mCaptureMode360Live;//360度直播

    private ImageView mCaptureLiveInfo;//直播信息
    private CheckBox mCaptureLivePlatForm;//直播平台信息
    private TextView mCaptureTvResolutionBitrate;//分辨率与比特率
    private TextView mCaptureYtChannelTitle; //YOUTUBE直播标题
    boolean mIsShowFirmwareUpdateDialog;

    private CaptureMode mCaptureMode;

    private boolean mIsHideAllUi;

    private boolean mIsNeedRestartRecord;

    private boolean mIsClickRecord;


    private void updateLivePlatform() {
        // Outside the two live modes this method changes nothing.
        if(mCaptureMode == CaptureMode.LIVE||mCaptureMode == CaptureMode.LIVE_ANIMATION){

            // Platform codes follow the mapping in the comment below. Any other value leaves the
            // platform views as they were.
            int livePlatform=LiveManager.getPlatform(mCaptureMode);
            CaptureSettingUtils.getCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode),livePlatform);
            CaptureSettingUtils.getBitrate(CaptureSettingUtils.getMode(mCaptureMode),livePlatform);
            CaptureSettingUtils.getFps(CaptureSettingUtils.getMode(mCaptureMode),livePlatform);


            // 0: Facebook, 1: YouTube, 2: Weibo, 3: RTMP
            if(livePlatform== 0){
                mCaptureLivePlatForm.setBackgroundResource(R.drawable.live_fb_selector);
                mCaptureLiveInfo.setVisibility(View.GONE);
                mCaptureYtChannelTitle.setText("");
            } else if(livePlatform== 1) {
                mCaptureLivePlatForm.setBackgroundResource(R.drawable.live_yt_selector);
                YtLiveInfo youtubeLiveInfo = (YtLiveInfo) LiveManager.getLiveInfo(mCaptureMode, 1);
                // The info icon shows only for YouTube with a non-empty broadcast id. An empty
                // title leaves the previous title text in place.
                if (youtubeLiveInfo != null && !TextUtils.isEmpty(youtubeLiveInfo.broadcastId)) {
                    mCaptureLiveInfo.setVisibility(View.VISIBLE);
                    if(!TextUtils.isEmpty(youtubeLiveInfo.title)){
                        mCaptureYtChannelTitle.setText(youtubeLiveInfo.title);
                    }
                } else {
                    mCaptureLiveInfo.setVisibility(View.GONE);
                    mCaptureYtChannelTitle.setText("");
                }
            } else if(livePlatform== 3) {
                mCaptureLivePlatForm.setBackgroundResource(R.drawable.live_rtmp_selector);
                mCaptureLiveInfo.setVisibility(View.GONE);
                mCaptureYtChannelTitle.setText("");
            }else if(livePlatform== 2) {
                mCaptureLivePlatForm.setBackgroundResource(R.drawable.live_weibo_selector);
                mCaptureLiveInfo.setVisibility(View.GONE);
                mCaptureYtChannelTitle.setText("");
            }
            // The resolution and bitrate text is hidden whenever a live mode is shown, whatever
            // the platform.
            mCaptureTvResolutionBitrate.setVisibility(View.GONE);
        }
    }

    /**
     * Estimates recorded bytes as (video bits/s plus a fixed 64 Kbit/s audio) times whole recorded
     * seconds, divided by 8. For example, mBitrate 40 gives 41,943,040 + 65,536 = 42,008,576
     * bit/s, so 10 s gives 52,510,720 bytes.
     */
    private long getRecordSize() {
        int   videoSize = CaptureSettingUtils.getCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode),getLivePlatform()).mBitrate * 1024 * 1024;
        long  audioSize = 64 * 1024;
        long  size = videoSize + audioSize;//bit/s
        // Integer division truncates to whole seconds, so under one second of recording yields 0.
        long  recordTimeSecond = EvoCamera.getInstance().getRecordTimeMillis() / 1000;
        return size * recordTimeSecond / 8;//byte
    }

    /**
     * Live is allowed only when the camera is READY, a live mode is selected and the connection is
     * through the adapter.
     */
    private boolean isCanLive() {
        if (EvoCamera.getInstance().getCameraStatus() != EvoCamera.CameraStatus.READY) {
            return false;
        }
        if (mCaptureMode == CaptureMode.LIVE || mCaptureMode == CaptureMode.LIVE_ANIMATION) {
            if (EvoCamera.getInstance().getConnectMethod() == EvoCamera.ConnectMethod.ADAPTER) {
                return true;
            }
        }
        return false;
    }
    /**
     * Brings the preview stream in line with the current mode. Returns true only when it closed,
     * opened or reopened the stream, and false when nothing changed or the camera is not READY.
     */
    final boolean updatePreviewStreamStatus() {
        sLogger.d("updatePreviewStreamStatus");
        if (EvoCamera.getInstance().getCameraStatus() != EvoCamera.CameraStatus.READY) {
            return false;
        }
        // 若固件升级的弹窗展示，需要关闭预览流
        if (mIsShowFirmwareUpdateDialog) {
            if (EvoCamera.getInstance().getPreviewStatus() != EvoCamera.PreviewStatus.CLOSED) {
                EvoCamera.getInstance().closePreviewStream();
                return true;
            }
            return false;
        }
        if (mCaptureMode == CaptureMode.LIVE || mCaptureMode == CaptureMode.LIVE_ANIMATION) {
            if (!isCanLive() ) {
                if (EvoCamera.getInstance().getPreviewStatus() != EvoCamera.PreviewStatus.CLOSED) {
                    EvoCamera.getInstance().closePreviewStream();
                    return true;
                }
                return false;
            }
        }

        EvoCamera.PreviewStatus previewStatus = EvoCamera.getInstance().getPreviewStatus();
        if (previewStatus == EvoCamera.PreviewStatus.CLOSED) {
            // The live flag is true only for LIVE, not LIVE_ANIMATION. The 2880P flag mirrors the
            // chosen first-stream resolution.
            EvoCamera.getInstance().openPreviewStream(getFirstCameraStreamResolution(), getSecondCameraStreamResolution(), CaptureSettingUtils.getAudioCodec(mCaptureMode, EvoCamera.getInstance().getStorageCardState()),
                    CaptureSettingUtils.getRenderMode(mCaptureMode), mCaptureMode == CaptureMode.LIVE, getPreviewNum(), getFirstCameraStreamResolution() == CameraStreamResolution.CAMERA_STREAM_2880P, getOffsetForPlay());
            return true;
        } else {
            //如果需要改变流的参数，先关闭流再打开
            CameraStreamResolution firstCameraStreamResolution = getFirstCameraStreamResolution();
            RenderMode renderMode = CaptureSettingUtils.getRenderMode(mCaptureMode);
            int previewNum = getPreviewNum();
            int audioCodec = CaptureSettingUtils.getAudioCodec(mCaptureMode, EvoCamera.getInstance().getStorageCardState());
            // Only these four values are compared. A change limited to the second stream or the
            // offset does not reopen a running stream.
            if (firstCameraStreamResolution != EvoCamera.getInstance().getCameraStreamResolution()
                    || audioCodec != EvoCamera.getInstance().getAudioCodec()
                    || previewNum != EvoCamera.getInstance().getPreviewNum()
                    || !renderMode.equals(EvoCamera.getInstance().getRenderMode())) {
                EvoCamera.getInstance().closePreviewStream();
                EvoCamera.getInstance().openPreviewStream(firstCameraStreamResolution, getSecondCameraStreamResolution(), audioCodec,
                        renderMode, mCaptureMode == CaptureMode.LIVE, previewNum, firstCameraStreamResolution == CameraStreamResolution.CAMERA_STREAM_2880P, getOffsetForPlay());
                return true;
            }
            return false;
        }
    }

    /**
     * Forces a close and reopen even when the stream parameters are unchanged.
     */
    private void resetPreviewStream(){
        sLogger.d("resetPreviewStream");
        if(EvoCamera.getInstance().getPreviewStatus() != EvoCamera.PreviewStatus.CLOSED){
            EvoCamera.getInstance().closePreviewStream();
        }
        updatePreviewStreamStatus();
    }

    /**
     * Pulls mode and per-mode settings from the camera into the app settings, then refreshes the
     * UI. It does nothing unless the camera is READY.
     */
    private void syncCameraSettings() {
        if (EvoCamera.getInstance().getCameraStatus() != EvoCamera.CameraStatus.READY) {
            return;
        }
        // While the camera is busy, the mode follows the running task. When idle, it follows the
        // camera's sync capture mode code. Unknown values leave mCaptureMode as it was.
        if (EvoCamera.getInstance().getCameraWorkingStatus() != EvoCamera.CameraWorkingStatus.IDLE) {
            switch (EvoCamera.getInstance().getCameraWorkingType()) {
                case INTERVAL_SHOOTING:
                    // 定时拍
                    mCaptureMode = CaptureMode.CAPTURE;
                    CaptureSettingUtils.setMode(mCaptureMode, Mode.INTERVAL);
                    break;

                case NORMAL_RECORD:
                    // 录像
                    mCaptureMode = CaptureMode.RECORD;
                    CaptureSettingUtils.setMode(mCaptureMode, Mode.RECORD_NORMAL);
                    break;

                case TIMELAPSE_RECORD:
                    // 定时录
                    mCaptureMode = CaptureMode.RECORD;
                    CaptureSettingUtils.setMode(mCaptureMode, Mode.TIMELAPSE);
                    break;

                case BULLET_TIME:
                    // 子弹
                    mCaptureMode = CaptureMode.RECORD;
                    CaptureSettingUtils.setMode(mCaptureMode, Mode.BULLETTIME);
                    break;

                case HDR_RECORD:
                    // hdr 录像
                    mCaptureMode = CaptureMode.RECORD;
                    CaptureSettingUtils.setMode(mCaptureMode, Mode.HDR_RECORD);
                    break;
                default:
                    break;
            }
            // Only the busy branch clears this flag.
            mIsHideAllUi = false;
        } else {
            switch (EvoCamera.getInstance().getSyncCaptureMode()) {
                case 1:
                    // 普通拍照
                    mCaptureMode = CaptureMode.CAPTURE;
                    CaptureSettingUtils.setMode(mCaptureMode, Mode.CAPTURE_NORMAL);
                    break;

                case 2:
                    // 普通录像
                    mCaptureMode = CaptureMode.RECORD;
                    CaptureSettingUtils.setMode(mCaptureMode, Mode.RECORD_NORMAL);
                    break;

                case 3:
                    // HDR 拍照
                    mCaptureMode = CaptureMode.CAPTURE;
                    CaptureSettingUtils.setMode(mCaptureMode, Mode.HDR_CAPTURE);
                    break;

                case 4:
                    // HDR 录像
                    mCaptureMode = CaptureMode.RECORD;
                    CaptureSettingUtils.setMode(mCaptureMode, Mode.HDR_RECORD);
                    break;

                case 5:
                    // 定时拍
                    mCaptureMode = CaptureMode.CAPTURE;
                    CaptureSettingUtils.setMode(mCaptureMode, Mode.INTERVAL);
                    break;

                case 6:
                    // 定时录
                    mCaptureMode = CaptureMode.RECORD;
                    CaptureSettingUtils.setMode(mCaptureMode, Mode.TIMELAPSE);
                    break;

                default:
                    break;
            }
        }

        // Every listed mode is synced, not just the current one, so switching modes later shows
        // camera values.
        for (Mode mode : new Mode[] {Mode.CAPTURE_NORMAL,
                Mode.HDR_CAPTURE,
                Mode.INTERVAL,
                Mode.RECORD_NORMAL,
                Mode.TIMELAPSE,
                Mode.HDR_RECORD}) {
            for (CaptureSetting setting : CaptureSettingUtils.getSupportedCaptureSettingList(mode,getLivePlatform(), EvoCamera.getInstance().getEVOMode())) {
                switch (setting) {
                    case RESOLUTION:
                        CaptureSettingUtils.setCaptureResolution(mode,getLivePlatform(), EvoCamera.getInstance().getVideoResolution());
                        break;
                    case EXPOSURE:
                        // Ordinals 0, 1 and 3 read with false and 4 to 7 with true. Any other
                        // ordinal keeps this default. The ISO (800) and shutter (1/60) cases below
                        // follow the same pattern. Reordering Mode changes which branch a mode
                        // takes.
                        int expoMode = 0;
                        switch (mode.ordinal()) {
                            case 0:
                            case 1:
                            case 3:
                                expoMode = EvoCamera.getInstance().getExposureMode(getFuncMode(mode), false);
                                break;
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                                expoMode = EvoCamera.getInstance().getExposureMode(getFuncMode(mode), true);
                                break;
                        }
                        CaptureSettingUtils.setExposure(mode, Exposure.getExposureForValue(expoMode));
                        break;

                    case ISO:
                        int iso = 800;
                        switch (mode.ordinal()) {
                            case 0:
                            case 1:
                            case 3:
                                iso = EvoCamera.getInstance().getISO(getFuncMode(mode), false);
                                break;
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                                iso = EvoCamera.getInstance().getISO(getFuncMode(mode), true);
                                break;
                        }
                        // This reads the exposure currently stored for the mode, which is the
                        // freshly synced value only if EXPOSURE came earlier in the supported
                        // list.
                        CaptureSettingUtils.setISO(mode, CaptureSettingUtils.getExposure(mode), iso);
                        break;

                    case ISO_TOP_LIMIT:
                        CaptureSettingUtils.setISOTopLimit(mode, EvoCamera.getInstance().getVideoISOTopLimit(getFuncMode(mode)));
                        sLogger.d(EvoCamera.getInstance().getVideoISOTopLimit(getFuncMode(mode)) + "");
                        break;
                    case SHUTTER:
                        double shutter = 1.0 / 60.0;
                        switch (mode.ordinal()) {
                            case 0:
                            case 1:
                            case 3:
                                shutter = EvoCamera.getInstance().getShutter(getFuncMode(mode), false);
                                break;
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                                shutter = EvoCamera.getInstance().getShutter(getFuncMode(mode), true);
                                break;
                        }
                        CaptureSettingUtils.setShutter(mode, CaptureSettingUtils.getExposure(mode), Shutter.getShutterForValue(shutter));
                        break;

                    case EV:
                        CaptureSettingUtils.setEVSetting(mode, EvoCamera.getInstance().getExposureEV(getFuncMode(mode)));
                        break;

                    case EV_INTERVAL:
                        // This uses the same camera EV reading as the EV case, converted through
                        // EVInterval.
                        CaptureSettingUtils.setEVInterval(mode, EVInterval.getEvIntervalForValue(EvoCamera.getInstance().getExposureEV(getFuncMode(mode))));
                        break;

                    case WB:
                        CaptureSettingUtils.setWB(mode, WB.getWBForValue(EvoCamera.getInstance().getWhiteBalance(getFuncMode(mode))));
                        break;

                    case LOG:
                        CaptureSettingUtils.setLogMode(mode, EvoCamera.getInstance().isPluginRecordLog(getFuncMode(mode)));
                        break;

                    case RAW:
                        CaptureSettingUtils.setRawMode(mode, EvoCamera.getInstance().isPluginCaptureRaw(getFuncMode(mode)));
                        break;

                    case INTERVAL:
                        // Expects INTERVAL to be listed as supported only for the INTERVAL and
                        // TIMELAPSE modes. For any other mode, timeLapseParams is still null when
                        // dereferenced.
                        TimeLapseParams timeLapseParams = null;
                        switch (mode) {
                            case INTERVAL:
                                timeLapseParams = EvoCamera.getInstance().getTimelapseParams(false);
                                break;
                            case TIMELAPSE:
                                timeLapseParams = EvoCamera.getInstance().getTimelapseParams(true);
                                break;
                        }
                        CaptureSettingUtils.setInterval(mode, Interval.getIntervalForValue(timeLapseParams.mIntervalInMs));
                        break;
                }
            }
        }

        // 根据 mode 修改 UI
        switch (mCaptureMode) {
            case CAPTURE:
                // RadioButton.toggle only checks an unchecked button, so an already selected mode
                // stays selected.
                mCaptureModeCapture.toggle();
                break;
            case RECORD:
                mCaptureModeRecord.toggle();
                break;
            case LIVE:
                mCaptureMode360Live.toggle();
                break;
            case LIVE_ANIMATION:
                mCaptureModeLive.toggle();
                break;
        }

        // 根据 app 维护的参数更新 UI
        updateAppSetting();
    }

    private void updateAllSetting() {
        updateAppSetting();
        updateCameraSetting();
    }

    private void updateAppSetting() {
        updateCaptureModeIcon();
        updateBitrate();
        updateStyleFilter();
        updateBeautyFilter();
        updateLogo();
    }

    private void updateCameraSetting() {
        // All option writes below are grouped between begin and commit, so any new update call
        // belongs inside this pair.
        EvoCamera.getInstance().beginOptionsTransaction();

        updateMode();
        updateCaptureResolution();
        updateExposureAndISOAndShutter();
        updateISOTopLimit();
        updateShutterMode();
        updateEV();
        updateEVInterval();
        updateWB();
        updateLOG();
        updateRAW();
        updateInterval();

        EvoCamera.getInstance().commitOptionsTransaction();
    }


    /**
     * Live modes map the live capture resolution to a matching stream. A resolution without a case
     * falls through to the later checks and ends at 1088P.
     */
    private CameraStreamResolution getFirstCameraStreamResolution() {
        if (mCaptureMode == CaptureMode.LIVE || mCaptureMode == CaptureMode.LIVE_ANIMATION) {
            CaptureResolution resolution = CaptureSettingUtils.getCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode),getLivePlatform());

            switch (resolution) {
                case CAPTURE_1920P:
                    return CameraStreamResolution.CAMERA_STREAM_1920P;
                case CAPTURE_1280P:
                    return CameraStreamResolution.CAMERA_STREAM_1280P;
                case CAPTURE_1520P:
                    return CameraStreamResolution.CAMERA_STREAM_1520P;
                case CAPTURE_1088P:
                    return CameraStreamResolution.CAMERA_STREAM_1088P;
                case CAPTURE_960P:
                    return CameraStreamResolution.CAMERA_STREAM_960P;
                case CAPTURE_720P:
                    return CameraStreamResolution.CAMERA_STREAM_720P;
            }
        }

        // Photo modes always preview at 1088P.
        if (mCaptureMode == CaptureMode.CAPTURE) {
            return CameraStreamResolution.CAMERA_STREAM_1088P;
        }

        if (mCaptureMode == CaptureMode.RECORD) {
            // Recording uses the full capture resolution only when a normal record restart is
            // pending, record was clicked, or a normal recording is running. Otherwise the preview
            // stays at 1088P. getPreviewNum uses a matching condition.
            if ((mIsNeedRestartRecord && CaptureSettingUtils.getMode(mCaptureMode) == Mode.RECORD_NORMAL) || mIsClickRecord || EvoCamera.getInstance().isNormalRecording()) {
                CaptureResolution resolution = CaptureSettingUtils.getCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode),getLivePlatform());
                switch (resolution) {
                    case CAPTURE_2880P:
                        return CameraStreamResolution.CAMERA_STREAM_2880P;
                    case CAPTURE_1920P:
                        return CameraStreamResolution.CAMERA_STREAM_1920P;
                    case CAPTURE_1920P_50FPS:
                        return CameraStreamResolution.CAMERA_STREAM_1920P_50FPS;
                    case CAPTURE_1920P_60FPS:
                        return CameraStreamResolution.CAMERA_STREAM_1920P_60FPS;
                    case CAPTURE_1504P_100FPS:
                        return CameraStreamResolution.CAMERA_STREAM_1504P_100FPS;
                }
            }
        }

        return CameraStreamResolution.CAMERA_STREAM_1088P;
    }

    private CameraStreamResolution getSecondCameraStreamResolution() {
        CameraStreamResolution cameraStreamResolution = EvoCamera.getInstance().getSecondStreamResolution();
        // Falls back to 240P when the camera reports no second stream.
        if (cameraStreamResolution == null) {
            return CameraStreamResolution.CAMERA_STREAM_240P;
        }
        return cameraStreamResolution;
    }

    /**
     * Returns 1 only for RECORD_NORMAL while the camera is working, record was clicked or a
     * restart is pending. Every other case returns 0.
     */
    private int getPreviewNum() {
        switch (CaptureSettingUtils.getMode(mCaptureMode)) {
            case RECORD_NORMAL:
                if(EvoCamera.getInstance().isCameraWorking() || mIsClickRecord || mIsNeedRestartRecord) {
                    return 1;
                }
        }
        return 0;
    }

    /**
     * VR180 uses the 3D media offset. VR360 and any other EVO mode use the plain media offset.
     */
    private String getOffsetForPlay() {
        String offset;
        switch (EvoCamera.getInstance().getEVOMode()) {
            case VR180:
                offset = EvoCamera.getInstance().getMediaOffset3D();
                return Offset.convertOffset(10, offset);
            case VR360:
                offset = EvoCamera.getInstance().getMediaOffset();
                return Offset.convertOffset(10, offset);
            default:
                offset = EvoCamera.getInstance().getMediaOffset();
                return Offset.convertOffset(10, offset);
        }
    }

    private int getCurFuncMode() {
        return getFuncMode(CaptureSettingUtils.getMode(mCaptureMode));
    }

    // Maps a Mode (by ordinal) to the camera's function mode id
    private int getFuncMode(Mode mode) {
        // Ordinal 2 and any ordinal above 7 map to 1. Reordering or inserting Mode constants
        // silently changes these ids.
        switch (mode.ordinal()) {
            case 0:
                return 6;
            case 1:
                return 8;
            case 3:
                return 3;
            case 4:
                return 7;
            case 5:
                return 4;
            case 6:
                return 2;
            case 7:
                return 9;
            default:
                return 1;
        }
    }
}
