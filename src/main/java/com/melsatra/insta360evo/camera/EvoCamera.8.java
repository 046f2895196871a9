package com.melsatra.insta360evo.camera;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360evo.camera.check.EvoCameraCheck;
import com.melsatra.insta360evo.event.CameraCaptureButtonTriggerEvent;
import com.melsatra.insta360evo.event.CameraCaptureModeChangeEvent;
import com.melsatra.insta360evo.event.CameraCheckStatusChangeEvent;
import com.melsatra.insta360evo.event.CameraEVOModeChangeEvent;
import com.melsatra.insta360evo.event.CameraOperationFailEvent;
import com.melsatra.insta360evo.event.CameraStatusChangeEvent;
import com.melsatra.insta360evo.event.CameraStopCaptureWithoutListenerEvent;
import com.melsatra.insta360evo.event.CameraStorageSpaceChangeEvent;
import com.melsatra.insta360evo.event.CameraStorageStateChangeEvent;
import com.melsatra.onecamera.InfoUpdateListener;
import com.melsatra.onecamera.OneCallbacks;
import com.melsatra.onecamera.OneCamera;
import com.melsatra.onecamera.Options;
import com.melsatra.onecamera.PhotoOptions;
import com.melsatra.onecamera.cameranotification.BTPeripheral;
import com.melsatra.onecamera.camerarequest.TimelapseOptionsInfo;
import com.melsatra.onecamera.cameraresponse.CameraCaptureStatus;
import com.melsatra.onecamera.cameraresponse.FileInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Wraps a OneCamera, tracks its status and caches settings so getters answer without a round trip
 * to the camera. Results and state changes go out as EventBus events.
 */
public class EvoCamera implements OneCallbacks, EvoCameraCheck.IEvoCameraCheckResult {
    private static final Logger sLogger = Logger.getLogger(EvoCamera.class);

    private OneCamera mOneCamera = null;
    /**
     * Volatile because the status is also read outside the lock that changeCameraStatus holds.
     */
    private volatile CameraStatus mCameraStatus = CameraStatus.ABSENT;

    public enum CameraStatus {
        ABSENT,
        PLUGIN,
        OPENING,
        AUTHORIZATION,
        SYNCING,
        CHECKING,
        READY,
        ERROR,
        CLOSING
    }

    /**
     * Camera-wide options last read from the camera; the fallback for getters that take no
     * funcMode.
     */
    private Options mOptionsCache = null;
    /**
     * Photo options last read from the camera, per funcMode; the funcMode getters fall back to
     * these when no set value is cached.
     */
    private HashMap<Integer, PhotoOptions> mPhotoOptionsCacheMap = new HashMap<>();
    private boolean mIsTransaction = false;
    /**
     * Holds values set through this class before the camera confirms them. Keys are a plain name
     * or a funcMode plus a suffix; funcMode 2 gives "2_WHITE_BALANCE". Getters read here first, so
     * a new setting shows at once, and a failed async set puts the previous value back. Each key
     * must always hold the boxed type its getter casts to, or that getter throws
     * ClassCastException.
     */
    private HashMap<String, Object> mUpdatedCache = new HashMap<>();

    private IEvoCameraLiveCallback mEvoCameraLiveCallback = null;
    /**
     * Pending async requests keyed by token; each entry's interface type decides which completion
     * method applies.
     */
    private HashMap<Long, IEvoCameraBaseCallback> mEvoCameraBaseCallbackMap = new HashMap<>();

