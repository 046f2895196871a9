package com.melsatra.insta360evo.camera;

import android.os.Handler;
import android.os.Looper;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360evo.camera.check.EvoCameraCheck;
import com.melsatra.onecamera.InfoUpdateListener;
import com.melsatra.onecamera.OneCallbacks;
import com.melsatra.onecamera.OneCamera;
import com.melsatra.onecamera.Options;
import com.melsatra.onecamera.PhotoOptions;
import com.melsatra.onecamera.RecordType;
import com.melsatra.onecamera.cameranotification.NotificationCaptureStopped;
import com.melsatra.onecamera.cameranotification.NotificatoinDisconnectedPeripheral;
import com.melsatra.onecamera.cameranotification.NotificatoinDiscoverBTPeripheral;
import com.melsatra.onecamera.cameranotification.NotifyTimelapseState;
import com.melsatra.onecamera.camerarequest.TimelapseOptionsInfo;
import com.melsatra.onecamera.cameraresponse.CalibrateGyroResp;
import com.melsatra.onecamera.cameraresponse.CameraCaptureStatus;
import com.melsatra.onecamera.cameraresponse.CheckAuthorizationResp;
import com.melsatra.onecamera.cameraresponse.DeleteFilesResp;
import com.melsatra.onecamera.cameraresponse.FileInfo;
import com.melsatra.onecamera.cameraresponse.GetCurrentCaptureStatusResp;
import com.melsatra.onecamera.cameraresponse.GetFileExtraResp;
import com.melsatra.onecamera.cameraresponse.GetFileInfoListResp;
import com.melsatra.onecamera.cameraresponse.GetFileListResp;
import com.melsatra.onecamera.cameraresponse.GetOptionsResp;
import com.melsatra.onecamera.cameraresponse.GetPhotographyOptionsResp;
import com.melsatra.onecamera.cameraresponse.GetSyncCaptureModeResp;
import com.melsatra.onecamera.cameraresponse.GetTimelapseOptionsResp;
import com.melsatra.onecamera.cameraresponse.SetFileExtraResp;
import com.melsatra.onecamera.cameraresponse.SetOptionsResp;
import com.melsatra.onecamera.cameraresponse.SetPhotographyOptionsResp;
import com.melsatra.onecamera.cameraresponse.SetTimelapseOptionsResp;
import com.melsatra.onecamera.cameraresponse.StartStreamResp;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Wraps a OneCamera and turns its asynchronous notifications into callbacks and cached state.
 * Requests return an ID, and the pending callback is kept under that ID until the response with
 * the same ID arrives.
 */
public class EvoCamera implements OneCallbacks, EvoCameraCheck.IEvoCameraCheckResult {

    private static final Logger sLogger = Logger.getLogger(EvoCamera.class);

    /**
     * The methods have empty defaults, so an implementer overrides only the results it waits for.
     * One instance is kept per request ID.
     */
    public interface IEvoCameraFileOperationResultCallback {
        default void onEvoCameraDeleteFiles(int errorCode) {}

        default void onEvoCameraGetFileExtra(int errorCode, byte[] extraData) {}

        default void onEvoCameraGetFileInfos(int errorCode, List<FileInfo> fileInfos) {}

        default void onEvoCameraGetFiles(int errorCode, List<String> files) {}

        default void onEvoCameraSetFileExtra(int errorCode) {}
    }

    /**
     * This is a marker type, so that a single map can hold pending callbacks of every kind. The
     * dispatcher picks the right one with instanceof.
     */
    private interface IEvoCameraBaseCallback {}

    private interface IEvoCameraGetOptionsCompleteCallback extends IEvoCameraBaseCallback {
        void onEvoCameraGetOptionsComplete(int errorCode, Options options);
    }

    public interface IEvoCameraSetOptionsCompleteCallback extends IEvoCameraBaseCallback {
        void onEvoCameraSetOptionsComplete(int errorCode);
    }

    private interface IEvoCameraGetPhotoOptionsCompleteCallback extends IEvoCameraBaseCallback {
        void onEvoCameraGetPhotoOptionsComplete(int errorCode, PhotoOptions options);
    }

    private interface IEvoCameraSetPhotoOptionsCompleteCallback extends IEvoCameraBaseCallback {
        void onEvoCameraSetPhotoOptionsComplete(int errorCode);
    }

