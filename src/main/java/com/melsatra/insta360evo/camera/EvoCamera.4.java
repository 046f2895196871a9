package com.melsatra.insta360evo.camera;

import android.os.Handler;
import android.os.Looper;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360evo.camera.check.EvoCameraCheck;
import com.melsatra.insta360evo.camera.settings.CaptureResolution;
import com.melsatra.onecamera.OneCallbacks;
import com.melsatra.onecamera.OneCamera;
import com.melsatra.onecamera.camerarequest.StartTimelapse;
import com.melsatra.onecamera.camerarequest.StopTimelapse;
import com.melsatra.onecamera.camerarequest.TakePicture;
import java.util.HashMap;

/**
 * Keeps one camera job at a time. Every start needs the preview OPENED and the working status
 * IDLE; any other call does nothing and sends no callback.
 */
public class EvoCamera implements OneCallbacks, EvoCameraCheck.IEvoCameraCheckResult {

    private static final Logger sLogger = Logger.getLogger(EvoCamera.class);
    private OneCamera mOneCamera = null;
    /**
     * Volatile because the READY check in the completion handlers may read a value written on
     * another thread.
     */
    private volatile CameraStatus mCameraStatus = CameraStatus.ABSENT;
    private PreviewStatus mPreviewStatus = PreviewStatus.CLOSED;
    private CameraWorkingType mCameraWorkingType = CameraWorkingType.IDLE;
    private CameraWorkingStatus mCameraWorkingStatus = CameraWorkingStatus.IDLE;
    private CameraWorkingType mChangedCameraWorkingType = CameraWorkingType.IDLE;
    private int mCameraWorkingErrorCode = 0;
    private String mCapturePath = null;
    private String[] mHDRCapturePaths = null;
    private String mRecordPath = null;
    private long mTimeCounterInMillis = 0L;
    private int mIntervalShootingCount = 0;
    private IEvoCameraStatusChangeCallback mEvoCameraCallback = null;
    /**
     * Pending async requests, keyed by the value each request call returns.
     */
    private HashMap<Long, IEvoCameraBaseCallback> mEvoCameraBaseCallbackMap = new HashMap<>();
    /**
     * Posts to the main thread; the time counter runnable is removed through it when a record
     * ends.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * 状态
     */
    public enum CameraStatus {

        ABSENT,
        PLUGIN,
        OPENING,
        AUTHORIZATION,
        SYNCING,
        CHECKING,
        READY,
        ERROR,
        CLOSING,
    }

    /**
     * 相机工作类型
     */
    public enum CameraWorkingType {

        /** 空闲 */
        IDLE,

        /** 图片拍摄 */
        CAPTURE,

        /** HDR图片拍摄 */
        HDR_CAPTURE,

        /** 图片定时拍摄 */
        INTERVAL_SHOOTING,

        /** 视频拍摄 */
        NORMAL_RECORD,

        /** 延时视频拍摄 */
        TIMELAPSE_RECORD,

        /** 子弹时间 */
        BULLET_TIME,

        /** HDR视频拍摄 */
        HDR_RECORD,

        /** 直播 */
        LIVE,
    }

    /**
     * 相机工作状态
     */
    public enum CameraWorkingStatus {

        /** 空闲 */
        IDLE,

        /** 开始工作 */
        STARTING,

        /** 工作中 */
        WORKING,

        /** 停机中 */
        STOPPING,
    }

    /**
     * 预览状态
     */
    public enum PreviewStatus {

        /** 已关闭 */
        CLOSED,

        /** 正在打开 */
        OPENING,

        /** 已打开 */
        OPENED,
    }

    /**
     * 拍摄图片
     *
     * @param imageMode 拍摄图片的模式
     * @param comment 拍摄图片的附加信息
     */
    public void startCapture(int imageMode, byte[] comment) {
        // A call that fails this check returns quietly, so callers cannot tell it was ignored.
        if (mPreviewStatus != PreviewStatus.OPENED || mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
            return;
        }
        // comment must not be null; it is turned into a String for the log.
        sLogger.d("startCapture, imageMode: " + imageMode + ", extraData: " + new String(comment));
        TakePicture takePicture = new TakePicture();
        takePicture.mode = imageMode;
        takePicture.extra_metadata = comment;
        mOneCamera.captureStillImage(takePicture);
        sLogger.d("isCapturing is set to true");
        mCameraWorkingType = CameraWorkingType.CAPTURE;
        // A single capture goes straight to WORKING, while record modes begin in STARTING.
        mCameraWorkingStatus = CameraWorkingStatus.WORKING;
        if (mEvoCameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.CAPTURE;
            mEvoCameraCallback.onEvoCameraStatusChange();
        }
    }