    public void setSportModeEnable(final int funcMode, boolean enable) {
        // Setters silently do nothing until the camera is ready, so no cache entry is written and
        // no request is sent.
        if (!isReady()) {
            return;
        }
        // Read the old value before the put below, because afterwards the getter would return the
        // new one; the failure callback restores this value.
        final Boolean evOld = getSportModeEnable(funcMode);
        mUpdatedCache.put(funcMode + "_SPORT_MODE_ENABLE", enable);

        // Inside a transaction the change only goes into the pending options and nothing is sent
        // yet. No completion callback is registered, so no rollback happens here.
        if (mIsTransaction) {
            getTransactionPhotoOptions(funcMode).setPreviewSportModeModeEnable(enable);
        } else {
            PhotoOptions photoOptions = new PhotoOptions();
            photoOptions.setPreviewSportModeModeEnable(enable);
            // The returned token keys the completion callback, so the reply to this call must be
            // matched by the same token.
            long token = mOneCamera.setPhotoOptionsAsync(funcMode, photoOptions);
            mEvoCameraBaseCallbackMap.put(token, new IEvoCameraSetPhotoOptionsCompleteCallback() {
                @Override
                public void onEvoCameraSetPhotoOptionsComplete(int errorCode) {
                    if (errorCode != 0) {
                        sLogger.e("setSportModeEnable fail");
                        // The camera refused the change: restore the value shown before the set
                        // and tell listeners through an operation-fail event.
                        mUpdatedCache.put(funcMode + "_SPORT_MODE_ENABLE", evOld);
                        sendCameraOperationFailEvent(errorCode, "setSportModeEnable fail");
                    }
                }
            });
        }
    }

    public boolean getSportModeEnable(int funcMode) {
        Boolean enable = (Boolean) mUpdatedCache.get(funcMode + "_SPORT_MODE_ENABLE");
        if (enable != null) {
            return enable;
        }
        PhotoOptions photoOptions = mPhotoOptionsCacheMap.get(funcMode);
        if (photoOptions != null) {
            return photoOptions.getPreviewSportModeModeEnable();
        }
        // With neither a set value nor camera options for this mode, the flag reads as off.
        return false;
    }

    public void setWhiteBalance(final int funcMode, int wb) {
        if (!isReady()) {
            return;
        }
        final Integer whiteBalanceOld = getWhiteBalance(funcMode);
        mUpdatedCache.put(funcMode + "_WHITE_BALANCE", wb);

        if (mIsTransaction) {
            getTransactionPhotoOptions(funcMode).setWhiteBalance(wb);
        } else {
            PhotoOptions photoOptions = new PhotoOptions();
            photoOptions.setWhiteBalance(wb);
            long token = mOneCamera.setPhotoOptionsAsync(funcMode, photoOptions);
            mEvoCameraBaseCallbackMap.put(token, new IEvoCameraSetPhotoOptionsCompleteCallback() {
                @Override
                public void onEvoCameraSetPhotoOptionsComplete(int errorCode) {
                    if (errorCode != 0) {
                        sLogger.e("setWhiteBalance fail");
                        mUpdatedCache.put(funcMode + "_WHITE_BALANCE", whiteBalanceOld);
                        sendCameraOperationFailEvent(errorCode, "setWhiteBalance fail");
                    }
                }
            });
        }
    }

    public int getWhiteBalance(int funcMode) {
        Integer wb = (Integer) mUpdatedCache.get(funcMode + "_WHITE_BALANCE");
        if (wb != null) {
            return wb;
        }
        PhotoOptions photoOptions = mPhotoOptionsCacheMap.get(funcMode);
        if (photoOptions != null) {
            return photoOptions.getWhiteBalance();
        }
        // 0 comes back when neither a set value nor camera options exist for this mode.
        return 0;
    }

    public boolean isPluginRecordLog(int funcMode) {
        Object obj = mUpdatedCache.get(funcMode + "_PLUGIN_RECORD_LOG");
        if (obj != null) {
            return (Boolean) obj;
        }
        PhotoOptions photoOptions = mPhotoOptionsCacheMap.get(funcMode);
        if (photoOptions != null) {
            return photoOptions.getLogModeEnable();
        }
        return false;
    }

