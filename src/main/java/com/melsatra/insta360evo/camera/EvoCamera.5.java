package com.melsatra.insta360evo.camera;

import android.os.Handler;
import android.os.Looper;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360evo.camera.check.EvoCameraCheck;
import com.melsatra.onecamera.OneCallbacks;
import com.melsatra.onecamera.OneCamera;
import com.melsatra.onecamera.Options;
import com.melsatra.onecamera.RecordType;
import com.melsatra.onecamera.StartCaptureWithoutStorage;
import com.melsatra.onecamera.cameranotification.BTPeripheral;
import com.melsatra.onecamera.camerarequest.CalibrateGyro;
import com.melsatra.onecamera.camerarequest.ConnectToBTPeripheral;
import com.melsatra.onecamera.camerarequest.DeleteFiles;
import com.melsatra.onecamera.camerarequest.GetFileExtra;
import com.melsatra.onecamera.camerarequest.GetFileList;
import com.melsatra.onecamera.camerarequest.GyroOptionIndexRange;
import com.melsatra.onecamera.camerarequest.GyroOptionTimeRange;
import com.melsatra.onecamera.camerarequest.ScanBTPeripheral;
import com.melsatra.onecamera.camerarequest.SetFileExtra;
import com.melsatra.onecamera.cameraresponse.FileInfo;
import com.melsatra.onecamera.render.RenderMethod;
import com.melsatra.onecamera.render.RenderMode;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class EvoCamera implements OneCallbacks, EvoCameraCheck.IEvoCameraCheckResult {

    private static final Logger sLogger = Logger.getLogger(EvoCamera.class);

    private OneCamera mOneCamera = null;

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
     * Volatile because status is read by the is* checks, which may run on a different thread from
     * the one that sets it. The working type and status fields below are not volatile.
     */
    private volatile CameraStatus mCameraStatus = CameraStatus.ABSENT;

    public enum CameraWorkingType {
        IDLE,
        CAPTURE,
        HDR_CAPTURE,
        INTERVAL_SHOOTING,
        NORMAL_RECORD,
        TIMELAPSE_RECORD,
        BULLET_TIME,
        HDR_RECORD,
        LIVE,
    }

    public enum CameraWorkingStatus {
        IDLE,       // 空闲状态
        STARTING,   // 相机启动功能，相机正在初始化
        WORKING,    // 相机功能开始执行
        STOPPING    // 相机停止
    }

    private CameraWorkingType mCameraWorkingType = CameraWorkingType.IDLE;
    private CameraWorkingStatus mCameraWorkingStatus = CameraWorkingStatus.IDLE;

    private CameraWorkingType mChangedCameraWorkingType = CameraWorkingType.IDLE;

    private int mCameraWorkingErrorCode = 0;

    private String mRecordPath = null;
    private String mLivePath = null;

    private long mTimeCounterInMillis = 0;
    private long mLastCountTime = 0;

    private Options mOptionsCache = null;


    private boolean nOnBatteryLevelChanged = false;

    private boolean mOnInnerRecordStopped = false;

    /**
     * -1 is the "no error pending" value that getInnerRecordStopErrorCode resets to.
     */
    private int mInnerRecordStopErrorCode = -1;

    private HashMap<String, Object> mUpdatedCache = new HashMap<>();

    private IEvoCameraStatusChangeCallback mEvoCameraCallback = null;

    private IEvoCameraLiveCallback mEvoCameraLiveCallback = null;

    private IEvoCameraCalibrateGyroCallback mEvoCameraCalibrateGyroCallback = null;

    /**
     * Pending file-operation callbacks, keyed by the camera's request id.
     */
    private ConcurrentHashMap<Long, IEvoCameraFileOperationResultCallback> mEvoCameraFileOperationResultCallbackMap = new ConcurrentHashMap<>();

    /**
     * Pending handlers for general requests such as the options refresh, keyed by request id.
     */
    private HashMap<Long, IEvoCameraBaseCallback> mEvoCameraBaseCallbackMap = new HashMap<>();

    private IEvoCameraFirmwareUpgradeCallback mEvoCameraFirmwareUpgradeCallback = null;

    private IEvoCameraBleRemoteControlCallback mEvoCameraBleRemoteControlCallback = null;

    private IEvoCameraEraseSDCardCallback mEvoCameraEraseSDCardCallback = null;

    /**
     * Main-looper handler, so the timer and timeout runnables run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Clears the working state before notifying, so a listener that queries the camera during
     * onEvoCameraStatusChange already sees IDLE.
     */
    private void handleHDRRecordComplete2(int errorCode, String path) {
        sLogger.d("record status is set to IDLE");
        mCameraWorkingType = CameraWorkingType.IDLE;
        mCameraWorkingStatus = CameraWorkingStatus.IDLE;

        mHandler.removeCallbacks(mTimeCounterRunnable);
        if (mEvoCameraCallback != null) {
            // mCameraWorkingType is already IDLE here, so this field is how the listener learns
            // that an HDR record just ended. The path and error code are set before the call so
            // the listener can read them through the one-shot getters.
            mChangedCameraWorkingType = CameraWorkingType.HDR_RECORD;
            mRecordPath = path;
            mCameraWorkingErrorCode = errorCode;
            mEvoCameraCallback.onEvoCameraStatusChange();
        } else {
            sendCameraStopCaptureWithoutListenerEvent();
        }
        // Only a READY camera with a live handle is asked for fresh options. The returned request
        // id is the key under which the response is matched back to its handler.
        if (EvoCamera.this.mCameraStatus == CameraStatus.READY && mOneCamera != null) {
            mEvoCameraBaseCallbackMap.put(mOneCamera.getAllOptionsAsync(), new UpdateCameraStorageStatusCallback(this));
        }
    }

    public boolean isHDRRecording() {
        return isCameraWorking() && mCameraWorkingType == CameraWorkingType.HDR_RECORD;
    }

    // Returns the record path once, then clears it
    public String getRecordPath() {
        String recordPath = mRecordPath;
        mRecordPath = null;
        return recordPath;
    }

    /**
     * HDR、视频录制时通过该接口查询录制时间
     */
    public long getRecordTimeMillis() {
        return mTimeCounterInMillis;
    }

    // Returns the flag once, then resets it
    public boolean onInnerRecordStopped() {
        boolean onInnerRecordStopped = mOnInnerRecordStopped;
        mOnInnerRecordStopped = false;
        return onInnerRecordStopped;
    }

    // Returns the error code once, then resets it to -1
    public int getInnerRecordStopErrorCode() {
        int innerRecordStopErrorCode = mInnerRecordStopErrorCode;
        mInnerRecordStopErrorCode = -1;
        return innerRecordStopErrorCode;
    }

    /**
     * No isReady check here, so mOneCamera must already be set. Any previously set live callback
     * is replaced.
     */
    public void startLive(int width, int height, int fps, int bitrate, String path, String panoOffset, IEvoCameraLiveCallback callback) {
        mTimeCounterInMillis = 0;
        mLastCountTime = System.currentTimeMillis();

        mEvoCameraLiveCallback = callback;

        StartCaptureWithoutStorage startCaptureWithoutStorage = new StartCaptureWithoutStorage();
        startCaptureWithoutStorage.mRecordType = RecordType.ReEncoded;
        startCaptureWithoutStorage.width = width;
        startCaptureWithoutStorage.height = height;
        startCaptureWithoutStorage.fps = fps;
        startCaptureWithoutStorage.bitrate = bitrate;
        startCaptureWithoutStorage.path = path;
        startCaptureWithoutStorage.format = "flv";
        startCaptureWithoutStorage.renderMode = RenderMode.withGlRenderer(RenderMethod.DualFishEyeStitchingPlanar);
        // The pano offset is pushed before the start request so the stitched stream uses it.
        mOneCamera.updatePanoOffset(panoOffset);
        sLogger.i("startCaptureWithoutStorage: mRecordType:ReEncoded, width:" + width + ", height:" + height + ", fps:" + fps
                + ", bitrate:" + bitrate + ", path:" + path + ", format:VIDEO_FORMAT_FLV, renderMode:PlanarKeep");
        mOneCamera.startRecordWithoutStorage(startCaptureWithoutStorage);

        // The state becomes LIVE/WORKING as soon as the request is issued. A failure reported
        // later arrives through handleLiveComplete.
        mCameraWorkingType = CameraWorkingType.LIVE;
        mCameraWorkingStatus = CameraWorkingStatus.WORKING;
    }

    public void stopLive() {
        if (!isLiving()) {
            return;
        }
        sLogger.d("stopLive");
        mOneCamera.stopRecord(null);

        // STOPPING is what lets the success branch of handleLiveComplete finish the live.
        mCameraWorkingStatus = CameraWorkingStatus.STOPPING;
    }

    /**
     * A completion is accepted only in the state that explains it. Success finishes the live only
     * after stopLive moved it to STOPPING. An error finishes it only while still WORKING. Every
     * other combination is dropped, for example an error arriving after stopLive or a success
     * while still WORKING.
     */
    private void handleLiveComplete(int errorCode, String path) {
        if (errorCode == 0) {
            if (mCameraWorkingType == CameraWorkingType.LIVE && mCameraWorkingStatus == CameraWorkingStatus.STOPPING) {
                handleLiveComplete2(0, path);
            }
        } else {
            if (mCameraWorkingType == CameraWorkingType.LIVE && mCameraWorkingStatus == CameraWorkingStatus.WORKING) {
                // On an error the record is reset on the camera before local state goes back to
                // IDLE.
                mOneCamera.resetRecord(null);
                handleLiveComplete2(errorCode, path);
            }
        }
    }

    private void handleLiveComplete2(int errorCode, String path) {
        mCameraWorkingType = CameraWorkingType.IDLE;
        mCameraWorkingStatus = CameraWorkingStatus.IDLE;

        // Stored before the callback runs so the listener can fetch it with getLivePath.
        mLivePath = path;

        mHandler.removeCallbacks(mTimeCounterRunnable);
        if (mEvoCameraLiveCallback != null) {
            mEvoCameraLiveCallback.onLiveFinished(errorCode);
            // Cleared after one onLiveFinished, so a later completion cannot notify the same
            // listener twice.
            mEvoCameraLiveCallback = null;
        }
    }

    public boolean isLiving() {
        return mCameraWorkingType == CameraWorkingType.LIVE && mCameraWorkingStatus == CameraWorkingStatus.WORKING;
    }

    public long getLiveTimeMillis() {
        return mTimeCounterInMillis;
    }

    /**
     * One-shot like getRecordPath: a second call returns null until the next live finishes.
     */
    public String getLivePath() {
        String livePath = mLivePath;
        mLivePath = null;
        return livePath;
    }

    /**
     * GPS data sent while not READY is dropped silently.
     */
    public void setGpsData(byte[] data) {
        if (!isReady()) {
            return;
        }
        mOneCamera.setGPSData(data);
    }

    // Returns the flag once, then resets it
    public boolean onBatteryLevelChanged() {
        boolean onBatteryLevelChanged = nOnBatteryLevelChanged;
        nOnBatteryLevelChanged = false;
        return onBatteryLevelChanged;
    }

    public int getBatteryLevel() {
        // Precedence is the incremental update cache, then the last full options snapshot, then
        // 100 when nothing is known yet. The cached value must be an Integer or the cast throws.
        Integer value = (Integer) mUpdatedCache.get("BATTERY_LEVEL");
        if (value != null) {
            return value;
        } else if (mOptionsCache != null) {
            return mOptionsCache.getBatteryStatusBatteryLevel();
        } else {
            return 100;
        }
    }

    public void startLiveRecord() {
        mTimeCounterInMillis = 0;
        mLastCountTime = System.currentTimeMillis();

        // The counter restarts from 0 and the first tick is posted 250 ms later.
        mHandler.postDelayed(mTimeCounterRunnable, 250);
    }

    public void pauseTimeCount() {
        // Stops the ticks without touching the accumulated time, so resumeTimeCount continues from
        // the same total.
        mHandler.removeCallbacks(mTimeCounterRunnable);
    }

    public void resumeTimeCount() {
        // The reference time is restarted at resume, so the one taken before the pause is not
        // reused.
        mLastCountTime = System.currentTimeMillis();
        mHandler.postDelayed(mTimeCounterRunnable, 250);
    }

    /**
     * Ignored silently unless READY. Progress is reported through the callback set with
     * setEvoCameraCalibrateGyroCallback.
     */
    public void calibrateGyro() {
        if (!isReady()) {
            return;
        }
        CalibrateGyro calibrateGyro = new CalibrateGyro();
        calibrateGyro.gyro_count = 100;
        mOneCamera.calibrateGyro(calibrateGyro);
    }

    public void setEvoCameraCalibrateGyroCallback(IEvoCameraCalibrateGyroCallback callback) {
        mEvoCameraCalibrateGyroCallback = callback;
    }

    public void setEvoCameraBleRemoteControlCallback(IEvoCameraBleRemoteControlCallback callback) {
        mEvoCameraBleRemoteControlCallback = callback;
    }

    private static final int SCAN_BLE_REMOTE_CONTROL_TIMEOUT = 5000;

    public void startScanBleRemoteControl() {
        if (!isReady()) {
            return;
        }
        ScanBTPeripheral scanBTPeripheral = new ScanBTPeripheral();
        scanBTPeripheral.peripheral_type = 1;
        mOneCamera.scanBleDevice(scanBTPeripheral);
        // The timeout runnable is posted only after the scan request is sent. It fires 5000 ms
        // later unless removed elsewhere.
        mHandler.postDelayed(mScanBleRemoteControlTimeoutRunnable, SCAN_BLE_REMOTE_CONTROL_TIMEOUT);
    }

    private static final int CONNECT_BLE_REMOTE_CONTROL_TIMEOUT = 11000;

    public void connectBleRemoteControl(BTPeripheral btPeripheral) {
        if (!isReady()) {
            return;
        }
        ConnectToBTPeripheral connectToBTPeripheral = new ConnectToBTPeripheral();
        connectToBTPeripheral.peripheral = btPeripheral;
        mOneCamera.connectBleDevice(connectToBTPeripheral);
        // The connect timeout is 11000 ms, longer than the 5000 ms scan timeout.
        mHandler.postDelayed(mConnectBleRemoteControlTimeoutRunnable, CONNECT_BLE_REMOTE_CONTROL_TIMEOUT);
    }

    public int getStorageCardState() {
        // -1 means the state is unknown, with neither an update nor an options snapshot available.
        Integer value = (Integer) mUpdatedCache.get("STORAGE_CARD_STATE");
        if (value != null) {
            return value;
        } else if (mOptionsCache != null) {
            return mOptionsCache.getStorageCardState();
        } else {
            return -1;
        }
    }

    public long getStorageTotalSpace() {
        // Values under the storage keys must be Long, or the cast throws.
        Long value = (Long) mUpdatedCache.get("STORAGE_TOTAL_SPACE");
        if (value != null) {
            return value;
        } else if (mOptionsCache != null) {
            return mOptionsCache.getStorageTotalSpace();
        } else {
            return -1;
        }
    }

    public long getStorageFreeSpace() {
        Long value = (Long) mUpdatedCache.get("STORAGE_FREE_SPACE");
        if (value != null) {
            return value;
        } else if (mOptionsCache != null) {
            return mOptionsCache.getStorageFreeSpace();
        } else {
            return -1;
        }
    }

    @Deprecated
    public long getStorageRemainPictures() {
        Long value = (Long) mUpdatedCache.get("STORAGE_REMAIN_PICTURES");
        if (value != null) {
            return value;
        } else if (mOptionsCache != null) {
            return mOptionsCache.getRemainPictures();
        } else {
            return -1;
        }
    }

    @Deprecated
    public long getStorageRemainCaptureTime() {
        Long value = (Long) mUpdatedCache.get("STORAGE_REMAIN_CAPTURE_TIME");
        if (value != null) {
            return value;
        } else if (mOptionsCache != null) {
            return mOptionsCache.getRemainCaptureTime();
        } else {
            return -1;
        }
    }

    /**
     * Ignored silently unless READY. The outcome arrives through the erase callback.
     */
    public void formatStorage() {
        if (!isReady()) {
            return;
        }
        mOneCamera.eraseSDCard();
    }

    public void setEvoCameraEraseSDCardCallback(IEvoCameraEraseSDCardCallback callback) {
        mEvoCameraEraseSDCardCallback = callback;
    }

    public void setEvoCameraCallback(IEvoCameraStatusChangeCallback callback) {
        mEvoCameraCallback = callback;
    }

    public void setEvoCameraLiveCallback(IEvoCameraLiveCallback callback) {
        mEvoCameraLiveCallback = callback;
    }

    public void setEvoCameraFirmwareUpgradeCallback(IEvoCameraFirmwareUpgradeCallback callback) {
        mEvoCameraFirmwareUpgradeCallback = callback;
    }

    public void getFileList(int mediaType, IEvoCameraFileOperationResultCallback callback) {
        if (!isReady()) {
            // When not READY the callback runs synchronously with -14009 and nothing is stored, so
            // callback must not be null.
            callback.onEvoCameraGetFiles(-14009, null);
            return;
        }
        GetFileList getFileList = new GetFileList();
        getFileList.media_type = mediaType;
        // start 0 with limit Integer.MAX_VALUE asks for the whole list in one request.
        getFileList.limit = Integer.MAX_VALUE;
        getFileList.start = 0;
        long id = mOneCamera.getFileList(getFileList);
        // Callbacks are keyed by the request id the camera returns, so overlapping requests each
        // reach their own callback.
        mEvoCameraFileOperationResultCallbackMap.put(id, callback);
    }

    public void getFileInfoList(IEvoCameraFileOperationResultCallback callback) {
        if (!isReady()) {
            callback.onEvoCameraGetFiles(-14009, null);
            return;
        }
        long id = mOneCamera.getFileInfoList();
        mEvoCameraFileOperationResultCallbackMap.put(id, callback);
    }

    public void deleteFileList(IEvoCameraFileOperationResultCallback callback, List<String> deleteUris) {
        if (!isReady()) {
            callback.onEvoCameraDeleteFiles(-14009);
            return;
        }
        DeleteFiles deleteFiles = new DeleteFiles();
        deleteFiles.mDeleteUris = deleteUris;
        long id = mOneCamera.deleteFileList(deleteFiles);
        mEvoCameraFileOperationResultCallbackMap.put(id, callback);
    }

    public void getFileGps(String uri, IEvoCameraFileOperationResultCallback callback) {
        if (!isReady()) {
            callback.onEvoCameraGetFileExtra(-14009, null);
            return;
        }
        GetFileExtra getFileExtra = new GetFileExtra();
        getFileExtra.uri = uri;
        getFileExtra.extra_type = 7;
        // The GetFileExtra accessors differ only in extra_type. Each sends empty index and time
        // ranges.
        getFileExtra.mGyroOptionIndexRange = new GyroOptionIndexRange();
        getFileExtra.mGyroOptionTimeRange = new GyroOptionTimeRange();
        long id = mOneCamera.getFileExtra(getFileExtra);
        mEvoCameraFileOperationResultCallbackMap.put(id, callback);
    }

    public void getFileExtraThumb(String uri, IEvoCameraFileOperationResultCallback callback) {
        if (!isReady()) {
            callback.onEvoCameraGetFileExtra(-14009, null);
            return;
        }
        GetFileExtra getFileExtra = new GetFileExtra();
        getFileExtra.uri = uri;
        getFileExtra.extra_type = 2;
        getFileExtra.mGyroOptionIndexRange = new GyroOptionIndexRange();
        getFileExtra.mGyroOptionTimeRange = new GyroOptionTimeRange();
        long id = mOneCamera.getFileExtra(getFileExtra);
        mEvoCameraFileOperationResultCallbackMap.put(id, callback);
    }

    public void getFileExtraExtThumb(String uri, IEvoCameraFileOperationResultCallback callback) {
        if (!isReady()) {
            callback.onEvoCameraGetFileExtra(-14009, null);
            return;
        }
        GetFileExtra getFileExtra = new GetFileExtra();
        getFileExtra.uri = uri;
        getFileExtra.extra_type = 5;
        getFileExtra.mGyroOptionIndexRange = new GyroOptionIndexRange();
        getFileExtra.mGyroOptionTimeRange = new GyroOptionTimeRange();
        long id = mOneCamera.getFileExtra(getFileExtra);
        mEvoCameraFileOperationResultCallbackMap.put(id, callback);
    }

    public void getFileExposureTimeData(String uri, IEvoCameraFileOperationResultCallback callback) {
        if (!isReady()) {
            callback.onEvoCameraGetFileExtra(-14009, null);
            return;
        }
        GetFileExtra getFileExtra = new GetFileExtra();
        getFileExtra.uri = uri;
        getFileExtra.extra_type = 4;
        getFileExtra.mGyroOptionIndexRange = new GyroOptionIndexRange();
        getFileExtra.mGyroOptionTimeRange = new GyroOptionTimeRange();
        long id = mOneCamera.getFileExtra(getFileExtra);
        mEvoCameraFileOperationResultCallbackMap.put(id, callback);
    }

    /**
     * Unlike the other extra requests, this one fills the time range with start and duration and
     * leaves the index range unset.
     */
    public void getFileGyroData(long startTime, long duration, String uri, IEvoCameraFileOperationResultCallback callback) {
        if (!isReady()) {
            callback.onEvoCameraGetFileExtra(-14009, null);
            return;
        }
        GetFileExtra getFileExtra = new GetFileExtra();
        getFileExtra.uri = uri;
        getFileExtra.extra_type = 3;
        GyroOptionTimeRange gyroOptionTimeRange = new GyroOptionTimeRange();
        gyroOptionTimeRange.start = startTime;
        gyroOptionTimeRange.duration = duration;
        getFileExtra.mGyroOptionTimeRange = gyroOptionTimeRange;
        long id = mOneCamera.getFileExtra(getFileExtra);
        mEvoCameraFileOperationResultCallbackMap.put(id, callback);
    }

    public void getFileExtraMetaData(String uri, IEvoCameraFileOperationResultCallback callback) {
        if (!isReady()) {
            callback.onEvoCameraGetFileExtra(-14009, null);
            return;
        }
        GetFileExtra getFileExtra = new GetFileExtra();
        getFileExtra.uri = uri;
        getFileExtra.extra_type = 1;
        getFileExtra.mGyroOptionIndexRange = new GyroOptionIndexRange();
        getFileExtra.mGyroOptionTimeRange = new GyroOptionTimeRange();
        long id = mOneCamera.getFileExtra(getFileExtra);
        mEvoCameraFileOperationResultCallbackMap.put(id, callback);
    }

    /**
     * When not READY this returns without ever invoking the callback, unlike the getters above.
     */
    public void setFileExtraMetaData(String uri, byte[] data, IEvoCameraFileOperationResultCallback callback) {
        if (!isReady()) {
            return;
        }
        SetFileExtra setFileExtra = new SetFileExtra();
        setFileExtra.data = data;
        setFileExtra.extra_type = 1;
        setFileExtra.uri = uri;
        long id = mOneCamera.setFileExtra(setFileExtra);
        mEvoCameraFileOperationResultCallbackMap.put(id, callback);
    }

    public boolean isReady() {
        return EvoCamera.this.mCameraStatus == CameraStatus.READY;
    }

    /**
     * True from OPENING through READY and also in ERROR. Only ABSENT, PLUGIN and CLOSING count as
     * not opened.
     */
    public boolean isOpened() {
        return EvoCamera.this.mCameraStatus != CameraStatus.ABSENT
                && EvoCamera.this.mCameraStatus != CameraStatus.PLUGIN
                && EvoCamera.this.mCameraStatus != CameraStatus.CLOSING;
    }

    /**
     * Narrower than isOpened: OPENING and ERROR are excluded.
     */
    public boolean isUsbAttached() {
        return EvoCamera.this.mCameraStatus == CameraStatus.AUTHORIZATION
                || EvoCamera.this.mCameraStatus == CameraStatus.SYNCING
                || EvoCamera.this.mCameraStatus == CameraStatus.CHECKING
                || EvoCamera.this.mCameraStatus == CameraStatus.READY;
    }

    /**
     * Any status other than ABSENT, including CLOSING and ERROR.
     */
    public boolean isPlugin() {
        return EvoCamera.this.mCameraStatus != CameraStatus.ABSENT;
    }

    public interface IEvoCameraStatusChangeCallback {
        void onEvoCameraStatusChange();
    }

    public interface IEvoCameraLiveCallback {
        void onLiveTimeChanged(long timestamp);

        void onLivePushed();

        void onLiveFinished(int errorCode);
    }

    public interface IEvoCameraFirmwareUpgradeCallback {
        void onEvoCameraFirmwareUpgrade(int progress);
    }

    /**
     * Every method has an empty default, so a caller overrides only the result it waits for.
     */
    public interface IEvoCameraFileOperationResultCallback {

        default void onEvoCameraGetFiles(int errorCode, List<String> fileInfoList) {

        }

        default void onEvoCameraGetFileInfos(int errorCode, List<FileInfo> fileInfoList) {

        }

        default void onEvoCameraDeleteFiles(int errorCode) {

        }

        default void onEvoCameraGetFileExtra(int errorCode, byte[] data) {

        }

        default void onEvoCameraSetFileExtra(int errorCode) {

        }
    }

    public interface IEvoCameraCalibrateGyroCallback {
        void onEvoCameraCalibrateGyroResult(int progress);
    }

    public interface IEvoCameraBleRemoteControlCallback {
        void onBleScanResult(int errorCode, BTPeripheral[] scanResult);

        void onRemoteControlConnected(int errorCode);

        void onRemoteControlDisconnected(BTPeripheral gatt);
    }

    public interface IEvoCameraEraseSDCardCallback {
        void onEraseSDCard(int errorCode);
    }
}