    /**
     * 处理拍摄图片的回调
     *
     * @param capturePaths 拍摄图片存放路径
     */
    private void handleCaptureComplete(int errorCode, String capturePaths) {
        // A result that arrives when no single-picture capture is running, such as a late or
        // repeated one, is dropped.
        if (!isCapturing()) {
            return;
        }
        handleCaptureComplete2(errorCode, capturePaths);
    }

    private void handleCaptureComplete2(int cameraWorkingErrorCode, String capturePath) {
        sLogger.d("isCapturing is set to false");
        mCameraWorkingType = CameraWorkingType.IDLE;
        mCameraWorkingStatus = CameraWorkingStatus.IDLE;
        if (mEvoCameraCallback != null) {
            // The changed type is set before the callback, so the listener can tell which job
            // changed; the working type is already IDLE at this point.
            mChangedCameraWorkingType = CameraWorkingType.CAPTURE;
            mCapturePath = capturePath;
            mCameraWorkingErrorCode = cameraWorkingErrorCode;
            mEvoCameraCallback.onEvoCameraStatusChange();
        } else {
            // With no listener, the path and error code are not stored, so getCapturePath stays
            // null for this shot.
            sendCameraStopCaptureWithoutListenerEvent();
        }
        if (mCameraStatus == CameraStatus.READY && mOneCamera != null) {
            // Storage status is refreshed after each job. The handler is stored under the value
            // getAllOptionsAsync returns, so the reply can be matched to it. This is skipped
            // unless the camera is READY and mOneCamera is set.
            mEvoCameraBaseCallbackMap.put(mOneCamera.getAllOptionsAsync(), new UpdateCameraStorageStatusCallback(this));
        }
    }

    /**
     * 是否正在拍摄图片
     */
    public boolean isCapturing() {
        return isCameraWorking() && mCameraWorkingType == CameraWorkingType.CAPTURE;
    }

    /**
     * 获取拍摄图片的路径
     */
    public String getCapturePath() {
        // The path can be read only once. It is cleared on read, so a second call returns null
        // until the next capture completes with a listener set.
        String capturePath = mCapturePath;
        mCapturePath = null;
        return capturePath;
    }

    /**
     * 拍摄HDR图片
     *
     * @param bias 曝光参数
     * @param extraData 附加信息
     */
    public void startHDRCapture(int[] bias, byte[] extraData) {
        if (mPreviewStatus != PreviewStatus.OPENED || mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
            return;
        }
        // extraData must not be null, for the same reason as in startCapture.
        sLogger.d("startHDRCapture, extraData: " + new String(extraData));
        TakePicture takePicture = new TakePicture();
        // mode is fixed here and only the bias array changes per shot; bias goes to the camera as
        // given.
        takePicture.mode = 1;
        takePicture.aeb_ev_bias = bias;
        takePicture.extra_metadata = extraData;
        mOneCamera.captureStillImage(takePicture);
        sLogger.d("isHDRCapturing is set to true");
        mCameraWorkingType = CameraWorkingType.HDR_CAPTURE;
        mCameraWorkingStatus = CameraWorkingStatus.WORKING;
        if (mEvoCameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.HDR_CAPTURE;
            mEvoCameraCallback.onEvoCameraStatusChange();
        }
    }

    /**
     * 处理拍摄HDR图片的回调
     *
     * @param errorCode 错误码
     * @param hdrPaths 拍摄的HDR图片的存放路径组
     */
    private void handleHDRCaptureComplete(int errorCode, String[] hdrPaths) {
        if (!isHDRCapturing()) {
            return;
        }
        handleHDRCaptureComplete2(errorCode, hdrPaths);
    }

    private void handleHDRCaptureComplete2(int cameraWorkingErrorCode, String[] capturePaths) {
        sLogger.d("isHDRCapturing is set to false");
        mCameraWorkingType = CameraWorkingType.IDLE;
        mCameraWorkingStatus = CameraWorkingStatus.IDLE;
        if (mEvoCameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.HDR_CAPTURE;
            mHDRCapturePaths = capturePaths;
            mCameraWorkingErrorCode = cameraWorkingErrorCode;
            mEvoCameraCallback.onEvoCameraStatusChange();
        } else {
            sendCameraStopCaptureWithoutListenerEvent();
        }
        if (mCameraStatus == CameraStatus.READY && mOneCamera != null) {
            mEvoCameraBaseCallbackMap.put(mOneCamera.getAllOptionsAsync(), new UpdateCameraStorageStatusCallback(this));
        }
    }