    public void setPluginRecordLog(final int funcMode, boolean useLog) {
        if (!isReady()) {
            return;
        }
        final Boolean recordLogOld = isPluginRecordLog(funcMode);
        mUpdatedCache.put(funcMode + "_PLUGIN_RECORD_LOG", useLog);

        if (mIsTransaction) {
            // In a transaction only funcMode 1 writes the log flag into the extra live stream
            // options instead of the per-mode ones. The non-transaction path below sends to
            // funcMode as given.
            PhotoOptions options = funcMode == 1 ? getTransactionPhotoOptionsExtraLiveStream() :
                    getTransactionPhotoOptions(funcMode);
            options.setLogModeEnable(useLog);
        } else {
            PhotoOptions photoOptions = new PhotoOptions();
            photoOptions.setLogModeEnable(useLog);
            long token = mOneCamera.setPhotoOptionsAsync(funcMode, photoOptions);
            mEvoCameraBaseCallbackMap.put(token, new IEvoCameraSetPhotoOptionsCompleteCallback() {
                @Override
                public void onEvoCameraSetPhotoOptionsComplete(int errorCode) {
                    if (errorCode != 0) {
                        sLogger.e("setPluginRecordLog fail");
                        mUpdatedCache.put(funcMode + "_PLUGIN_RECORD_LOG", recordLogOld);
                        sendCameraOperationFailEvent(errorCode, "setPluginRecordLog fail");
                    }
                }
            });
        }
    }

    public boolean isPluginCaptureRaw(int funcMode) {
        Object obj = mUpdatedCache.get(funcMode + "_PLUGIN_CAPTURE_RAW");
        if (obj != null) {
            return (Boolean) obj;
        }
        PhotoOptions photoOptions = mPhotoOptionsCacheMap.get(funcMode);
        if (photoOptions != null) {
            // Any nonzero raw capture type counts as on; the setter below only ever writes 1 or 0.
            return photoOptions.getRawCaptureType() != 0;
        }
        return false;
    }

    public void setPluginCaptureRaw(final int funcMode, boolean useRaw) {
        if (!isReady()) {
            return;
        }
        final Boolean pluginCaptureRawOld = isPluginCaptureRaw(funcMode);
        mUpdatedCache.put(funcMode + "_PLUGIN_CAPTURE_RAW", useRaw);

        if (mIsTransaction) {
            getTransactionPhotoOptions(funcMode)
                    .setRawCaptureType(useRaw ? 1 : 0);
        } else {
            PhotoOptions photoOptions = new PhotoOptions();
            photoOptions.setRawCaptureType(useRaw ? 1 : 0);
            long token = mOneCamera.setPhotoOptionsAsync(funcMode, photoOptions);
            mEvoCameraBaseCallbackMap.put(token, new IEvoCameraSetPhotoOptionsCompleteCallback() {
                @Override
                public void onEvoCameraSetPhotoOptionsComplete(int errorCode) {
                    if (errorCode != 0) {
                        sLogger.e("setPluginCaptureRaw fail");
                        mUpdatedCache.put(funcMode + "_PLUGIN_CAPTURE_RAW", pluginCaptureRawOld);
                        sendCameraOperationFailEvent(errorCode, "setPluginCaptureRaw fail");
                    }
                }
            });
        }
    }

    public boolean isIndividualCaptureRaw() {
        Object obj = mUpdatedCache.get("INDIVIDUAL_CAPTURE_RAW");
        if (obj != null) {
            return (Boolean) obj;
        }
        if (mOptionsCache != null) {
            return mOptionsCache.getTakeRawPicture();
        }
        return false;
    }

    public void setIndividualCaptureRaw(boolean useRaw) {
        if (!isReady()) {
            return;
        }
        final Boolean captureRawOld = isIndividualCaptureRaw();
        mUpdatedCache.put("INDIVIDUAL_CAPTURE_RAW", useRaw);

        if (mIsTransaction) {
            getTransactionOptions().setTakeRawPicture(useRaw);
        } else {
            Options options = new Options();
            options.setTakeRawPicture(useRaw);
            long token = mOneCamera.setOptionsAsync(options);
            mEvoCameraBaseCallbackMap.put(token, new IEvoCameraSetOptionsCompleteCallback() {
                @Override
                public void onEvoCameraSetOptionsComplete(int errorCode) {
                    if (errorCode != 0) {
                        sLogger.e("setIndividualCaptureRaw fail");
                        mUpdatedCache.put("INDIVIDUAL_CAPTURE_RAW", captureRawOld);
                        sendCameraOperationFailEvent(errorCode, "setIndividualCaptureRaw fail");
                    }
                }
            });
        }
    }