    private interface IEvoCameraGetTimeLapseOptionsCompleteCallback extends IEvoCameraBaseCallback {
        void onEvoCameraGetTimeLapseOptionsComplete(int errorCode, TimelapseOptionsInfo options);
    }

    private interface IEvoCameraSetTimeLapseOptionsCompleteCallback extends IEvoCameraBaseCallback {
        void onEvoCameraSetTimeLapseOptionsComplete(int errorCode);
    }

    private interface IEvoCameraGetCameraStateCompleteCallback extends IEvoCameraBaseCallback {
        void onEvoCameraGetCameraStateCompleteCallback(int errorCode, CameraCaptureStatus status);
    }

    private interface IEvoCameraGetSyncModeCallback extends IEvoCameraBaseCallback {
        void onEvoCameraGetSyncModeCallback(int errorCode, int syncMode);
    }

    private interface IEvoCameraCheckAuthorizationCompleteCallback extends IEvoCameraBaseCallback {
        void onEvoCameraCheckAuthorizationCompleteCallback(int errorCode, int state);
    }

    /**
     * The state moves to OPENED only on a start stream response whose ID matches
     * mStartStreamingId.
     */
    public enum PreviewStatus {
        CLOSED, OPENING, OPENED,
    }

    public enum CameraWorkingType {
        IDLE, CAPTURE, HDR_CAPTURE, INTERVAL_SHOOTING, NORMAL_RECORD, TIMELAPSE_RECORD, BULLET_TIME, HDR_RECORD, LIVE
    }

    private OneCamera mOneCamera = null;
    private PreviewStatus mPreviewStatus = PreviewStatus.CLOSED;
    private boolean onPreviewStatusChanged = false;
    private CameraWorkingType mCameraWorkingType = CameraWorkingType.IDLE;
    private int mIntervalShootingCount = 0;
    /**
     * Holds -1 until the first successful sync mode query.
     */
    private int mSyncModeCache = -1;
    private boolean mIsTimeSynced = false;
    private boolean nOnBatteryLevelChanged = false;
    private boolean mOnInnerRecordStopped = false;
    /**
     * Holds -1 until a camera-initiated record stop is recorded.
     */
    private int mInnerRecordStopErrorCode = -1;
    /**
     * Keyed by "BATTERY_LEVEL" and "STORAGE_FREE_SPACE", filled from options responses.
     */
    private HashMap<String, Object> mUpdatedCache = new HashMap<>();

    private long mStartStreamingId;

    private IEvoCameraStatusChangeCallback mEvoCameraCallback = null;
    private IEvoCameraCalibrateGyroCallback mEvoCameraCalibrateGyroCallback = null;
    /**
     * Keyed by request ID and removed when the matching file operation response is handled.
     */
    private ConcurrentHashMap<Long, IEvoCameraFileOperationResultCallback> mEvoCameraFileOperationResultCallbackMap = new ConcurrentHashMap<>();
    /**
     * Keyed by request ID and removed when the matching response is handled. Entries whose
     * response never arrives are not removed here.
     */
    private HashMap<Long, IEvoCameraBaseCallback> mEvoCameraBaseCallbackMap = new HashMap<>();
    private IEvoCameraFirmwareUpgradeCallback mEvoCameraFirmwareUpgradeCallback = null;
    private IEvoCameraBleRemoteControlCallback mEvoCameraBleRemoteControlCallback = null;
    private IEvoCameraEraseSDCardCallback mEvoCameraEraseSDCardCallback = null;