    /**
     * 是否正在拍摄HDR图片
     */
    public boolean isHDRCapturing() {
        return isCameraWorking() && mCameraWorkingType == CameraWorkingType.HDR_CAPTURE;
    }

    /**
     * 获取拍摄HDR图片的路径组
     */
    public String[] getHDRCapturePaths() {
        // The paths can be read only once. The field is cleared on read, as with getCapturePath.
        String[] capturePaths = mHDRCapturePaths;
        mHDRCapturePaths = null;
        return capturePaths;
    }

    /**
     * 开始图片定时拍摄
     *
     * @param extraData 拍摄图片的附加信息
     */
    public void startIntervalShooting(byte[] extraData) {
        if (mPreviewStatus != PreviewStatus.OPENED || mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
            return;
        }
        sLogger.d("startIntervalShooting");
        mCameraWorkingType = CameraWorkingType.INTERVAL_SHOOTING;
        // State is set and the listener told before the camera request is sent, so the listener
        // sees STARTING first.
        mCameraWorkingStatus = CameraWorkingStatus.STARTING;
        // The count starts from 0 for each run.
        mIntervalShootingCount = 0;
        if (mEvoCameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.INTERVAL_SHOOTING;
            mEvoCameraCallback.onEvoCameraStatusChange();
        }
        StartTimelapse startTimeplapse = new StartTimelapse();
        // Interval shooting and timelapse record share startTimeplapse and are told apart only by
        // mode: 2 here, 1 in startTimelapseRecord. The stop call must pass the same value.
        startTimeplapse.mode = 2;
        startTimeplapse.extraData = extraData;
        mOneCamera.startTimeplapse(startTimeplapse);
    }

    /**
     * 停止图片定时拍摄
     */
    public void stopIntervalShooting() {
        if (mCameraWorkingType != CameraWorkingType.INTERVAL_SHOOTING || !isCameraWorking()) {
            return;
        }
        sLogger.d("stopIntervalShooting");
        // Only the status changes here; the type stays INTERVAL_SHOOTING until the completion
        // arrives, so that result still passes its check.
        mCameraWorkingStatus = CameraWorkingStatus.STOPPING;
        if (mEvoCameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.INTERVAL_SHOOTING;
            mEvoCameraCallback.onEvoCameraStatusChange();
        }
        StopTimelapse stopTimeplapse = new StopTimelapse();
        stopTimeplapse.mode = 2;
        mOneCamera.stopTimeplapse(stopTimeplapse);
    }

    /**
     * 处理图片定时拍摄完成的回调
     */
    private void handleIntervalShootingComplete(int errorCode) {
        // Unlike the record handlers, this accepts any error code in any non-idle status, so both
        // a stop and a failure end the interval shooting.
        if (mCameraWorkingType != CameraWorkingType.INTERVAL_SHOOTING || mCameraWorkingStatus == CameraWorkingStatus.IDLE) {
            return;
        }
        handleIntervalShootingComplete2(errorCode);
    }

    private void handleIntervalShootingComplete2(int cameraWorkingErrorCode) {
        sLogger.d("interval shooting status is set to IDLE");
        mCameraWorkingType = CameraWorkingType.IDLE;
        mCameraWorkingStatus = CameraWorkingStatus.IDLE;
        // The count goes back to 0 here, so read getIntervalShootingCount before the listener
        // returns if the final count is needed.
        mIntervalShootingCount = 0;
        if (mEvoCameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.INTERVAL_SHOOTING;
            mCameraWorkingErrorCode = cameraWorkingErrorCode;
            mEvoCameraCallback.onEvoCameraStatusChange();
        } else {
            sendCameraStopCaptureWithoutListenerEvent();
        }
        if (mCameraStatus == CameraStatus.READY && mOneCamera != null) {
            mEvoCameraBaseCallbackMap.put(mOneCamera.getAllOptionsAsync(), new UpdateCameraStorageStatusCallback(this));
        }
    }

    /**
     * 是否正在进行图片定时拍摄
     */
    public boolean isIntervalShooting() {
        return isCameraWorking() && mCameraWorkingType == CameraWorkingType.INTERVAL_SHOOTING;
    }