    public boolean isIndividualRecordLog() {
        Object obj = mUpdatedCache.get("INDIVIDUAL_RECORD_LOG");
        if (obj != null) {
            return (Boolean) obj;
        }
        if (mOptionsCache != null) {
            return mOptionsCache.getLogMode();
        }
        return false;
    }

    public void setIndividualRecordLog(boolean useLog) {
        if (!isReady()) {
            return;
        }
        final Boolean recordLogOld = isIndividualRecordLog();
        mUpdatedCache.put("INDIVIDUAL_RECORD_LOG", useLog);

        if (mIsTransaction) {
            getTransactionOptions().setLogMode(useLog);
        } else {
            Options options = new Options();
            options.setLogMode(useLog);
            long token = mOneCamera.setOptionsAsync(options);
            mEvoCameraBaseCallbackMap.put(token, new IEvoCameraSetOptionsCompleteCallback() {
                @Override
                public void onEvoCameraSetOptionsComplete(int errorCode) {
                    if (errorCode != 0) {
                        sLogger.e("setIndividualRecordLog fail");
                        mUpdatedCache.put("INDIVIDUAL_RECORD_LOG", recordLogOld);
                        sendCameraOperationFailEvent(errorCode, "setIndividualRecordLog fail");
                    }
                }
            });
        }
    }

    public int getSelfTimerInterval() {
        Object obj = mUpdatedCache.get("SELF_TIMER_INTERVAL");
        if (obj != null) {
            return (Integer) obj;
        }
        if (mOptionsCache != null) {
            return mOptionsCache.getSelfTimer();
        }
        // -1 means no value is known yet, neither set here nor read from the camera.
        return -1;
    }

    public void setSelfTimerInterval(int sec) {
        if (!isReady()) {
            return;
        }
        final Integer intervalOld = getSelfTimerInterval();
        mUpdatedCache.put("SELF_TIMER_INTERVAL", sec);

        if (mIsTransaction) {
            getTransactionOptions().setSelfTimer(sec);
        } else {
            Options options = new Options();
            options.setSelfTimer(sec);
            long token = mOneCamera.setOptionsAsync(options);
            mEvoCameraBaseCallbackMap.put(token, new IEvoCameraSetOptionsCompleteCallback() {
                @Override
                public void onEvoCameraSetOptionsComplete(int errorCode) {
                    if (errorCode != 0) {
                        sLogger.e("setSelfTimerInterval fail");
                        mUpdatedCache.put("SELF_TIMER_INTERVAL", intervalOld);
                        sendCameraOperationFailEvent(errorCode, "setSelfTimerInterval fail");
                    }
                }
            });
        }
    }

    private void sendCameraButtonTriggerEvent() {
        CameraCaptureButtonTriggerEvent event = new CameraCaptureButtonTriggerEvent(-123);
        event.setErrorCode(0);
        EventBus.getDefault().post(event);
    }

    private void sendCameraCaptureModeChangeEvent(int curMode) {
        CameraCaptureModeChangeEvent event = new CameraCaptureModeChangeEvent(-124);
        event.setErrorCode(0);
        event.mCurMode = curMode;
        EventBus.getDefault().post(event);
    }

    private void sendCameraEVOModeChangeEvent() {
        CameraEVOModeChangeEvent event = new CameraEVOModeChangeEvent(-122);
        EventBus.getDefault().post(event);
    }

    private void sendCameraCheckStatusChangeEvent(EvoCameraCheck evoCameraCheck) {
        CameraCheckStatusChangeEvent event = new CameraCheckStatusChangeEvent(-101);
        event.mEvoCameraCheck = evoCameraCheck;
        event.setErrorCode(0);
        EventBus.getDefault().post(event);
    }

    private void sendCameraOperationFailEvent(int errorCode, String errorText) {
        CameraOperationFailEvent event = new CameraOperationFailEvent(-115);
        event.setErrorText(errorText);
        event.setErrorCode(errorCode);
        EventBus.getDefault().post(event);
    }