    /**
     * Timeout runnables for BLE scan and connect are posted to and removed from this main-thread
     * handler.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private class EvoCameraUpdateInfoListener implements InfoUpdateListener {
        @Override
        public void onCameraInfoNotify(int updateType, int errorCode, Object cameraInfo) {
            sLogger.d("onCameraInfoNotify, type: " +updateType+ ", error: " +errorCode+ ", objClass: " + (cameraInfo == null ? "null" : cameraInfo.getClass().getName()));
            // Every notification, including request responses, is dropped while USB is not
            // attached. Pending entries in the callback maps then stay until a matching response
            // arrives later.
            if (!isUsbAttached()) {
                return;
            }
            switch (updateType) {
                case 2:
                    sLogger.d("Response: BATTERY_UPDATE");
                    // The options request ID is stored as the key so that the later GET_OPTIONS
                    // response (case 54) can find this callback. The battery level is read from
                    // that response, not from this notification.
                    mEvoCameraBaseCallbackMap.put(mOneCamera.getAllOptionsAsync(), (IEvoCameraGetOptionsCompleteCallback) (errorCode1, options) -> {
                        if (errorCode1 == 0) {
                            mUpdatedCache.put("BATTERY_LEVEL", options.getBatteryStatusBatteryLevel());
                            // The flag is set before the status callback so the listener can tell
                            // that the battery level is what changed.
                            nOnBatteryLevelChanged = true;
                            if (null != mEvoCameraCallback) {
                                mEvoCameraCallback.onEvoCameraStatusChange();
                            }
                        }
                    });
                    break;
                case 5:
                case 6:
                    sLogger.d("Response: STORAGE_UPDATE, type: " +updateType+ ", error: " +errorCode);
                    // Both storage notification types trigger the same full options fetch, handled
                    // by UpdateCameraStorageStatusCallback.
                    mEvoCameraBaseCallbackMap.put(mOneCamera.getAllOptionsAsync(), new UpdateCameraStorageStatusCallback(EvoCamera.this));
                    break;
                case 15:
                    sLogger.d("Response: NOTIFICATION_SYNC_CAPTURE_MODE_UPDATE, type: " +updateType+ ", error: " +errorCode);
                    // The sync mode is cached and the change event sent only when the follow-up
                    // query succeeds. The GET_SYNC_CAPTURE_MODE response (case 94) completes this
                    // callback.
                    mEvoCameraBaseCallbackMap.put(mOneCamera.getSyncCaptureMode(), (IEvoCameraGetSyncModeCallback) (errorCode1, mode) -> {
                        if (errorCode1 == 0) {
                            mSyncModeCache = mode;
                            sendCameraCaptureModeChangeEvent(mode);
                        }
                    });
                    break;
                case 16:
                    sLogger.d("Response: NOTIFICATION_SYNC_BUTTON_TRIGGER, type: " +updateType+ ", error: " +errorCode);
                    sendCameraButtonTriggerEvent();
                    break;
                case 50:
                    sLogger.d("Response: START_LIVE_STREAM");
                    StartStreamResp startStreamResp = (StartStreamResp) cameraInfo;
                    // Only the response to the most recent start request counts. Stale responses
                    // with other IDs leave the preview state unchanged.
                    if (mStartStreamingId == startStreamResp.requestID) {
                        sLogger.d("start stream id is matched");
                        // The time-synced flag is set on the first matching start stream response
                        // and is never cleared here.
                        if (!mIsTimeSynced) {
                            mIsTimeSynced = true;
                        }
                        // Preview moves to OPENED only from OPENING. A response arriving in CLOSED
                        // or OPENED changes nothing and raises no status event.
                        if (mPreviewStatus == PreviewStatus.OPENING) {
                            sLogger.d("preview status is set to OPENED");
                            mPreviewStatus = PreviewStatus.OPENED;
                            onPreviewStatusChanged = true;
                            if (null != mEvoCameraCallback) {
                                mEvoCameraCallback.onEvoCameraStatusChange();
                            }
                        }
                    } else {
                        sLogger.d("start stream id is not matched");
                    }
                    break;
                case 51:
                    sLogger.d("Response: STOP_LIVE_STREAM");
                    break;
                case 8:
                    sLogger.d("Response: RECORD_STOPPED, type: " +updateType+ ", error: " +errorCode);
                    NotificationCaptureStopped processRecordStop = (NotificationCaptureStopped) cameraInfo;
                    // A stop notification is acted on only while a video-type recording is
                    // running. Photo, HDR capture, interval shooting and live modes ignore it.
                    if (isCameraWorking()
                            && (mCameraWorkingType == CameraWorkingType.NORMAL_RECORD
                                || mCameraWorkingType == CameraWorkingType.TIMELAPSE_RECORD
                                || mCameraWorkingType == CameraWorkingType.BULLET_TIME
                                || mCameraWorkingType == CameraWorkingType.HDR_RECORD
                    )){
                        // The stop flag and the camera's error code are kept only when a status
                        // listener is registered to read them.
                        if (mEvoCameraCallback != null){
                            mOnInnerRecordStopped = true;
                            mInnerRecordStopErrorCode = processRecordStop.err_code;
                        }
                        // -14047 is passed as the record error code for a stop initiated by the
                        // camera; the camera's own err_code is kept separately above.
                        onRecordError(-14047, RecordType.Camera, processRecordStop.mVideo.uri);
                    }
                    break;
                case 81:
                    sLogger.d("Response: NOTIFY_TIMELAPSE_STATUS_UPDATE, type: " +updateType+ ", error: " +errorCode);
                    NotifyTimelapseState timelapseProcess = (NotifyTimelapseState) cameraInfo;
                    // The shot count is taken only while interval shooting, so progress updates in
                    // other modes are ignored.
                    if (isIntervalShooting()) {
                        mIntervalShootingCount = timelapseProcess.getInterval_count();
                        if (null != mEvoCameraCallback) {
                            mEvoCameraCallback.onEvoCameraStatusChange();
                        }
                    }
                    break;
                case 0:
                    sLogger.d("Response: FIRMWARE_UPGRADE_COMPLETE, type: " +updateType+ ", error: " +errorCode);
                    if (null != mEvoCameraFirmwareUpgradeCallback) {
                        mEvoCameraFirmwareUpgradeCallback.onEvoCameraFirmwareUpgrade(errorCode);
                    }
                    break;
                case 53:
                    sLogger.d("Response: SET_OPTIONS, type: " +updateType+ ", error: " +errorCode);
                    SetOptionsResp setOptionsResp = (SetOptionsResp) cameraInfo;
                    // The entry is removed before dispatch, so each request ID completes at most
                    // once. An unknown ID, or a callback of another interface, is ignored without
                    // notice.
                    IEvoCameraBaseCallback setBaseCallback = mEvoCameraBaseCallbackMap.remove(setOptionsResp.requestID);
                    if (setBaseCallback instanceof IEvoCameraSetOptionsCompleteCallback) {
                        ((IEvoCameraSetOptionsCompleteCallback) setBaseCallback).onEvoCameraSetOptionsComplete(setOptionsResp.result);
                    }
                    break;
                case 54:
                    sLogger.d("Response: GET_OPTIONS, type: " +updateType+ ", error: " +errorCode);
                    GetOptionsResp getOptionsResp = (GetOptionsResp) cameraInfo;
                    IEvoCameraBaseCallback getBaseCallback = mEvoCameraBaseCallbackMap.remove(getOptionsResp.requestID);
                    // This path always passes 0 as the error code, whatever the notification
                    // reported. Callbacks that test for 0, such as the battery, storage and erase
                    // handlers, therefore always take the success branch when reached from here.
                    if (getBaseCallback instanceof IEvoCameraGetOptionsCompleteCallback) {
                        ((IEvoCameraGetOptionsCompleteCallback) getBaseCallback).onEvoCameraGetOptionsComplete(0, getOptionsResp.result);
                    }
                    break;
                case 55:
                    sLogger.d("Response: SET_PHOTOGRAPHY_OPTIONS, type: "+updateType+ ", error: "+ errorCode);
                    SetPhotographyOptionsResp setPhotographyOptionsResp = (SetPhotographyOptionsResp) cameraInfo;
                    IEvoCameraBaseCallback setPhotographyBaseCallback = mEvoCameraBaseCallbackMap.remove(setPhotographyOptionsResp.requestID);
                    if (setPhotographyBaseCallback instanceof IEvoCameraSetPhotoOptionsCompleteCallback) {
                        ((IEvoCameraSetPhotoOptionsCompleteCallback) setPhotographyBaseCallback).onEvoCameraSetPhotoOptionsComplete(setPhotographyOptionsResp.result);
                    }
                    break;
                case 56:
                    sLogger.d("Response: GET_PHOTOGRAPHY_OPTIONS, type: "+updateType+ ", error: "+ errorCode);
                    GetPhotographyOptionsResp getPhotographyOptionsResp = (GetPhotographyOptionsResp) cameraInfo;
                    IEvoCameraBaseCallback getPhotographyBaseCallback = mEvoCameraBaseCallbackMap.remove(getPhotographyOptionsResp.requestID);
                    // Unlike GET_OPTIONS, this forwards the notification's errorCode to the
                    // callback.
                    if (getPhotographyBaseCallback instanceof IEvoCameraGetPhotoOptionsCompleteCallback) {
                        ((IEvoCameraGetPhotoOptionsCompleteCallback) getPhotographyBaseCallback).onEvoCameraGetPhotoOptionsComplete(errorCode, getPhotographyOptionsResp.result);
                    }
                    break;
                case 78:
                    sLogger.d("Response: CHECK_AUTHORIZATION, type: " +updateType+ ", error: " +errorCode);
                    CheckAuthorizationResp checkAuthorizationResp = (CheckAuthorizationResp) cameraInfo;
                    IEvoCameraBaseCallback checkAuthorizationBaseCallback = mEvoCameraBaseCallbackMap.remove(checkAuthorizationResp.getRequestID());
                    if (checkAuthorizationBaseCallback instanceof IEvoCameraCheckAuthorizationCompleteCallback) {
                        ((IEvoCameraCheckAuthorizationCompleteCallback) checkAuthorizationBaseCallback).onEvoCameraCheckAuthorizationCompleteCallback(checkAuthorizationResp.getErrorCode(), checkAuthorizationResp.getState());
                    }
                    break;
                case 57:
                    GetFileExtraResp getFileExtraResp = (GetFileExtraResp) cameraInfo;
                    sLogger.d("Response: GET_FILE_EXTRA, type: " +updateType+ ", error: " +errorCode);
                    // The callback is looked up and then removed, so a repeated response with the
                    // same request ID finds nothing and is ignored.
                    IEvoCameraFileOperationResultCallback getFileExtraCallback = mEvoCameraFileOperationResultCallbackMap.get(getFileExtraResp.requestID);
                    mEvoCameraFileOperationResultCallbackMap.remove(getFileExtraResp.requestID);
                    if (getFileExtraCallback != null) {
                        getFileExtraCallback.onEvoCameraGetFileExtra(errorCode, getFileExtraResp.extraData);
                    }
                    break;
                case 60:
                    SetFileExtraResp setFileExtraResp = (SetFileExtraResp) cameraInfo;
                    sLogger.d("Response: SET_FILE_EXTRA, type: " +updateType+ ", error: " +errorCode);
                    IEvoCameraFileOperationResultCallback setFileExtraCallback = mEvoCameraFileOperationResultCallbackMap.get(setFileExtraResp.requestID);
                    mEvoCameraFileOperationResultCallbackMap.remove(setFileExtraResp.requestID);
                    if (setFileExtraCallback != null) {
                        setFileExtraCallback.onEvoCameraSetFileExtra(errorCode);
                    }
                    break;
                case 61:
                    sLogger.d("Response: GET_TIMELAPSE_OPTIONS, type: "+updateType+ ", error: "+ errorCode);
                    GetTimelapseOptionsResp getTimelapseOptionsResp = (GetTimelapseOptionsResp) cameraInfo;
                    IEvoCameraBaseCallback getTimeLapseBaseCallback = mEvoCameraBaseCallbackMap.remove(getTimelapseOptionsResp.requestID);
                    // As with GET_OPTIONS, 0 is passed as the error code rather than the
                    // notification's errorCode.
                    if (getTimeLapseBaseCallback instanceof IEvoCameraGetTimeLapseOptionsCompleteCallback) {
                        ((IEvoCameraGetTimeLapseOptionsCompleteCallback) getTimeLapseBaseCallback).onEvoCameraGetTimeLapseOptionsComplete(0, getTimelapseOptionsResp.timelapse_options);
                    }
                    break;
                case 62:
                    sLogger.d("Response: SET_TIMELAPSE_OPTIONS, type: "+updateType+ ", error: "+ errorCode);
                    SetTimelapseOptionsResp setTimeLapseOptionsResp = (SetTimelapseOptionsResp) cameraInfo;
                    IEvoCameraBaseCallback setTimeLapseBaseCallback = mEvoCameraBaseCallbackMap.remove(setTimeLapseOptionsResp.requestID);
                    if (setTimeLapseBaseCallback instanceof IEvoCameraSetTimeLapseOptionsCompleteCallback) {
                        ((IEvoCameraSetTimeLapseOptionsCompleteCallback) setTimeLapseBaseCallback).onEvoCameraSetTimeLapseOptionsComplete(setTimeLapseOptionsResp.result);
                    }
                    break;
                case 72:
                    sLogger.d("Response: GET_CURRENT_CAPTURE_STATUS, type: " +updateType+ ", error: " +errorCode);
                    GetCurrentCaptureStatusResp getCurrentCaptureStatusResp = (GetCurrentCaptureStatusResp) cameraInfo;
                    IEvoCameraBaseCallback getCurrentCaptureStatusBaseCallback = mEvoCameraBaseCallbackMap.remove(getCurrentCaptureStatusResp.requestID);
                    if (getCurrentCaptureStatusBaseCallback instanceof IEvoCameraGetCameraStateCompleteCallback) {
                        ((IEvoCameraGetCameraStateCompleteCallback) getCurrentCaptureStatusBaseCallback).onEvoCameraGetCameraStateCompleteCallback(getCurrentCaptureStatusResp.errorCode, getCurrentCaptureStatusResp.status);
                    }
                    break;
                case 77:
                    sLogger.d("Response: CAMERA_STATUS_NOTIFY, type: " +updateType+ ", error: " +errorCode);
                    // cameraInfo is cast and read only when errorCode is 0.
                    if (errorCode == 0) {
                        CameraCaptureStatus notifyCurrentCaptureStatus = (CameraCaptureStatus) cameraInfo;
                        sLogger.d("state: " + notifyCurrentCaptureStatus.state + ", capture_time: " + notifyCurrentCaptureStatus.capture_time);
                        // For state 8 the camera options are resynced before the capture status
                        // itself is applied.
                        if (notifyCurrentCaptureStatus.state == 8) {
                            syncCameraOptions();
                        }
                        syncCameraCaptureStatus(notifyCurrentCaptureStatus);
                    }
                    break;
                case 58:
                    DeleteFilesResp deleteFilesResp = (DeleteFilesResp) cameraInfo;
                    sLogger.d("Response: DELETE_FILE_LIST, type: " +updateType+ ", error: " +errorCode);
                    IEvoCameraFileOperationResultCallback deleteFileListCallback = mEvoCameraFileOperationResultCallbackMap.get(deleteFilesResp.requestID);
                    mEvoCameraFileOperationResultCallbackMap.remove(deleteFilesResp.requestID);
                    if (deleteFileListCallback != null) {
                        deleteFileListCallback.onEvoCameraDeleteFiles(errorCode);
                    }
                    // Deleting files changes free space, so storage status is refreshed after the
                    // delete result is reported.
                    mEvoCameraBaseCallbackMap.put(mOneCamera.getAllOptionsAsync(), new UpdateCameraStorageStatusCallback(EvoCamera.this));
                    break;
                case 59:
                    GetFileListResp getFileListResp = (GetFileListResp) cameraInfo;
                    sLogger.d("Response: GET_FILE_LIST, type: " +updateType+ ", error: " +errorCode+ ", file list size: " + getFileListResp.mUriList.size());
                    IEvoCameraFileOperationResultCallback getFileListCallback = mEvoCameraFileOperationResultCallbackMap.get(getFileListResp.requestID);
                    mEvoCameraFileOperationResultCallbackMap.remove(getFileListResp.requestID);
                    if (getFileListCallback != null) {
                        getFileListCallback.onEvoCameraGetFiles(errorCode, getFileListResp.mUriList);
                    }
                    break;
                case 64:
                    sLogger.d("Response: ERASE_SD_CARD, type: " +updateType+ ", error: " +errorCode);
                    // The erase callback fires only once the follow-up options response arrives.
                    // It reports the erase notification's errorCode, not the options error. The
                    // free space is cached only if that fetch succeeded. If the options response
                    // never comes, the erase callback is never called.
                    mEvoCameraBaseCallbackMap.put(mOneCamera.getAllOptionsAsync(), (IEvoCameraGetOptionsCompleteCallback) (errorCode1, options) -> {
                        if (errorCode1 == 0) {
                            mUpdatedCache.put("STORAGE_FREE_SPACE", options.getStorageFreeSpace());
                        }
                        if (mEvoCameraEraseSDCardCallback != null) {
                            mEvoCameraEraseSDCardCallback.onEraseSDCard(errorCode);
                        }
                    });
                    break;
                case 65:
                    sLogger.d("Response: CALIBRATE_GYRO, type: " +updateType+ ", error: " +errorCode);
                    CalibrateGyroResp calibrateGyroResp = (CalibrateGyroResp) cameraInfo;
                    if (null != mEvoCameraCalibrateGyroCallback) {
                        mEvoCameraCalibrateGyroCallback.onEvoCameraCalibrateGyroResult(errorCode);
                    }
                    break;
                case 76:
                    GetFileInfoListResp getFileInfoListResp = (GetFileInfoListResp) cameraInfo;
                    sLogger.d("Response: GET_FILEINFO_LIST, type: " + updateType + ", error: " +errorCode + ", file info list size: " + getFileInfoListResp.mFileInfoList.size());
                    IEvoCameraFileOperationResultCallback getFileInfoListCallback = mEvoCameraFileOperationResultCallbackMap.get(getFileInfoListResp.requestID);
                    mEvoCameraFileOperationResultCallbackMap.remove(getFileInfoListResp.requestID);
                    if (getFileInfoListCallback != null) {
                        getFileInfoListCallback.onEvoCameraGetFileInfos(errorCode, getFileInfoListResp.mFileInfoList);
                    }
                    break;
                case 12:
                    sLogger.d("Response: BT_DISCOVER_PERIPHERAL, type: " +updateType+ ", error: " +errorCode);
                    NotificatoinDiscoverBTPeripheral notificationDiscoverBTPeripheral = (NotificatoinDiscoverBTPeripheral) cameraInfo;
                    if (mEvoCameraBleRemoteControlCallback != null) {
                        mEvoCameraBleRemoteControlCallback.onBleScanResult(0, notificationDiscoverBTPeripheral.peripherals);
                    }
                    // A scan result cancels the pending scan timeout so that it does not fire
                    // after results have been delivered.
                    mHandler.removeCallbacks(mScanBleRemoteControlTimeoutRunnable);
                    break;
                case 14:
                    sLogger.d("Response: BT_DISCONNECTED_PERIPHERAL, type: " +updateType+ ", error: " +errorCode);
                    NotificatoinDisconnectedPeripheral notificatoinDisconnectedPeripheral = (NotificatoinDisconnectedPeripheral) cameraInfo;
                    if (mEvoCameraBleRemoteControlCallback != null) {
                        mEvoCameraBleRemoteControlCallback.onRemoteControlDisconnected(notificatoinDisconnectedPeripheral.peripheral);
                    }
                    break;
                case 13:
                    sLogger.d("Response: BT_CONNECTED_TO_PERIPHERAL, type: " +updateType+ ", error: " +errorCode);
                    if (mEvoCameraBleRemoteControlCallback != null) {
                        mEvoCameraBleRemoteControlCallback.onRemoteControlConnected(0);
                    }
                    // A successful connection cancels the connect timeout runnable posted on
                    // mHandler.
                    mHandler.removeCallbacks(mConnectBleRemoteControlTimeoutRunnable);
                    break;
                case 93:
                    sLogger.d("Response: SET_SYNC_CAPTURE_MODE, type: " +updateType+ ", error: " +errorCode);
                    break;
                case 94:
                    sLogger.d("Response: GET_SYNC_CAPTURE_MODE, type: " +updateType+ ", error: " +errorCode);
                    GetSyncCaptureModeResp syncCaptureModeResp = (GetSyncCaptureModeResp) cameraInfo;
                    IEvoCameraBaseCallback syncModeBaseCallback = mEvoCameraBaseCallbackMap.remove(syncCaptureModeResp.getRequestID());
                    if (syncModeBaseCallback instanceof IEvoCameraGetSyncModeCallback) {
                        ((IEvoCameraGetSyncModeCallback) syncModeBaseCallback).onEvoCameraGetSyncModeCallback(syncCaptureModeResp.getErrorCode(), syncCaptureModeResp.getMode());
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