    /**
     * 获取已经定时拍摄图片的数量
     */
    public int getIntervalShootingCount() {
        return mIntervalShootingCount;
    }

    /**
     * 开始录像
     */
    public void startRecord(CaptureResolution resolution) {
        if (mPreviewStatus != PreviewStatus.OPENED || mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
            return;
        }
        sLogger.d("startRecord");
        mOneCamera.startRecord();
        // The counter restarts at 0 for each record.
        mTimeCounterInMillis = 0L;
        sLogger.d("record status is set to RECORDING");
        mCameraWorkingType = CameraWorkingType.NORMAL_RECORD;
        mCameraWorkingStatus = CameraWorkingStatus.STARTING;
        if (mEvoCameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.NORMAL_RECORD;
            mEvoCameraCallback.onEvoCameraStatusChange();
        }
    }

    /**
     * 停止视频录像
     *
     * @param extraData 附加数据
     */
    public void stopRecord(byte[] extraData) {
        // A stop is only sent while a normal record is in progress; a second stop finds STOPPING
        // and sends the request again.
        if (mCameraWorkingType != CameraWorkingType.NORMAL_RECORD || !isCameraWorking()) {
            return;
        }
        // extraData must not be null; it is turned into a String for the log.
        sLogger.d("stopRecord, extraData: " + new String(extraData));
        sLogger.d("record status is set to STOPPING");
        // STOPPING is what handleRecordComplete looks for before it accepts a successful result.
        mCameraWorkingStatus = CameraWorkingStatus.STOPPING;
        if (mEvoCameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.NORMAL_RECORD;
            mEvoCameraCallback.onEvoCameraStatusChange();
        }
        mOneCamera.stopRecord(extraData);
    }

    /**
     * 处理录像完成的回调
     *
     * @param recordPath 存储路径
     */
    private void handleRecordComplete(int errorCode, String recordPath) {
        sLogger.d("handleRecordComplete, errorCode: " + errorCode);
        // A successful result is taken only while stopping, so it closes a stop this class asked
        // for; an error is taken in any non-idle status, so a failure while starting or working
        // also ends the record.
        if (errorCode == 0) {
            if (mCameraWorkingType != CameraWorkingType.NORMAL_RECORD || mCameraWorkingStatus != CameraWorkingStatus.STOPPING) {
                return;
            }
            handleRecordComplete2(errorCode, recordPath);
        } else {
            if (mCameraWorkingType != CameraWorkingType.NORMAL_RECORD || mCameraWorkingStatus == CameraWorkingStatus.IDLE) {
                return;
            }
            sLogger.d("reset record");
            // The camera's record state is reset before local state goes back to IDLE, so a new
            // start cannot be issued ahead of the reset.
            mOneCamera.resetRecord(null);
            handleRecordComplete2(errorCode, recordPath);
        }
    }

    /**
     * The working state is set to IDLE before the listener runs, so a listener that reads it or
     * starts the next job sees the camera as free.
     */
    private void handleRecordComplete2(int cameraWorkingErrorCode, String recordPath) {
        sLogger.d("record status is set to IDLE");
        mCameraWorkingType = CameraWorkingType.IDLE;
        mCameraWorkingStatus = CameraWorkingStatus.IDLE;
        // Removing the timer here also covers records that ended by error without a stop call.
        mHandler.removeCallbacks(mTimeCounterRunnable);
        if (mEvoCameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.NORMAL_RECORD;
            mRecordPath = recordPath;
            mCameraWorkingErrorCode = cameraWorkingErrorCode;
            mEvoCameraCallback.onEvoCameraStatusChange();
        } else {
            sendCameraStopCaptureWithoutListenerEvent();
        }
        if (mCameraStatus == CameraStatus.READY && mOneCamera != null) {
            mEvoCameraBaseCallbackMap.put(mOneCamera.getAllOptionsAsync(), new UpdateCameraStorageStatusCallback(this));
        }
    }

    /**
     * 是否正在进行正常录像
     */
    public boolean isNormalRecording() {
        return isCameraWorking() && mCameraWorkingType == CameraWorkingType.NORMAL_RECORD;
    }

    /**
     * 开始延时视频录像
     */
    public void startTimelapseRecord() {
        if (mPreviewStatus != PreviewStatus.OPENED || mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
            return;
        }
        sLogger.d("startTimelapseRecord");
        mCameraWorkingType = CameraWorkingType.TIMELAPSE_RECORD;
        mCameraWorkingStatus = CameraWorkingStatus.STARTING;
        if (mEvoCameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.TIMELAPSE_RECORD;
            mEvoCameraCallback.onEvoCameraStatusChange();
        }
        StartTimelapse startTimeplapse = new StartTimelapse();
        startTimeplapse.mode = 1;
        mOneCamera.startTimeplapse(startTimeplapse);
        // The counter restarts at 0 after the start request.
        mTimeCounterInMillis = 0L;
    }