    private void sendCameraStopCaptureWithoutListenerEvent() {
        CameraStopCaptureWithoutListenerEvent event = new CameraStopCaptureWithoutListenerEvent(-121);
        event.setErrorCode(0);
        EventBus.getDefault().post(event);
    }

    private synchronized void changeCameraStatus(CameraStatus status) {
        changeCameraStatus(status, 0);
    }

    /**
     * Synchronized so status changes and their events cannot interleave. On READY the firmware
     * version and serial are saved before the status flips. The field is updated before the event
     * is posted, so subscribers read the new status from this object and the old one from the
     * event.
     */
    private synchronized void changeCameraStatus(CameraStatus status, int errorCode) {
        sLogger.d("camera status is set to " + status + " from " + mCameraStatus);
        if (status == CameraStatus.READY) {
            SharedPreferenceUtils.setString("camera_last_connect_firmware_version", getFWVersion());
            SharedPreferenceUtils.setString("camera_last_connect_serial", getSerial());
        }
        CameraStatus old = mCameraStatus;
        mCameraStatus = status;
        CameraStatusChangeEvent cameraStatusChangeEvent = new CameraStatusChangeEvent(-100);
        cameraStatusChangeEvent.setErrorCode(errorCode);
        cameraStatusChangeEvent.setOldCameraStatus(old);
        EventBus.getDefault().post(cameraStatusChangeEvent);
    }

    public static String getCameraTypeForExtraData() {
        return "Insta360 EVO";
    }

    public static String getUSBStreamName() {
        return "usb://.insv";
    }

    public String getFirmwareUploadPath() {
        return "/upload_fw";
    }

    public interface IEvoCameraLiveCallback {
        void onLiveFinished(int errCode);

        void onLivePushed();

        void onLiveTimeChanged(long duration);
    }

    private class EvoCameraUpdateInfoListener implements InfoUpdateListener {

        @Override
        public void onRecordFpsUpdate(int fps) {
            sLogger.d("onRecordFpsUpdate fps: " + fps);
        }

        @Override
        public void onLivePushStarted(String url) {
            sLogger.d("onLivePushStarted url: " + url);
            // The live callback may be unset, in which case the push start is only logged.
            if (mEvoCameraLiveCallback != null) {
                mEvoCameraLiveCallback.onLivePushed();
            }
        }
    }

    @Override
    public void onPhotoCaptured(int captureId, String path) {

    }

    /**
     * Static and holding only a weak reference, so a pending reply does not keep the EvoCamera
     * alive; a reply that arrives after it is collected is dropped.
     */
    private static class UpdateCameraStorageStatusCallback implements IEvoCameraGetOptionsCompleteCallback {

        private WeakReference<EvoCamera> mWeakEvoCamera;

        private UpdateCameraStorageStatusCallback(EvoCamera evoCamera) {
            mWeakEvoCamera = new WeakReference<>(evoCamera);
        }

        @Override
        public void onEvoCameraGetOptionsComplete(int errorCode, Options options) {
            // A failed read changes none of the cached storage values and posts no event.
            if (errorCode == 0) {
                EvoCamera evoCamera = mWeakEvoCamera.get();
                if (evoCamera == null) {
                    return;
                }
                HashMap<String, Object> mUpdatedCache = evoCamera.mUpdatedCache;
                if (mUpdatedCache == null) {
                    return;
                }
                // The previous state must be read before the put below, or the comparison would
                // always see equal values. The state event goes out only on a real change, while
                // the space event goes out on every successful reply.
                int last = evoCamera.getStorageCardState();
                int cur = options.getStorageCardState();
                mUpdatedCache.put("STORAGE_CARD_STATE", cur);
                if (last != cur) {
                    EventBus.getDefault().post(new CameraStorageStateChangeEvent(-113));
                }
                // In card states 1, 3 and 5 no storage figures are usable
                if (options.getStorageCardState() == 1 ||
                        options.getStorageCardState() == 3 ||
                        options.getStorageCardState() == 5) {
                    mUpdatedCache.put("STORAGE_TOTAL_SPACE", 0L);
                    mUpdatedCache.put("STORAGE_FREE_SPACE", 0L);
                    mUpdatedCache.put("STORAGE_REMAIN_PICTURES", 0L);
                    mUpdatedCache.put("STORAGE_REMAIN_CAPTURE_TIME", 0L);
                } else {
                    mUpdatedCache.put("STORAGE_TOTAL_SPACE", options.getStorageTotalSpace());
                    mUpdatedCache.put("STORAGE_FREE_SPACE", options.getStorageFreeSpace());
                    mUpdatedCache.put("STORAGE_REMAIN_PICTURES", options.getRemainPictures());
                    mUpdatedCache.put("STORAGE_REMAIN_CAPTURE_TIME", options.getRemainCaptureTime());
                }
                EventBus.getDefault().post(new CameraStorageSpaceChangeEvent(-119));
            }
        }
    }

    public interface IEvoCameraStatusChangeCallback {
        void onEvoCameraStatusChange();
    }

    // Common type of the callbacks kept in mEvoCameraBaseCallbackMap
    private interface IEvoCameraBaseCallback {
    }

    private interface IEvoCameraGetOptionsCompleteCallback extends IEvoCameraBaseCallback {
        void onEvoCameraGetOptionsComplete(int errorCode, Options options);
    }

    public interface IEvoCameraSetOptionsCompleteCallback extends IEvoCameraBaseCallback {
        void onEvoCameraSetOptionsComplete(int errorCode);
    }

    private interface IEvoCameraGetPhotoOptionsCompleteCallback extends IEvoCameraBaseCallback {
        void onEvoCameraGetPhotoOptionsComplete(int errorCode, PhotoOptions photoOptions);
    }

    private interface IEvoCameraSetPhotoOptionsCompleteCallback extends IEvoCameraBaseCallback {
        void onEvoCameraSetPhotoOptionsComplete(int errorCode);
    }

    private interface IEvoCameraGetTimeLapseOptionsCompleteCallback extends IEvoCameraBaseCallback {
        void onEvoCameraGetTimeLapseOptionsComplete(int errorCode, TimelapseOptionsInfo timelapseOptionsInfo);
    }

    private interface IEvoCameraSetTimeLapseOptionsCompleteCallback extends IEvoCameraBaseCallback {
        void onEvoCameraSetTimeLapseOptionsComplete(int errorCode);
    }

    private interface IEvoCameraGetCameraStateCompleteCallback extends IEvoCameraBaseCallback {
        void onEvoCameraGetCameraStateCompleteCallback(int errorCode, CameraCaptureStatus cameraCaptureStatus);
    }

    private interface IEvoCameraCheckAuthorizationCompleteCallback extends IEvoCameraBaseCallback {
        void onEvoCameraCheckAuthorizationCompleteCallback(int errorCode, int result);
    }

    private interface IEvoCameraGetSyncModeCallback extends IEvoCameraBaseCallback {
        void onEvoCameraGetSyncModeCallback(int errorCode, int option);
    }

    /**
     * Every method has an empty default, so an implementation overrides only the results it needs.
     */
    public interface IEvoCameraFileOperationResultCallback {
        default void onEvoCameraGetFileExtra(int errorCode, byte[] extra) {}

        default void onEvoCameraSetFileExtra(int errorCode) {}

        default void onEvoCameraGetFiles(int errorCode, List<String> fileUrls) {}

        default void onEvoCameraGetFileInfos(int errorCode, List<FileInfo> infos) {}

        default void onEvoCameraDeleteFiles(int errorCode) {}

    }

    public interface IEvoCameraFirmwareUpgradeCallback {
        void onEvoCameraFirmwareUpgrade(int state);
    }

    public interface IEvoCameraEraseSDCardCallback {
        void onEraseSDCard(int errorCode);
    }

    public interface IEvoCameraCalibrateGyroCallback {
        void onEvoCameraCalibrateGyroResult(int state);
    }

    public interface IEvoCameraBleRemoteControlCallback {
        void onBleScanResult(int errorCode, BTPeripheral[] btPeripherals);

        void onRemoteControlConnected(int errorCode);

        void onRemoteControlDisconnected(BTPeripheral btPeripheral);
    }

    @Override
    public void onUsbSpeedTest(String s) {

    }
}