    /**
     * 停止延时视频录像
     *
     * @param extraData 附加数据
     */
    public void stopTimelapseRecord(byte[] extraData) {
        if (mCameraWorkingType != CameraWorkingType.TIMELAPSE_RECORD || !isCameraWorking()) {
            return;
        }
        sLogger.d("stopTimelapseRecord");
        mCameraWorkingStatus = CameraWorkingStatus.STOPPING;
        if (mEvoCameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.TIMELAPSE_RECORD;
            mEvoCameraCallback.onEvoCameraStatusChange();
        }
        StopTimelapse stopTimeplapse = new StopTimelapse();
        // Must match the mode used in startTimelapseRecord.
        stopTimeplapse.mode = 1;
        stopTimeplapse.extraData = extraData;
        mOneCamera.stopTimeplapse(stopTimeplapse);
    }

    /**
     * 处理延时视频录像完成的回调
     *
     * @param recordPath 视频存放地址
     */
    private void handleTimelapseRecordComplete(int errorCode, String recordPath) {
        sLogger.d("handleTimelapseRecordComplete, errorCode: " + errorCode);
        // Same rule as handleRecordComplete: success only while stopping, an error in any non-idle
        // status.
        if (errorCode == 0) {
            if (mCameraWorkingType != CameraWorkingType.TIMELAPSE_RECORD || mCameraWorkingStatus != CameraWorkingStatus.STOPPING) {
                return;
            }
            handleTimelapseRecordComplete2(errorCode, recordPath);
        } else {
            if (mCameraWorkingType != CameraWorkingType.TIMELAPSE_RECORD || mCameraWorkingStatus == CameraWorkingStatus.IDLE) {
                return;
            }
            sLogger.d("reset record");
            mOneCamera.resetRecord(null);
            handleTimelapseRecordComplete2(errorCode, recordPath);
        }
    }

    private void handleTimelapseRecordComplete2(int cameraWorkingErrorCode, String recordPath) {
        sLogger.d("timelapse record status is set to IDLE");
        mCameraWorkingType = CameraWorkingType.IDLE;
        mCameraWorkingStatus = CameraWorkingStatus.IDLE;
        mHandler.removeCallbacks(mTimeCounterRunnable);
        if (mEvoCameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.TIMELAPSE_RECORD;
            mRecordPath = recordPath;
            mCameraWorkingErrorCode = cameraWorkingErrorCode;
            mEvoCameraCallback.onEvoCameraStatusChange();
        } else {
            sendCameraStopCaptureWithoutListenerEvent();
        }
        if (mCameraStatus == CameraStatus.READY && mOneCamera != null) {
            mEvoCameraBaseCallbackMap.put(mOneCamera.getAllOptionsAsync(), new UpdateCameraStorageStatusCallback(this));
        }
    }

    /**
     * 是否正在进行延时录像
     */
    public boolean isTimelapseRecording() {
        return isCameraWorking() && mCameraWorkingType == CameraWorkingType.TIMELAPSE_RECORD;
    }

    /**
     * 开始子弹时间
     */
    public void startBulletTime() {
        if (mPreviewStatus != PreviewStatus.OPENED || mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
            return;
        }
        sLogger.d("startBulletTime");
        mCameraWorkingType = CameraWorkingType.BULLET_TIME;
        mCameraWorkingStatus = CameraWorkingStatus.STARTING;
        if (mEvoCameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.BULLET_TIME;
            mEvoCameraCallback.onEvoCameraStatusChange();
        }
        mOneCamera.startBulletTime();
        mTimeCounterInMillis = 0L;
    }

    /**
     * 停止子弹时间
     *
     * @param extraData 附加数据
     */
    public void stopBulletTime(byte[] extraData) {
        if (mCameraWorkingType != CameraWorkingType.BULLET_TIME || !isCameraWorking()) {
            return;
        }
        // extraData must not be null; it is turned into a String for the log.
        sLogger.d("stopBulletTime, extraData: " + new String(extraData));
        // STOPPING is what handleBulletTimeComplete looks for before it accepts a successful
        // result.
        mCameraWorkingStatus = CameraWorkingStatus.STOPPING;
        if (mEvoCameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.BULLET_TIME;
            mEvoCameraCallback.onEvoCameraStatusChange();
        }
        mOneCamera.stopBulletTime(extraData);
    }

    /**
     * 处理子弹时间完成的回调
     */
    private void handleBulletTimeComplete(int errorCode, String recordPath) {
        sLogger.d("handleRecordComplete, errorCode: " + errorCode);
        // Same rule as handleRecordComplete, applied to bullet time.
        if (errorCode == 0) {
            if (mCameraWorkingType != CameraWorkingType.BULLET_TIME || mCameraWorkingStatus != CameraWorkingStatus.STOPPING) {
                return;
            }
            handleBulletTimeComplete2(errorCode, recordPath);
        } else {
            if (mCameraWorkingType != CameraWorkingType.BULLET_TIME || mCameraWorkingStatus == CameraWorkingStatus.IDLE) {
                return;
            }
            sLogger.d("reset record");
            mOneCamera.resetRecord(null);
            handleBulletTimeComplete2(errorCode, recordPath);
        }
    }

    private void handleBulletTimeComplete2(int cameraWorkingErrorCode, String recordPath) {
        sLogger.d("record status is set to IDLE");
        mCameraWorkingType = CameraWorkingType.IDLE;
        mCameraWorkingStatus = CameraWorkingStatus.IDLE;
        mHandler.removeCallbacks(mTimeCounterRunnable);
        if (mEvoCameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.BULLET_TIME;
            mRecordPath = recordPath;
            mCameraWorkingErrorCode = cameraWorkingErrorCode;
            mEvoCameraCallback.onEvoCameraStatusChange();
        } else {
            sendCameraStopCaptureWithoutListenerEvent();
        }
        if (mCameraStatus == CameraStatus.READY && mOneCamera != null) {
            mEvoCameraBaseCallbackMap.put(mOneCamera.getAllOptionsAsync(), new UpdateCameraStorageStatusCallback(this));
        }
    }

    /**
     * 是否正在进行子弹时间
     */
    public boolean isBulletTimeRecording() {
        return isCameraWorking() && mCameraWorkingType == CameraWorkingType.BULLET_TIME;
    }

    /**
     * 开始HDR视频录像
     */
    public void startHDRRecord() {
        if (mPreviewStatus != PreviewStatus.OPENED || mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
            return;
        }
        sLogger.d("startHDRRecord");
        mCameraWorkingType = CameraWorkingType.HDR_RECORD;
        mCameraWorkingStatus = CameraWorkingStatus.STARTING;
        if (mEvoCameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.HDR_RECORD;
            mEvoCameraCallback.onEvoCameraStatusChange();
        }
        mOneCamera.startHdrCapture();
        mTimeCounterInMillis = 0L;
    }

    /**
     * 停止HDR视频录像
     *
     * @param extraData 附加数据
     */
    public void stopHDRRecord(byte[] extraData) {
        if (mCameraWorkingType != CameraWorkingType.HDR_RECORD || !isCameraWorking()) {
            return;
        }
        // extraData must not be null; it is turned into a String for the log.
        sLogger.d("stopHDRRecord, extraData: " + new String(extraData));
        // STOPPING is what handleHDRRecordComplete looks for before it accepts a successful
        // result.
        mCameraWorkingStatus = CameraWorkingStatus.STOPPING;
        if (mEvoCameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.HDR_RECORD;
            mEvoCameraCallback.onEvoCameraStatusChange();
        }
        mOneCamera.stopHdrCapture(extraData);
    }

    /**
     * 处理HDR视频录像完成的回调
     */
    private void handleHDRRecordComplete(int errorCode, String recordPath) {
        sLogger.d("handleHDRRecordComplete, errorCode: " + errorCode);
        // Same rule as handleRecordComplete, applied to HDR record.
        if (errorCode == 0) {
            if (mCameraWorkingType != CameraWorkingType.HDR_RECORD || mCameraWorkingStatus != CameraWorkingStatus.STOPPING) {
                return;
            }
            handleHDRRecordComplete2(errorCode, recordPath);
        } else {
            if (mCameraWorkingType != CameraWorkingType.HDR_RECORD || mCameraWorkingStatus == CameraWorkingStatus.IDLE) {
                return;
            }
            sLogger.d("reset record");
            mOneCamera.resetRecord(null);
            handleHDRRecordComplete2(errorCode, recordPath);
        }
    }

}
