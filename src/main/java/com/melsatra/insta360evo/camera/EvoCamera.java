/*
 * Connects to one camera and tracks what it is doing. init picks a transport and only moves to a
 * higher-ranked ConnectMethod; openCamera starts it under a timeout; onUsbState state 0 leads to
 * authorization (Wi-Fi P2P) or straight to syncing. Syncing sends several async reads whose
 * results meet in checkIsGetAllOptions, which runs the check list and, when it passes, sets READY.
 * Each async request returns an id stored with a callback in mEvoCameraBaseCallbackMap or the
 * file-operation map; EvoCameraUpdateInfoListener.onCameraInfoNotify removes the entry by the
 * reply's request id and calls it, and a close fails every pending entry. Setting getters read
 * mUpdatedCache, then the caches filled by sync, then a default, while setters write the cache at
 * once, send the change or buffer it in a transaction, and restore the old value on failure.
 */
package com.melsatra.insta360evo.camera;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import com.melsatra.arcompose.GyroType;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360evo.camera.check.EvoCameraCheck;
import com.melsatra.insta360evo.camera.check.EvoCameraCheckActivation;
import com.melsatra.insta360evo.camera.settings.CameraStreamResolution;
import com.melsatra.insta360evo.camera.settings.CaptureResolution;
import com.melsatra.insta360evo.camera.settings.TimeLapseParams;
import com.melsatra.insta360evo.event.CameraCaptureButtonTriggerEvent;
import com.melsatra.insta360evo.event.CameraCaptureModeChangeEvent;
import com.melsatra.insta360evo.event.CameraCheckStatusChangeEvent;
import com.melsatra.insta360evo.event.CameraEVOModeChangeEvent;
import com.melsatra.insta360evo.event.CameraOperationFailEvent;
import com.melsatra.insta360evo.event.CameraStatusChangeEvent;
import com.melsatra.insta360evo.event.CameraStopCaptureWithoutListenerEvent;
import com.melsatra.insta360evo.event.CameraStorageSpaceChangeEvent;
import com.melsatra.insta360evo.event.CameraStorageStateChangeEvent;
import com.melsatra.insta360evo.statistic.camera.EvoCameraUmengAnalytics;
import com.melsatra.insta360evo.utils.EvoAppConstants;
import com.melsatra.onecamera.AudioSource;
import com.melsatra.onecamera.InfoUpdateListener;
import com.melsatra.onecamera.OneCallbacks;
import com.melsatra.onecamera.OneCamera;
import com.melsatra.onecamera.OneLatestIDR;
import com.melsatra.onecamera.Options;
import com.melsatra.onecamera.PhotoOptions;
import com.melsatra.onecamera.RecordType;
import com.melsatra.onecamera.StartCaptureWithoutStorage;
import com.melsatra.onecamera.StartStreamingParam;
import com.melsatra.onecamera.cameranotification.BTPeripheral;
import com.melsatra.onecamera.cameranotification.NotificationCaptureStopped;
import com.melsatra.onecamera.cameranotification.NotificatoinDisconnectedPeripheral;
import com.melsatra.onecamera.cameranotification.NotificatoinDiscoverBTPeripheral;
import com.melsatra.onecamera.cameranotification.NotifyTimelapseState;
import com.melsatra.onecamera.camerarequest.AudioParam;
import com.melsatra.onecamera.camerarequest.CalibrateGyro;
import com.melsatra.onecamera.camerarequest.CheckAuthorization;
import com.melsatra.onecamera.camerarequest.ConnectToBTPeripheral;
import com.melsatra.onecamera.camerarequest.DeleteFiles;
import com.melsatra.onecamera.camerarequest.GetFileExtra;
import com.melsatra.onecamera.camerarequest.GetFileList;
import com.melsatra.onecamera.camerarequest.GetTimelapseOptions;
import com.melsatra.onecamera.camerarequest.GyroOptionIndexRange;
import com.melsatra.onecamera.camerarequest.GyroOptionTimeRange;
import com.melsatra.onecamera.camerarequest.ScanBTPeripheral;
import com.melsatra.onecamera.camerarequest.SetFileExtra;
import com.melsatra.onecamera.camerarequest.SetTimelapseOptions;
import com.melsatra.onecamera.camerarequest.StartTimelapse;
import com.melsatra.onecamera.camerarequest.StopTimelapse;
import com.melsatra.onecamera.camerarequest.TakePicture;
import com.melsatra.onecamera.camerarequest.TimelapseOptionsInfo;
import com.melsatra.onecamera.camerarequest.VideoParam;
import com.melsatra.onecamera.camerarequest.WifiInfo;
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
import com.melsatra.onecamera.cameraresponse.TakePictureResponse;
import com.melsatra.onecamera.cameraresponse.VideoResult;
import com.melsatra.onecamera.options.ButtonPressOptions;
import com.melsatra.onecamera.render.RenderMethod;
import com.melsatra.onecamera.render.RenderMode;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import org.greenrobot.eventbus.EventBus;

/**
 * Implements the camera library's callback interface, which reports open, error, detach,
 * still-image and record events, and the check-result interface, so every EvoCameraCheck in the
 * check list reports its outcome back here.
 */
public class EvoCamera implements OneCallbacks, EvoCameraCheck.IEvoCameraCheckResult{
    private static final Logger sLogger = Logger.getLogger(EvoCamera.class);

    /**
     * The single shared instance. getInstance creates it on first use, and nothing in this class
     * clears or replaces it afterwards.
     */
    private static EvoCamera sInstance;

    /**
     * Lazily creates the singleton on the first call; every later call returns the same object,
     * whose constructor has already started the heart-beat thread.
     */
    public static EvoCamera getInstance() {
        if (sInstance == null) {
            sInstance = new EvoCamera();
        }
        return sInstance;
    }

    /**
     * Port passed to openWifi for both Wi-Fi transports; the adapter path opens without a port.
     */
    private static final short CAMERA_SOCKET_PORT = 6666;

    private static final String CAMERA_HOST_WIFI_AP = "http://192.168.42.1:";
    private static final String CAMERA_HOST_ADAPTER = "http://127.0.0.1:";
    private static final String FIRMWARE_UPLOAD_PATH = "/upload_fw";
    private static final int RECORD_AUDIO_SAMPLE_RATE = 49152;
    private static final int RECORD_AUDIO_BITRATE = 131072;
    /**
     * Open timeouts used by openCamera: 10000 ms for either Wi-Fi method and, below, 5000 ms for
     * the adapter.
     */
    private static final long OPEN_TIME_OUT_TIME_WIFI = 10000;
    private static final long OPEN_TIME_OUT_TIME_ADAPTER = 5000;
    private static final long HEART_BEAT_INTERVAL = 500;

    /**
     * Function modes whose photo options syncCameraOptions fetches one at a time, in this array
     * order. checkIsGetAllOptions needs an entry in mPhotoOptionsCacheMap for each of the eight
     * before sync can finish, so adding a mode here adds one more sequential request to every
     * connection.
     */
    private static final int[] SUPPORTED_FUNCTION_MODE = {1, 6, 8, 3, 7, 2, 4, 9};

    /**
     * Preview stream state. openPreviewStream moves CLOSED to OPENING, the start-stream response
     * whose request id matches moves OPENING to OPENED, and closePreviewStream moves any state
     * back to CLOSED.
     */
    public enum PreviewStatus {
        CLOSED,
        OPENING,
        OPENED
    }

    /**
     * Connection lifecycle. Normal path: ABSENT, then PLUGIN (init), OPENING (openCamera),
     * AUTHORIZATION (Wi-Fi P2P only), SYNCING, CHECKING and READY. Failures set ERROR; closeCamera
     * passes through CLOSING back to PLUGIN; destroyCamera ends at ABSENT.
     */
    public enum CameraStatus {
        ABSENT, PLUGIN, OPENING, AUTHORIZATION, SYNCING, CHECKING, READY, ERROR, CLOSING
    }

    /**
     * Declaration order is a priority order. init only replaces the current method with one of a
     * higher ordinal, and destroyCamera searches lower ordinals for a fallback, so reordering
     * these constants changes which transport wins.
     */
    public enum ConnectMethod {
        NONE, WIFI_AP, WIFI_P2P, ADAPTER
    }

    /**
     * Which kind of work is running. It is read together with CameraWorkingStatus, and the
     * completion callbacks dispatch on it.
     */
    public enum CameraWorkingType {
        IDLE, CAPTURE, HDR_CAPTURE, INTERVAL_SHOOTING,
        NORMAL_RECORD, TIMELAPSE_RECORD, BULLET_TIME, HDR_RECORD, LIVE
    }

    /**
     * STARTING and WORKING count as busy in isCameraWorking. Every start method requires IDLE, and
     * each stop method moves WORKING or STARTING to STOPPING.
     */
    public enum CameraWorkingStatus {
        IDLE, STARTING, WORKING, STOPPING
    }

    /**
     * Posted on the main handler by openCamera. onUsbState state 0 removes it, and so does
     * closeCamera when called from OPENING. When it fires it acts only if the status is still
     * OPENING, so a late run after a successful open does nothing.
     */
    private Runnable mOpenTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCameraStatus == CameraStatus.OPENING) {
                sLogger.d("open camera time out");
                EvoCameraUmengAnalytics.Connection_Failed(mConnectMethod, EvoAppConstants.ErrorCode.CAMERA_CONNECT_CREATE_SOCKET_FAIL);
                // With the adapter the status goes to ERROR with a distinct code and closeCamera
                // is not called. With Wi-Fi the status goes to ERROR and closeCamera runs;
                // closeCamera accepts ERROR because that state is not ABSENT, PLUGIN or CLOSING.
                if (mConnectMethod == ConnectMethod.ADAPTER) {
                    changeCameraStatus(CameraStatus.ERROR, EvoAppConstants.ErrorCode.CAMERA_CONNECT_FAIL_FOR_CAMERA_MODE_IS_IOS);
                } else {
                    changeCameraStatus(CameraStatus.ERROR, EvoAppConstants.ErrorCode.CAMERA_CONNECT_CREATE_SOCKET_FAIL);
                    closeCamera();
                }
            }
        }
    };

    /**
     * Tick period of mTimeCounterRunnable. The places that start the counter post with a literal
     * 250 of the same value.
     */
    private static final long TIME_COUNTER_INTERVAL = 250;

    /**
     * Adds the wall time elapsed since mLastCountTime to mTimeCounterInMillis on each tick.
     * Example: mLastCountTime 10000 and now 10260 add 260 ms, and mLastCountTime becomes 10260.
     * Anything that posts this runnable must first set mLastCountTime to now; otherwise the first
     * tick adds the whole gap since the old value.
     */
    private Runnable mTimeCounterRunnable = new Runnable() {
        @Override
        public void run() {
            long nowMillis = System.currentTimeMillis();

            mTimeCounterInMillis = mTimeCounterInMillis + (nowMillis - mLastCountTime);
            mLastCountTime = nowMillis;

            // Reposts itself on every run. Only removeCallbacks stops it: a record or live
            // completion, pauseTimeCount, or a capture status of state 0.
            mHandler.postDelayed(this, TIME_COUNTER_INTERVAL);
            // A live callback takes precedence. The general status listener is told about the tick
            // only when no live callback is registered.
            if (mEvoCameraLiveCallback != null) {
                mEvoCameraLiveCallback.onLiveTimeChanged(mTimeCounterInMillis);
            } else if (mEvoCameraCallback != null){
                mEvoCameraCallback.onEvoCameraStatusChange();
            }
        }
    };


    /**
     * Posted for 5000 ms by startScanBleRemoteControl. A discovery notification removes it;
     * otherwise it reports the scan-timeout error with no peripherals.
     */
    private Runnable mScanBleRemoteControlTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (mEvoCameraBleRemoteControlCallback != null) {
                mEvoCameraBleRemoteControlCallback.onBleScanResult(EvoAppConstants.ErrorCode.CAMERA_SCAN_BLE_REMOTE_CONTROL_TIME_OUT, null);
            }
            mHandler.removeCallbacks(this);
        }
    };

    /**
     * Posted for 11000 ms by connectBleRemoteControl. The connected notification removes it;
     * otherwise it reports the connect-timeout error.
     */
    private Runnable mConnectBleRemoteControlTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (mEvoCameraBleRemoteControlCallback != null) {
                mEvoCameraBleRemoteControlCallback.onRemoteControlConnected(EvoAppConstants.ErrorCode.CAMERA_CONNECT_BLE_REMOTE_CONTROL_TIME_OUT);
            }
            mHandler.removeCallbacks(this);
        }
    };


    /**
     * Library handle. init creates it, and destroyCamera releases it and sets it to null before
     * moving the status to ABSENT, so status checks such as isReady and isUsbAttached also guard
     * against using it while it is null.
     */
    private OneCamera mOneCamera = null;

    /**
     * Read by timeout runnables and library callbacks, so it is volatile. Every write goes through
     * changeCameraStatus, which posts an event for each write.
     */
    private volatile CameraStatus mCameraStatus = CameraStatus.ABSENT;
    /**
     * NONE until init succeeds; destroyCamera sets it back to NONE.
     */
    private ConnectMethod mConnectMethod = ConnectMethod.NONE;

    private PreviewStatus mPreviewStatus = PreviewStatus.CLOSED;
    /**
     * Set on each preview status change and cleared by the read in onPreviewStatusChanged(), so
     * each change is reported once.
     */
    private boolean onPreviewStatusChanged = false;
    private CameraWorkingType mCameraWorkingType = CameraWorkingType.IDLE;
    private CameraWorkingStatus mCameraWorkingStatus = CameraWorkingStatus.IDLE;
    /**
     * The working type that the latest status notification is about. It is set just before
     * onEvoCameraStatusChange, and getChangedCameraWorkingType resets it to IDLE when read.
     */
    private CameraWorkingType mChangedCameraWorkingType = CameraWorkingType.IDLE;
    /**
     * Error code of the last finished capture or record. getCameraWorkingErrorCode returns it once
     * and resets it to 0.
     */
    private int mCameraWorkingErrorCode = 0;
    /**
     * Result paths kept until their one-shot getters read them. The capture, HDR and record
     * handlers set them only when a status listener is registered; mLivePath is always set.
     */
    private String mCapturePath = null;
    private String[] mHDRCapturePaths = null;
    private String mRecordPath = null;
    private String mLivePath = null;

    /**
     * Request id returned by startStreaming. A start-stream response moves the preview to OPENED
     * only when its requestID equals this value.
     */
    private long mStartStreamingId;

    /**
     * Timelapse settings read during sync: mode 2 fills the photo field and mode 1 fills the video
     * field. Both stay null until that read succeeds.
     */
    private TimelapseOptionsInfo mTimelapseOptionsInfoPhoto;
    private TimelapseOptionsInfo mTimelapseOptionsInfoVideo;


    private int mCameraCheckIndex;                    // check index
    private List<EvoCameraCheck> mCameraCheckList;   // a list of check items
    /**
     * -14033 is the value before any check result. doCameraCheck and resetIfCloseNeeded restore
     * it, onCheckSuccess sets 0, and onCheckFail stores the reported code.
     */
    private int mCameraCheckErrorCode = -14033; // check result
    private int mCameraCheckSubErrorCode = -14033; // check sub result

    /**
     * Elapsed time of the current record, timelapse, bullet time, HDR record or live session,
     * grown by mTimeCounterRunnable. When syncing onto a recording already in progress it starts
     * at capture_time times 1000.
     */
    private long mTimeCounterInMillis = 0;
    /**
     * Shots taken in the current interval shooting. It comes from timelapse notifications, or from
     * capture_time when syncing, and is reset when the session ends.
     */
    private int mIntervalShootingCount = 0;

    /**
     * Wall-clock time of the last counter tick, in ms; 0 while no counter runs.
     */
    private long mLastCountTime = 0;

    /**
     * Full options from the last successful getAllOptionsAsync of a sync. Most getters fall back
     * to it when mUpdatedCache has no entry.
     */
    private Options mOptionsCache = null;
    /**
     * -1 until the sync-mode read succeeds; checkIsGetAllOptions waits for any other value.
     */
    private int mSyncModeCache = -1;
    /**
     * Photo options per function mode, filled by the sequential sync reads and replaced with an
     * empty map at the start of each sync.
     */
    private HashMap<Integer, PhotoOptions> mPhotoOptionsCacheMap = new HashMap<>();

    /**
     * Set on the first start-stream response with a matching id and cleared by resetIfCloseNeeded.
     */
    private boolean mIsTimeSynced = false;
    /**
     * Set when the capture-status read during sync succeeds; it is one of the conditions in
     * checkIsGetAllOptions.
     */
    private boolean mIsSyncedCameraStatus = false;
    /**
     * Raised after sync completes and on battery updates. onBatteryLevelChanged returns it once
     * and then clears it.
     */
    private boolean mBatteryLevelChanged = false;
    /**
     * Set by onOpenComplete. closeCamera calls the library close only while this is true and
     * clears it first, so each successful open is closed at most once.
     */
    private boolean mCameraHasOpened = false;

    /**
     * Parameters of the current preview stream, kept for their getters; resetIfCloseNeeded returns
     * them to null or -1.
     */
    private CameraStreamResolution mCameraStreamResolution = null;

    private RenderMode mRenderMode = null;

    private int mAudioCodec = -1;
    private int mPreviewNum = -1;
    /**
     * Set when the camera reports that it stopped a record by itself while a listener was
     * registered; read once through onInnerRecordStopped.
     */
    private boolean mOnInnerRecordStopped = false;
    private int mInnerRecordStopErrorCode = -1;

    /**
     * While true, setters that support it write into the pending objects below instead of sending,
     * and commitOptionsTransaction sends them.
     */
    private boolean mIsTransaction = false;

    private Options mTransactionOptions = null;
    /**
     * Extra photo options for function mode 1. Only setPluginRecordLog fills it during a
     * transaction, and commit sends it before the regular mode 1 options.
     */
    private PhotoOptions mTransactionPhotoOptionsExtraLiveStream = null;
    private HashMap<Integer, PhotoOptions> mTransactionPhotoOptionsMap = new HashMap<>();

    /**
     * Values written by setters or refreshed from notifications, keyed by string; getters prefer
     * it over mOptionsCache. Getters cast the boxed values back, so each key must always hold the
     * same type (for example STORAGE_TOTAL_SPACE as Long). Per-mode keys look like
     * "1_isVideo-true_ISO".
     */
    private HashMap<String, Object> mUpdatedCache = new HashMap<>();

    /**
     * Single change notification for capture, record, preview, battery and check state. The
     * listener is expected to query the getters, several of which clear their value when read.
     */
    public interface IEvoCameraStatusChangeCallback {
        void onEvoCameraStatusChange();
    }
    private IEvoCameraStatusChangeCallback mEvoCameraCallback = null;

    public interface IEvoCameraLiveCallback {
        void onLiveFinished(int errorCode);
        void onLiveTimeChanged(long liveTimeMillis);
        void onLivePushed();
    }
    /**
     * Receives live-session events. handleLiveComplete2 clears it after onLiveFinished, and when
     * it is set it takes tick notifications away from the general listener.
     */
    private IEvoCameraLiveCallback mEvoCameraLiveCallback = null;

    public interface IEvoCameraCalibrateGyroCallback {
        void onEvoCameraCalibrateGyroResult(int errorCode);
    }
    private IEvoCameraCalibrateGyroCallback mEvoCameraCalibrateGyroCallback = null;

    /**
     * Every method has an empty default, so a caller overrides only the one its request answers.
     * resetIfCloseNeeded calls all five on each pending callback, and the defaults make the
     * unrelated calls do nothing.
     */
    public interface IEvoCameraFileOperationResultCallback {
        default void onEvoCameraDeleteFiles(int errorCode) {

        }

        default void onEvoCameraGetFileExtra(int errorCode, byte[] fileExtra) {

        }

        default void onEvoCameraGetFiles(int errorCode, List<String> files) {

        }

        default void onEvoCameraSetFileExtra(int errorCode) {

        }

        default void onEvoCameraGetFileInfos(int errorCode, List<FileInfo> fileInfos) {

        }
    }
    /**
     * Pending file requests keyed by the id the library returned. Each reply removes its entry,
     * and resetIfCloseNeeded fails and clears the rest.
     */
    private ConcurrentHashMap<Long, IEvoCameraFileOperationResultCallback> mEvoCameraFileOperationResultCallbackMap = new ConcurrentHashMap<>();

    /**
     * Marker type for pending non-file requests. Replies and resetIfCloseNeeded use instanceof to
     * find the single method to call.
     */
    private interface IEvoCameraBaseCallback {

    }
    /**
     * Pending non-file requests keyed by request id. Entries are removed when the matching reply
     * arrives in onCameraInfoNotify, or all are failed and cleared by resetIfCloseNeeded.
     */
    private HashMap<Long, IEvoCameraBaseCallback> mEvoCameraBaseCallbackMap = new HashMap<>();
    private interface IEvoCameraGetCameraStateCompleteCallback extends IEvoCameraBaseCallback {
        void onEvoCameraGetCameraStateCompleteCallback(int errorCode, CameraCaptureStatus status);
    }

    public interface IEvoCameraFirmwareUpgradeCallback {
        void onEvoCameraFirmwareUpgrade(int errorCode);
    }
    private IEvoCameraFirmwareUpgradeCallback mEvoCameraFirmwareUpgradeCallback = null;

    public interface IEvoCameraBleRemoteControlCallback {
        void onBleScanResult(int errorCode, BTPeripheral[] btPeripherals);
        void onRemoteControlConnected(int errorCode);
        void onRemoteControlDisconnected(BTPeripheral remoteControl);
    }
    private IEvoCameraBleRemoteControlCallback mEvoCameraBleRemoteControlCallback = null;

    public interface IEvoCameraEraseSDCardCallback {
        void onEraseSDCard(int errorCode);
    }
    private IEvoCameraEraseSDCardCallback mEvoCameraEraseSDCardCallback = null;

    /**
     * Main-thread handler that runs the open timeout, the time counter and the remote-control
     * timeouts.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Started in the constructor and kept for the singleton's lifetime; startHeartBeat and
     * stopHeartBeat turn the periodic beats on and off.
     */
    private HeartBeatHandlerThread mHeartBeatHandlerThread = new HeartBeatHandlerThread("CameraHeartBeat");

    private EvoCamera() {
        mHeartBeatHandlerThread.start();
    }

    /**
     * Creates the library handle for a transport. Only a method with a higher ordinal replaces the
     * current one, and the current one is destroyed first. Example: with WIFI_AP active,
     * init(ADAPTER) destroys WIFI_AP and builds a new handle; with ADAPTER active, init(WIFI_P2P)
     * is only logged.
     */
    public synchronized void init(ConnectMethod connectMethod) {
        if (connectMethod.ordinal() > mConnectMethod.ordinal()) {
            sLogger.d("connect method switch to [" + connectMethod + "] from [" + mConnectMethod + "]");
            if (mConnectMethod != ConnectMethod.NONE) {
                destroyCamera(mConnectMethod);
            }
            mConnectMethod = connectMethod;
            sLogger.d("init, connectMethod: " + mConnectMethod);
            // Library callbacks and info updates are delivered on the calling thread's looper when
            // it has one, otherwise on the main looper.
            Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
            mOneCamera = new OneCamera(FrameworksApplication.getInstance(), this, handler);
            // Preview delta of 150 ms given in nanoseconds: 150 * 1000 * 1000.
            mOneCamera.setPreviewDeltaNs(150 * 1000 * 1000L);
            mOneCamera.setInfoUpdateListener(handler, new EvoCameraUpdateInfoListener());
            changeCameraStatus(CameraStatus.PLUGIN);
        } else {
            sLogger.d("is already connected with camera, don't switch to [" + connectMethod + "], curConnectMethod: [" + mConnectMethod + "]");
        }
    }

    /**
     * Accepted only from PLUGIN or ERROR, so a retry after a failed open works but a second call
     * while opening does nothing. It issues the open for the current transport, arms the open
     * timeout and enters OPENING; the outcome arrives later through onUsbState, onError or the
     * timeout.
     */
    public synchronized void openCamera() {
        if (mCameraStatus != CameraStatus.PLUGIN && mCameraStatus != CameraStatus.ERROR) {
            sLogger.d("current status is " + mCameraStatus + ", not open");
            return;
        }
        sLogger.d("open, CurConnectMethod: " + mConnectMethod);
        switch (mConnectMethod) {
            case WIFI_AP:
                // Wi-Fi opens run on a new thread each time, with a 5000 ms value passed to
                // openWifi. mOneCamera is re-checked inside the thread because it may have been
                // released by the time the thread runs.
                new Thread(() -> {
                    if (mOneCamera != null) {
                        mOneCamera.openWifi(null, 5 * 1000, EvoCameraDetector.getWifiAPIp(), CAMERA_SOCKET_PORT);
                    }
                }).start();
                break;
            case WIFI_P2P:
                new Thread(() -> {
                    // Falls back to a fixed address when the detector reports no P2P address.
                    String p2pIp = EvoCameraDetector.getWifiP2pIp();
                    if (p2pIp == null) {
                        sLogger.d("p2pIp is null");
                        p2pIp = "192.168.43.1";
                    }
                    if (mOneCamera != null) {
                        mOneCamera.openWifi(null, 5 * 1000, p2pIp, CAMERA_SOCKET_PORT);
                    }
                }).start();
                break;
            case ADAPTER:
                // The adapter opens on the calling thread, with no extra thread.
                mOneCamera.open(null);
                break;
            default:
                break;
        }
        if (mConnectMethod == ConnectMethod.ADAPTER) {
            mHandler.postDelayed(mOpenTimeOutRunnable, OPEN_TIME_OUT_TIME_ADAPTER);
        } else {
            mHandler.postDelayed(mOpenTimeOutRunnable, OPEN_TIME_OUT_TIME_WIFI);
        }
        // OPENING is set only after the open has been issued. onUsbState and the timeout act only
        // while this status holds.
        changeCameraStatus(CameraStatus.OPENING);
    }

    /**
     * Runs only while opened or in ERROR, that is not in ABSENT, PLUGIN or CLOSING. Order: cancel
     * authorization or the open timeout, stop heart beats, enter CLOSING, stop the preview, close
     * the library connection, finish any running work, reset connection state, and end in PLUGIN.
     */
    public synchronized void closeCamera() {
        if (mCameraStatus != CameraStatus.ABSENT && mCameraStatus != CameraStatus.PLUGIN && mCameraStatus != CameraStatus.CLOSING) {
            if (mCameraStatus == CameraStatus.AUTHORIZATION) {
                cancelAuthorization();
            }
            if (mCameraStatus == CameraStatus.OPENING) {
                mHandler.removeCallbacks(mOpenTimeOutRunnable);
            }
            mHeartBeatHandlerThread.stopHeartBeat();
            changeCameraStatus(CameraStatus.CLOSING);
            closePreviewStream();
            // Closes only after a successful onOpenComplete, and clears the flag first so a second
            // close cannot repeat the library call.
            if (mOneCamera != null && mCameraHasOpened) {
                mCameraHasOpened = false;
                mOneCamera.close(null);
            }
            // Each running job is finished through its ...2 handler with error 0 and a null path,
            // which skips the guards in the plain handlers. Those guards would reject, for
            // example, a normal record that is WORKING rather than STOPPING.
            if (mCameraWorkingType == CameraWorkingType.CAPTURE && mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
                sLogger.d("capturing when detached, treat as capture finish directly");
                handleCaptureComplete2(0, null);
            }
            if (mCameraWorkingType == CameraWorkingType.HDR_CAPTURE && mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
                sLogger.d("hdr shooting in camera when detached, treat as record finish directly");
                handleHDRCaptureComplete2(0, null);
            }
            if (mCameraWorkingType == CameraWorkingType.INTERVAL_SHOOTING && mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
                sLogger.d("interval shooting in camera when detached, treat as record finish directly");
                handleIntervalShootingComplete2(0);
            }
            if (mCameraWorkingType == CameraWorkingType.NORMAL_RECORD && mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
                sLogger.d("recording in camera when detached, treat as record finish directly");
                // Normal record and live also reset the library's recorder before their state is
                // finished.
                mOneCamera.resetRecord(null);
                handleRecordComplete2(0, null);
            }
            if (mCameraWorkingType == CameraWorkingType.TIMELAPSE_RECORD && mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
                sLogger.d("timelapse recording in camera when detached, treat as record finish directly");
                handleTimelapseRecordComplete2(0, null);
            }
            if (mCameraWorkingType == CameraWorkingType.BULLET_TIME && mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
                sLogger.d("bulletTime recording in camera when detached, treat as record finish directly");
                handleBulletTimeComplete2(0, null);
            }
            if (mCameraWorkingType == CameraWorkingType.HDR_RECORD && mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
                sLogger.d("hdr recording in camera when detached, treat as record finish directly");
                handleHDRRecordComplete2(0, null);
            }
            if (mCameraWorkingType == CameraWorkingType.LIVE && mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
                sLogger.d("live when camera detached, treat as live finish directly");
                mOneCamera.resetRecord(null);
                handleLiveComplete2(0, null);
            }
            // Needs CLOSING with IDLE work. Every branch above leaves both working fields IDLE, so
            // the reset runs before the status returns to PLUGIN.
            resetIfCloseNeeded();
            changeCameraStatus(CameraStatus.PLUGIN);
        }
    }

    /**
     * Ignored unless it names the current method, so a detach on one transport cannot tear down
     * another. After close and release it tries lower Wi-Fi methods, starting just below the
     * destroyed one. Example: destroying ADAPTER (ordinal 3) checks WIFI_P2P, then WIFI_AP, and
     * opens the first the detector reports connected; destroying WIFI_AP checks nothing, since the
     * loop stops above NONE.
     */
    public synchronized void destroyCamera(ConnectMethod connectMethod) {
        sLogger.d("destroyCamera, connectMethod: " + connectMethod);
        if (connectMethod != mConnectMethod) {
            sLogger.d("current connect method not match, don't destroy");
            return;
        }
        closeCamera();
        if (mOneCamera != null) {
            mOneCamera.release();
            mOneCamera = null;
        }
        changeCameraStatus(CameraStatus.ABSENT);
        mConnectMethod = ConnectMethod.NONE;
        // fall back to the next lower connect method that is still available
        for (int i = connectMethod.ordinal() - 1; i > 0; i--) {
            switch (ConnectMethod.values()[i]) {
                case WIFI_AP:
                    if (EvoCameraDetector.isConnectCameraWithWifiAP()) {
                        init(ConnectMethod.WIFI_AP);
                        openCamera();
                        return;
                    }
                    break;
                case WIFI_P2P:
                    if (EvoCameraDetector.isConnectCameraWithWifiP2p()) {
                        init(ConnectMethod.WIFI_P2P);
                        openCamera();
                        return;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs on the heart-beat thread and sends only in AUTHORIZATION, SYNCING, CHECKING or READY.
     * Because it is synchronized on this object, a beat waits while a synchronized lifecycle
     * method such as closeCamera is running.
     */
    private synchronized void sendHeartBeatIfNeed() {
        if (isUsbAttached()) {
            mOneCamera.sendHeartBeat();
        }
    }

    /**
     * Starts the sync, but only from OPENING or AUTHORIZATION. It drops every cached value from a
     * previous connection, then sends the option reads and the capture-status read in parallel.
     * Each result calls checkIsGetAllOptions, and whichever result completes the set moves the
     * connection on to checking.
     */
    private void syncCamera() {
        if (mCameraStatus == CameraStatus.OPENING || mCameraStatus == CameraStatus.AUTHORIZATION) {
            sLogger.d("syncCamera");
            changeCameraStatus(CameraStatus.SYNCING);
            mUpdatedCache.clear();
            mUpdatedCache.put("PORT", mOneCamera.getTunelPort());
            mPhotoOptionsCacheMap = new HashMap<>();
            mOptionsCache = null;
            mSyncModeCache = -1;
            mTimelapseOptionsInfoPhoto = null;
            mTimelapseOptionsInfoVideo = null;
            mIsSyncedCameraStatus = false;
            syncCameraOptions();
            // The capture-status read. On success it applies the camera's current capture state,
            // so work started on the camera before connecting shows as running; on failure during
            // SYNCING it ends the connection.
            mEvoCameraBaseCallbackMap.put(mOneCamera.syncCaptureStatus(), (IEvoCameraGetCameraStateCompleteCallback) (errorCode, status) -> {
                sLogger.d("syncCamera, get camera capture state result error code: " + errorCode);
                if (errorCode == 0) {
                    sLogger.d("cameraCaptureStatus state: " + status.state + ", captureTime: " + status.capture_time);
                    mIsSyncedCameraStatus = true;
                    syncCameraCaptureStatus(status);
                    checkIsGetAllOptions();
                } else {
                    if (mCameraStatus == CameraStatus.SYNCING) {
                        EvoCameraUmengAnalytics.Connection_Failed(mConnectMethod, EvoAppConstants.ErrorCode.CAMERA_CONNECT_SYNC_CAMERA_INFO_FAIL);
                        changeCameraStatus(CameraStatus.ERROR, EvoAppConstants.ErrorCode.CAMERA_CONNECT_SYNC_CAMERA_INFO_FAIL);
                        closeCamera();
                    }
                }
            });
        }
    }

    public enum EvoStatusMode {
        VR360, VR180
    }

    /**
     * Each of these callback types marks one reply kind. The replies and resetIfCloseNeeded
     * dispatch on them with instanceof.
     */
    private interface IEvoCameraGetOptionsCompleteCallback extends IEvoCameraBaseCallback {
        void onEvoCameraGetOptionsComplete(int errorCode, Options options);
    }

    private interface IEvoCameraGetPhotoOptionsCompleteCallback extends IEvoCameraBaseCallback {
        void onEvoCameraGetPhotoOptionsComplete(int errorCode, PhotoOptions options);
    }

    private interface IEvoCameraGetTimeLapseOptionsCompleteCallback extends IEvoCameraBaseCallback {
        void onEvoCameraGetTimeLapseOptionsComplete(int errorCode, TimelapseOptionsInfo options);
    }

    private interface IEvoCameraCheckAuthorizationCompleteCallback extends IEvoCameraBaseCallback {
        void onEvoCameraCheckAuthorizationCompleteCallback(int errorCode, int authorizationCode);
    }

    private interface IEvoCameraGetSyncModeCallback extends IEvoCameraBaseCallback {
        void onEvoCameraGetSyncModeCallback(int errorCode, int syncMode);
    }

    /**
     * Sends the full set of option reads. syncCamera uses it, and it is also used to reload after
     * a failed transaction commit or on a capture-status notification of state 8. Requires
     * isUsbAttached. While READY the results replace the caches in place; the SYNCING checks in
     * the callbacks keep those later runs from completing a sync or closing the connection.
     */
    private void syncCameraOptions() {
        if (!isUsbAttached()) return;

        // Drops every locally cached value, so getters fall back to the caches refilled by the
        // replies below.
        mUpdatedCache.clear();

        // Full options read. When READY, getEVOMode is computed before and after mOptionsCache is
        // replaced, and a change posts an EVO mode change event.
        mEvoCameraBaseCallbackMap.put(
                mOneCamera.getAllOptionsAsync(),
                new IEvoCameraGetOptionsCompleteCallback() {
                    @Override
                    public void onEvoCameraGetOptionsComplete(int errorCode, Options options) {
                        sLogger.d("syncCamera, get all options async result error code: " + errorCode);
                        if (errorCode == 0) {
                            EvoStatusMode lastEvoMode = getEVOMode();
                            mOptionsCache = options;
                            if (mCameraStatus == CameraStatus.READY && lastEvoMode != getEVOMode()) {
                                sendCameraEVOModeChangeEvent();
                            }
                            if (mCameraStatus == CameraStatus.SYNCING) {
                                checkIsGetAllOptions();
                            }
                        } else {
                            if (mCameraStatus == CameraStatus.SYNCING) {
                                EvoCameraUmengAnalytics.Connection_Failed(mConnectMethod, EvoAppConstants.ErrorCode.CAMERA_CONNECT_SYNC_CAMERA_INFO_FAIL);
                                changeCameraStatus(CameraStatus.ERROR, EvoAppConstants.ErrorCode.CAMERA_CONNECT_SYNC_CAMERA_INFO_FAIL);
                                closeCamera();
                            }
                        }
                    }
                });

        // The one-element array lets the anonymous callback advance the index. The same callback
        // object is registered again under each new request id, so photo options arrive one mode
        // at a time in array order (1, 6, 8, 3, 7, 2, 4, 9), and only the last one calls
        // checkIsGetAllOptions.
        final Integer[] index = new Integer[]{0};
        mEvoCameraBaseCallbackMap.put(
                mOneCamera.getPhotoOptionsAsync(SUPPORTED_FUNCTION_MODE[index[0]]),
                new IEvoCameraGetPhotoOptionsCompleteCallback() {
                    @Override
                    public void onEvoCameraGetPhotoOptionsComplete(int errorCode, PhotoOptions options) {
                        sLogger.d("syncCamera, get photo options async result error code: " + errorCode + ", funcMode: " + SUPPORTED_FUNCTION_MODE[index[0]]);
                        // Late replies, such as those sent by resetIfCloseNeeded during CLOSING,
                        // are ignored unless the status is SYNCING or READY.
                        if (mCameraStatus != CameraStatus.SYNCING && mCameraStatus != CameraStatus.READY)
                            return;
                        if (errorCode == 0) {
                            mPhotoOptionsCacheMap.put(SUPPORTED_FUNCTION_MODE[index[0]], options);
                            if (++index[0] < SUPPORTED_FUNCTION_MODE.length) {
                                mEvoCameraBaseCallbackMap.put(
                                        mOneCamera.getPhotoOptionsAsync(SUPPORTED_FUNCTION_MODE[index[0]]),
                                        this);
                            } else {
                                if (mCameraStatus == CameraStatus.SYNCING) {
                                    checkIsGetAllOptions();
                                }
                            }
                        } else {
                            // A failed photo options read, during sync or a later reload while
                            // READY, sets ERROR and closes the camera.
                            EvoCameraUmengAnalytics.Connection_Failed(mConnectMethod, EvoAppConstants.ErrorCode.CAMERA_CONNECT_SYNC_CAMERA_INFO_FAIL);
                            changeCameraStatus(CameraStatus.ERROR, EvoAppConstants.ErrorCode.CAMERA_CONNECT_SYNC_CAMERA_INFO_FAIL);
                            closeCamera();
                        }
                    }
                }
        );

        // Timelapse mode 1 fills the video settings and mode 2 below fills the photo settings,
        // matching setTimelapseParams, which sends 1 for video and 2 for photo.
        GetTimelapseOptions getTimelapseOptions = new GetTimelapseOptions();
        getTimelapseOptions.mode = 1;
        mEvoCameraBaseCallbackMap.put(
                mOneCamera.getTimelapseOptionsAsync(getTimelapseOptions),
                new IEvoCameraGetTimeLapseOptionsCompleteCallback() {
                    @Override
                    public void onEvoCameraGetTimeLapseOptionsComplete(int errorCode, TimelapseOptionsInfo options) {
                        sLogger.d("syncCamera, get time lapse video options async result error code: " + errorCode);
                        if (errorCode == 0) {
                            mTimelapseOptionsInfoVideo = options;
                            if (mCameraStatus == CameraStatus.SYNCING) {
                                checkIsGetAllOptions();
                            }
                        } else {
                            if (mCameraStatus == CameraStatus.SYNCING) {
                                EvoCameraUmengAnalytics.Connection_Failed(mConnectMethod, EvoAppConstants.ErrorCode.CAMERA_CONNECT_SYNC_CAMERA_INFO_FAIL);
                                changeCameraStatus(CameraStatus.ERROR, EvoAppConstants.ErrorCode.CAMERA_CONNECT_SYNC_CAMERA_INFO_FAIL);
                                closeCamera();
                            }
                        }
                    }
                });

        GetTimelapseOptions getTimelapseOptions2 = new GetTimelapseOptions();
        getTimelapseOptions2.mode = 2;
        mEvoCameraBaseCallbackMap.put(
                mOneCamera.getTimelapseOptionsAsync(getTimelapseOptions2),
                new IEvoCameraGetTimeLapseOptionsCompleteCallback() {
                    @Override
                    public void onEvoCameraGetTimeLapseOptionsComplete(int errorCode, TimelapseOptionsInfo options) {
                        sLogger.d("syncCamera, get time lapse photo options async result error code: " + errorCode);
                        if (errorCode == 0) {
                            mTimelapseOptionsInfoPhoto = options;
                            // No SYNCING check here, since checkIsGetAllOptions returns at once
                            // outside SYNCING.
                            checkIsGetAllOptions();
                        } else {
                            if (mCameraStatus == CameraStatus.SYNCING) {
                                EvoCameraUmengAnalytics.Connection_Failed(mConnectMethod, EvoAppConstants.ErrorCode.CAMERA_CONNECT_SYNC_CAMERA_INFO_FAIL);
                                changeCameraStatus(CameraStatus.ERROR, EvoAppConstants.ErrorCode.CAMERA_CONNECT_SYNC_CAMERA_INFO_FAIL);
                                closeCamera();
                            }
                        }
                    }
                });

        // Sync-mode read. mSyncModeCache leaving -1 is the condition checkIsGetAllOptions waits
        // for.
        mEvoCameraBaseCallbackMap.put(
                mOneCamera.getSyncCaptureMode(),
                (IEvoCameraGetSyncModeCallback) (errorCode, syncMode) -> {
                    sLogger.d("syncCamera, get sync mode async result error code: " + errorCode);
                    if (errorCode == 0) {
                        mSyncModeCache = syncMode;
                        checkIsGetAllOptions();
                    } else {
                        if (mCameraStatus == CameraStatus.SYNCING) {
                            EvoCameraUmengAnalytics.Connection_Failed(mConnectMethod, EvoAppConstants.ErrorCode.CAMERA_CONNECT_SYNC_CAMERA_INFO_FAIL);
                            changeCameraStatus(CameraStatus.ERROR, EvoAppConstants.ErrorCode.CAMERA_CONNECT_SYNC_CAMERA_INFO_FAIL);
                            closeCamera();
                        }
                    }
                }
        );
    }

    /**
     * Maps the camera's reported capture state onto the working type and status. State 0 ends
     * whatever was running here; 1, 2, 7 and 9 are timed recordings whose counter restarts from
     * capture_time; 3 takes capture_time as the shot count; 4 and 5 are captures; other states
     * change nothing. Example: state 1 with capture_time 42 gives NORMAL_RECORD, WORKING and a
     * counter that starts at 42000 ms.
     */
    private void syncCameraCaptureStatus(CameraCaptureStatus captureStatus) {
        switch (captureStatus.state) {
            case 0: {
                if (mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
                    // last state is capturing
                    CameraWorkingType lastType = mCameraWorkingType;
                    mCameraWorkingType = CameraWorkingType.IDLE;
                    mCameraWorkingStatus = CameraWorkingStatus.IDLE;
                    if (mEvoCameraCallback != null) {
                        mChangedCameraWorkingType = lastType;
                        mEvoCameraCallback.onEvoCameraStatusChange();
                    } else {
                        sendCameraStopCaptureWithoutListenerEvent();
                    }
                    mIntervalShootingCount = 0;
                    mTimeCounterInMillis = 0;
                    mLastCountTime = 0;
                    mHandler.removeCallbacks(mTimeCounterRunnable);
                }
                break;
            }
            case 1: {
                mCameraWorkingType = CameraWorkingType.NORMAL_RECORD;
                mCameraWorkingStatus = CameraWorkingStatus.WORKING;
                // capture_time is taken as seconds, hence the multiplication by 1000.
                // mLastCountTime is set to now so the first tick adds only the gap since this
                // moment.
                mTimeCounterInMillis = captureStatus.capture_time * 1000;
                mLastCountTime = System.currentTimeMillis();
                mHandler.postDelayed(mTimeCounterRunnable, 250);
                if (mEvoCameraCallback != null) {
                    mChangedCameraWorkingType = CameraWorkingType.NORMAL_RECORD;
                    mEvoCameraCallback.onEvoCameraStatusChange();
                }
                break;
            }
            case 2: {
                mCameraWorkingType = CameraWorkingType.TIMELAPSE_RECORD;
                mCameraWorkingStatus = CameraWorkingStatus.WORKING;
                mTimeCounterInMillis = captureStatus.capture_time * 1000;
                mLastCountTime = System.currentTimeMillis();
                mHandler.postDelayed(mTimeCounterRunnable, 250);
                if (mEvoCameraCallback != null) {
                    mChangedCameraWorkingType = CameraWorkingType.TIMELAPSE_RECORD;
                    mEvoCameraCallback.onEvoCameraStatusChange();
                }
                break;
            }
            case 3: {
                mCameraWorkingType = CameraWorkingType.INTERVAL_SHOOTING;
                mCameraWorkingStatus = CameraWorkingStatus.WORKING;
                // For interval shooting capture_time is used as the number of shots so far, and no
                // time counter is started.
                mIntervalShootingCount = captureStatus.capture_time;
                if (mEvoCameraCallback != null) {
                    mChangedCameraWorkingType = CameraWorkingType.INTERVAL_SHOOTING;
                    mEvoCameraCallback.onEvoCameraStatusChange();
                }
                break;
            }
            case 4: {
                mCameraWorkingType = CameraWorkingType.CAPTURE;
                mCameraWorkingStatus = CameraWorkingStatus.WORKING;
                if (mEvoCameraCallback != null) {
                    mChangedCameraWorkingType = CameraWorkingType.CAPTURE;
                    mEvoCameraCallback.onEvoCameraStatusChange();
                }
                break;
            }
            case 5: {
                mCameraWorkingType = CameraWorkingType.HDR_CAPTURE;
                mCameraWorkingStatus = CameraWorkingStatus.WORKING;
                if (mEvoCameraCallback != null) {
                    mChangedCameraWorkingType = CameraWorkingType.HDR_CAPTURE;
                    mEvoCameraCallback.onEvoCameraStatusChange();
                }
                break;
            }
            case 7: {
                mCameraWorkingType = CameraWorkingType.BULLET_TIME;
                mCameraWorkingStatus = CameraWorkingStatus.WORKING;
                mTimeCounterInMillis = captureStatus.capture_time * 1000;
                mLastCountTime = System.currentTimeMillis();
                mHandler.postDelayed(mTimeCounterRunnable, 250);
                if (mEvoCameraCallback != null) {
                    mChangedCameraWorkingType = CameraWorkingType.BULLET_TIME;
                    mEvoCameraCallback.onEvoCameraStatusChange();
                }
                break;
            }
            case 9: {
                mCameraWorkingType = CameraWorkingType.HDR_RECORD;
                mCameraWorkingStatus = CameraWorkingStatus.WORKING;
                mTimeCounterInMillis = captureStatus.capture_time * 1000;
                mLastCountTime = System.currentTimeMillis();
                mHandler.postDelayed(mTimeCounterRunnable, 250);
                if (mEvoCameraCallback != null) {
                    mChangedCameraWorkingType = CameraWorkingType.HDR_RECORD;
                    mEvoCameraCallback.onEvoCameraStatusChange();
                }
                break;
            }
        }
    }

    /**
     * Runs after every sync result but proceeds only in SYNCING once all six pieces are present:
     * full options, both timelapse settings, photo options for every supported mode, the capture
     * status, and a sync mode other than -1. doCameraCheck then leaves SYNCING, so later results
     * cannot run this a second time.
     */
    private void checkIsGetAllOptions() {
        if (mCameraStatus != CameraStatus.SYNCING) return;

        boolean isAllPhotoOptionsDone = true;
        for (int mode : SUPPORTED_FUNCTION_MODE) {
            if (mPhotoOptionsCacheMap.get(mode) == null) {
                isAllPhotoOptionsDone = false;
                break;
            }
        }
        if (mOptionsCache != null
                && mTimelapseOptionsInfoVideo != null
                && mTimelapseOptionsInfoPhoto != null
                && isAllPhotoOptionsDone
                && mIsSyncedCameraStatus
                && mSyncModeCache != -1
        ) {
            // All Get
            sLogger.d("onOpenComplete, checkIsGetAllOptions passed");

            // Set Client Time Zone
            setLocalTime(System.currentTimeMillis() / 1000, TimeZone.getDefault());
            // Adoption system 1 is sent with a callback that only logs the result.
            setAdoptionSystem(1);

            // notify options sync complete
            mBatteryLevelChanged = true;
            // Raising the battery flag makes the listener read the freshly synced battery level.
            if (mEvoCameraCallback != null) mEvoCameraCallback.onEvoCameraStatusChange();

            mCameraCheckIndex = 0;
            // A new check list is built on each sync; it holds a single activation check.
            mCameraCheckList = Arrays.asList(
                    new EvoCameraCheckActivation(this)
            );
            sLogger.d("start camera check");
            doCameraCheck(false);
        }
    }

    /**
     * Used only for Wi-Fi P2P, and only from OPENING. It sends the device's id; a reply with state
     * 0 continues to syncCamera, while any other state or an error cancels authorization, sets
     * ERROR and closes.
     */
    private void checkAuthorization() {
        sLogger.d("checkAuthorization");
        if (mCameraStatus != CameraStatus.OPENING) return;

        changeCameraStatus(CameraStatus.AUTHORIZATION);

        CheckAuthorization checkAuthorization = new CheckAuthorization();
        checkAuthorization.uniqueId = FrameworksSystemUtils.getCustomizedDeviceID();
        mEvoCameraBaseCallbackMap.put(
                mOneCamera.checkAuthorization(checkAuthorization),
                new IEvoCameraCheckAuthorizationCompleteCallback() {
                    @Override
                    public void onEvoCameraCheckAuthorizationCompleteCallback(int errorCode, int authorizationCode) {
                        if (errorCode == 0) {
                            if (authorizationCode == 0) {
                                syncCamera();
                            } else {
                                EvoCameraUmengAnalytics.Connection_Failed(mConnectMethod, EvoAppConstants.ErrorCode.CAMERA_CONNECT_WIFI_AUTHORIZATION_FAIL);
                                cancelAuthorization();
                                changeCameraStatus(CameraStatus.ERROR, EvoAppConstants.ErrorCode.CAMERA_CONNECT_WIFI_AUTHORIZATION_FAIL);
                                closeCamera();
                            }
                        } else if (mCameraStatus == CameraStatus.AUTHORIZATION) {
                            EvoCameraUmengAnalytics.Connection_Failed(mConnectMethod, EvoAppConstants.ErrorCode.CAMERA_CONNECT_WIFI_AUTHORIZATION_FAIL);
                            cancelAuthorization();
                            changeCameraStatus(CameraStatus.ERROR, EvoAppConstants.ErrorCode.CAMERA_CONNECT_WIFI_AUTHORIZATION_FAIL);
                            closeCamera();
                        }
                    }
                });
    }

    /**
     * Does nothing outside AUTHORIZATION, so closeCamera may call it without checking.
     */
    private void cancelAuthorization() {
        sLogger.d("cancelAuthorization");
        if (mCameraStatus != CameraStatus.AUTHORIZATION) return;

        mOneCamera.cancelAuthorization();
    }

    /**
     * The first call moves SYNCING to CHECKING; outside CHECKING nothing runs. Both codes go back
     * to -14033 and the item at mCameraCheckIndex is started. Because a failure does not advance
     * the index, calling this again retries the same item, and itemByItem is passed to it
     * unchanged.
     */
    public void doCameraCheck(boolean itemByItem) {
        if (mCameraStatus == EvoCamera.CameraStatus.SYNCING) {
            changeCameraStatus(EvoCamera.CameraStatus.CHECKING);
        }
        if (mCameraStatus != EvoCamera.CameraStatus.CHECKING) return;

        mCameraCheckErrorCode = -14033;
        mCameraCheckSubErrorCode = -14033;
        nextCheck(itemByItem);
    }

    /**
     * The bounds check makes a call after the last item do nothing.
     */
    private void nextCheck(boolean itemByItem) {
        if(mCameraStatus == CameraStatus.CHECKING){
            if (mCameraCheckIndex >= mCameraCheckList.size()) return;
            sLogger.d("camera check start " + mCameraCheckList.get(mCameraCheckIndex).getClass().getSimpleName());
            mCameraCheckList.get(mCameraCheckIndex).startCheck(itemByItem);
        }
    }

    /**
     * Records success, posts the item's event and advances. After the last item it sets READY
     * while still CHECKING and writes the device id as the authorization ID; otherwise it starts
     * the next item. Results that arrive after the list is done are ignored.
     */
    @Override
    public void onCheckSuccess() {
        if (mCameraCheckIndex >= mCameraCheckList.size()) return;
        sLogger.d("camera check success " + mCameraCheckList.get(mCameraCheckIndex).getClass().getSimpleName());
        mCameraCheckErrorCode = 0;
        mCameraCheckSubErrorCode = 0;
        sendCameraCheckStatusChangeEvent(mCameraCheckList.get(mCameraCheckIndex));
        mCameraCheckIndex++;
        if (mCameraCheckIndex >= mCameraCheckList.size()) {
            if (mCameraStatus == EvoCamera.CameraStatus.CHECKING) {
                EvoCameraUmengAnalytics.Connection_Success(mConnectMethod, getActiveTime() > 0);
                changeCameraStatus(CameraStatus.READY);
                setAuthorizationID(FrameworksSystemUtils.getCustomizedDeviceID());
            }
        } else {
            doCameraCheck(false);
        }
    }

    /**
     * Stores the codes and posts the event without advancing, so the connection stays in CHECKING
     * until a retry succeeds or the camera closes.
     */
    @Override
    public void onCheckFail(int errorCode, int subErrorCode) {
        if (mCameraCheckIndex >= mCameraCheckList.size()) return;
        sLogger.d("camera check fail " + mCameraCheckList.get(mCameraCheckIndex).getClass().getSimpleName());
        mCameraCheckErrorCode = errorCode;
        mCameraCheckSubErrorCode = subErrorCode;
        sendCameraCheckStatusChangeEvent(mCameraCheckList.get(mCameraCheckIndex));
    }

    /**
     * The item currently being checked, or null when there is no list or every item has passed.
     */
    public EvoCameraCheck getCameraCheckStep() {
        if (mCameraCheckList == null || mCameraCheckList.isEmpty()
                || mCameraCheckIndex >= mCameraCheckList.size()) {
            return null;
        }
        return mCameraCheckList.get(mCameraCheckIndex);
    }

    public int getCameraCheckErrorCode() {
        return mCameraCheckErrorCode;
    }

    public int getCameraCheckSubErrorCode() {
        return mCameraCheckSubErrorCode;
    }

	/**
	 * Public so that callers of setMediaOffset3D can pass a completion callback.
	 */
	public interface IEvoCameraSetOptionsCompleteCallback extends IEvoCameraBaseCallback {
		void onEvoCameraSetOptionsComplete(int errorCode);
	}

	private interface IEvoCameraSetPhotoOptionsCompleteCallback extends IEvoCameraBaseCallback {
		void onEvoCameraSetPhotoOptionsComplete(int errorCode);
	}

	private interface IEvoCameraSetTimeLapseOptionsCompleteCallback extends IEvoCameraBaseCallback {
		void onEvoCameraSetTimeLapseOptionsComplete(int errorCode);
	}

	/**
	 * Acts only while CLOSING with no work running. It clears connection-scoped state, cancels the
	 * remote-control timeouts and fails every pending request with CAMERA_ABSENT_DURING_OPERATION.
	 * The option caches stay until the next syncCamera replaces them.
	 */
	private void resetIfCloseNeeded() {
		if(mCameraStatus == CameraStatus.CLOSING && mCameraWorkingType == CameraWorkingType.IDLE && mCameraWorkingStatus == CameraWorkingStatus.IDLE) {
			mCameraCheckErrorCode = -14033;
			mCameraCheckSubErrorCode = -14033;
			mTimeCounterInMillis = 0;
			mLastCountTime = 0;
			mIsTimeSynced = false;
			mIsSyncedCameraStatus = false;
			mBatteryLevelChanged = false;
			mCameraStreamResolution = null;
			mRenderMode = null;
			mAudioCodec = -1;
			mPreviewNum = -1;
			mOnInnerRecordStopped = false;
			mIsTransaction = false;
			mTransactionOptions = null;
			mTransactionPhotoOptionsExtraLiveStream = null;
			mTransactionPhotoOptionsMap.clear();
			mHandler.removeCallbacks(mScanBleRemoteControlTimeoutRunnable);
			mHandler.removeCallbacks(mConnectBleRemoteControlTimeoutRunnable);
			sLogger.d("do callback for camera absent");
			// The file map does not record which request each callback made, so each one receives
			// all five failure calls; the interface defaults make the unrelated calls do nothing.
			for(Map.Entry<Long, IEvoCameraFileOperationResultCallback> entry: mEvoCameraFileOperationResultCallbackMap.entrySet()) {
				IEvoCameraFileOperationResultCallback callback = entry.getValue();
				callback.onEvoCameraGetFiles(EvoAppConstants.ErrorCode.CAMERA_ABSENT_DURING_OPERATION, null);
				callback.onEvoCameraGetFileInfos(EvoAppConstants.ErrorCode.CAMERA_ABSENT_DURING_OPERATION, null);
				callback.onEvoCameraDeleteFiles(EvoAppConstants.ErrorCode.CAMERA_ABSENT_DURING_OPERATION);
				callback.onEvoCameraGetFileExtra(EvoAppConstants.ErrorCode.CAMERA_ABSENT_DURING_OPERATION, null);
				callback.onEvoCameraSetFileExtra(EvoAppConstants.ErrorCode.CAMERA_ABSENT_DURING_OPERATION);
			}
			mEvoCameraFileOperationResultCallbackMap.clear();
			// Each base callback gets its one failure call through instanceof. Sync and
			// authorization callbacks check the status, which is CLOSING here, so these calls do
			// not start another close.
			for (Map.Entry<Long, IEvoCameraBaseCallback> entry : mEvoCameraBaseCallbackMap.entrySet()) {
				IEvoCameraBaseCallback callback = entry.getValue();
				if (callback instanceof IEvoCameraGetOptionsCompleteCallback) {
					((IEvoCameraGetOptionsCompleteCallback) callback).onEvoCameraGetOptionsComplete(EvoAppConstants.ErrorCode.CAMERA_ABSENT_DURING_OPERATION, null);
				}
				if (callback instanceof IEvoCameraSetOptionsCompleteCallback) {
					((IEvoCameraSetOptionsCompleteCallback) callback).onEvoCameraSetOptionsComplete(EvoAppConstants.ErrorCode.CAMERA_ABSENT_DURING_OPERATION);
				}
				if (callback instanceof IEvoCameraGetPhotoOptionsCompleteCallback) {
					((IEvoCameraGetPhotoOptionsCompleteCallback) callback).onEvoCameraGetPhotoOptionsComplete(EvoAppConstants.ErrorCode.CAMERA_ABSENT_DURING_OPERATION, null);
				}
				if (callback instanceof IEvoCameraSetPhotoOptionsCompleteCallback) {
					((IEvoCameraSetPhotoOptionsCompleteCallback) callback).onEvoCameraSetPhotoOptionsComplete(EvoAppConstants.ErrorCode.CAMERA_ABSENT_DURING_OPERATION);
				}
				if (callback instanceof IEvoCameraGetTimeLapseOptionsCompleteCallback) {
					((IEvoCameraGetTimeLapseOptionsCompleteCallback) callback).onEvoCameraGetTimeLapseOptionsComplete(EvoAppConstants.ErrorCode.CAMERA_ABSENT_DURING_OPERATION, null);
				}
				if (callback instanceof IEvoCameraSetTimeLapseOptionsCompleteCallback) {
					((IEvoCameraSetTimeLapseOptionsCompleteCallback) callback).onEvoCameraSetTimeLapseOptionsComplete(EvoAppConstants.ErrorCode.CAMERA_ABSENT_DURING_OPERATION);
				}
				if (callback instanceof IEvoCameraCheckAuthorizationCompleteCallback) {
					((IEvoCameraCheckAuthorizationCompleteCallback) callback).onEvoCameraCheckAuthorizationCompleteCallback(EvoAppConstants.ErrorCode.CAMERA_ABSENT_DURING_OPERATION, -1);
				}
				if (callback instanceof IEvoCameraGetCameraStateCompleteCallback) {
					((IEvoCameraGetCameraStateCompleteCallback) callback).onEvoCameraGetCameraStateCompleteCallback(EvoAppConstants.ErrorCode.CAMERA_ABSENT_DURING_OPERATION, null);
				}
				if (callback instanceof IEvoCameraGetSyncModeCallback) {
					((IEvoCameraGetSyncModeCallback) callback).onEvoCameraGetSyncModeCallback(EvoAppConstants.ErrorCode.CAMERA_ABSENT_DURING_OPERATION, -1);
				}
			}
			// Clearing after the failure calls means replies that arrive later find no callback.
			mEvoCameraBaseCallbackMap.clear();
		}
	}

	@Override
	public void onOpenComplete() {
		sLogger.d("openComplete");
		mCameraHasOpened = true;
	}

	/**
	 * Library errors matter only during OPENING, where they set ERROR and close; at any other time
	 * they are only logged.
	 */
	@Override
    public void onError(int what, int extra, String message) {
		sLogger.d("onError " + what + ": " + message);
		if (mCameraStatus == CameraStatus.OPENING) {
			EvoCameraUmengAnalytics.Connection_Failed(mConnectMethod, EvoAppConstants.ErrorCode.CAMERA_CONNECT_CAMERA_OPEN_ERROR);
			changeCameraStatus(CameraStatus.ERROR, EvoAppConstants.ErrorCode.CAMERA_CONNECT_CAMERA_OPEN_ERROR);
			closeCamera();
		}
	}

	/**
	 * A detach destroys only the adapter connection, and destroyCamera ignores it unless ADAPTER
	 * is the current method.
	 */
	@Override
	public void onDetached() {
		sLogger.d("onDetached");
		if(isPlugin()) {
			destroyCamera(ConnectMethod.ADAPTER);
		}
	}

	@Override
	public void onStillImageCaptured(int errorCode, String path) {
		sLogger.d("onStillImageCaptured, errorCode: " + errorCode + ", path: " + path);
		handleCaptureComplete(errorCode, path);
	}

	@Override
	public void onStillImageWithStorageNotify(TakePictureResponse stillImageResponse) {
		sLogger.d("onStillImageWithStorageNotify, errorCode: " + stillImageResponse.error_code + ", path: " + stillImageResponse.image.uri);
		switch(mCameraWorkingType) {
			case CAPTURE:
				handleCaptureComplete(stillImageResponse.error_code, stillImageResponse.image.uri);
				break;
			case HDR_CAPTURE:
				String[] imageUris = null;
				if(stillImageResponse.aeb_images != null) {
					imageUris = new String[stillImageResponse.aeb_images.length];
					for (int i = 0; i < stillImageResponse.aeb_images.length; i++) {
						imageUris[i] = stillImageResponse.aeb_images[i].uri;
					}
				}
				handleHDRCaptureComplete(stillImageResponse.error_code, imageUris);
				break;
		}
	}

	@Override
	public void onRecordComplete(RecordType recordType, String path) {
		sLogger.d("onRecordComplete, path: " + path);
		switch(mCameraWorkingType) {
			case NORMAL_RECORD:
				handleRecordComplete(0, path);
				break;
			case BULLET_TIME:
				handleBulletTimeComplete(0, path);
				break;
			case TIMELAPSE_RECORD:
				handleTimelapseRecordComplete(0, path);
				break;
			case HDR_RECORD:
				handleHDRRecordComplete(0, path);
				break;
			case LIVE:
				handleLiveComplete(0, path);
				break;
		}
	}

	@Override
	public void onRecordError(int errorCode, RecordType recordType, String path) {
		sLogger.d("onRecordError, errorCode: " + errorCode + ", path: " + path);
		switch(mCameraWorkingType) {
			case NORMAL_RECORD:
				handleRecordComplete(errorCode, path);
				break;
			case BULLET_TIME:
				handleBulletTimeComplete(errorCode, path);
				break;
			case TIMELAPSE_RECORD:
				handleTimelapseRecordComplete(errorCode, path);
				break;
			case HDR_RECORD:
				handleHDRRecordComplete(errorCode, path);
				break;
			case LIVE:
				handleLiveComplete(errorCode, path);
				break;
		}
	}

	@Override
	public void onRecordVideoStateNotify(int state, VideoResult videoResult) {
		sLogger.d("onRecordVideoStateNotify, errorCode: " + videoResult.error_code + ", path: " + videoResult.video.uri);
		switch (state) {
			case  0: {
				if (mCameraWorkingStatus == CameraWorkingStatus.STARTING) {
					mCameraWorkingStatus = CameraWorkingStatus.WORKING;
					mTimeCounterInMillis = 0;

					if (mEvoCameraCallback != null) {
						mChangedCameraWorkingType = mCameraWorkingType;
						mEvoCameraCallback.onEvoCameraStatusChange();
					}
					mLastCountTime = System.currentTimeMillis();
					mHandler.postDelayed(mTimeCounterRunnable, 250);
				}
				break;
			}
			case  1:
			case  2:
			case  3: {
				switch (mCameraWorkingType) {
					case NORMAL_RECORD:
						handleRecordComplete(videoResult.error_code, videoResult.video.uri);
						break;
					case BULLET_TIME:
						handleBulletTimeComplete(videoResult.error_code, videoResult.video.uri);
						break;
					case HDR_RECORD:
						handleHDRRecordComplete(videoResult.error_code, videoResult.video.uri);
						break;
				}
				break;
			}
			default:
                break;
		}
	}

	@Override
	public void onTimelapseNotify(int state, VideoResult result) {
		sLogger.d("onTimelapseNotify, state: " + state +
				", errorCode: " + result.error_code +
				", uri: " + result.video.uri +
				", fileSize: " + result.video.file_size +
				", totalTime: " + result.video.total_time);
		switch (state) {
			case  0: {
				if (mCameraWorkingStatus == CameraWorkingStatus.STARTING) {
					// Only a timelapse record runs the time counter; interval shooting counts
					// shots from notifications instead.
					switch (mCameraWorkingType) {
						case TIMELAPSE_RECORD:
							mTimeCounterInMillis = 0;
							mLastCountTime = System.currentTimeMillis();
							mHandler.postDelayed(mTimeCounterRunnable, 250);
							break;
					}

					mCameraWorkingStatus = CameraWorkingStatus.WORKING;

					if (mEvoCameraCallback != null) {
						mChangedCameraWorkingType = mCameraWorkingType;
						mEvoCameraCallback.onEvoCameraStatusChange();
					}
				}
				break;
			}
			case  1:
			case  2: {
				if (mCameraWorkingType == CameraWorkingType.INTERVAL_SHOOTING) {
					handleIntervalShootingComplete(result.error_code);
				}
				else if (mCameraWorkingType == CameraWorkingType.TIMELAPSE_RECORD) {
					handleTimelapseRecordComplete(result.error_code, result.video.uri);
				}
				break;
			}
		}
	}

	@Override
    public void onUsbState(int state, int error) {
		sLogger.d("onUsbState, state: " + state + ", error: " + error);
		switch (state) {
			case 0: {
				if (mCameraStatus == CameraStatus.OPENING) {

					/*
					 * stop open time out count down.
					 */
					mHandler.removeCallbacks(mOpenTimeOutRunnable);
					// Stores true under "camera_connected_in_history" each time a connection comes
					// up.
					SharedPreferenceUtils.setBoolean("camera_connected_in_history", true);

					if (mConnectMethod == ConnectMethod.WIFI_P2P) {
						checkAuthorization();
					} else {
						syncCamera();
					}

					// Heart beats run only over Wi-Fi; the adapter connection gets none.
					if (mConnectMethod == ConnectMethod.WIFI_P2P || mConnectMethod == ConnectMethod.WIFI_AP) {
						mHeartBeatHandlerThread.startHeartBeat();
					}
				}
				break;
			}
			case  1: {
				if (isOpened()) {
					changeCameraStatus(CameraStatus.ERROR, EvoAppConstants.ErrorCode.CAMERA_USB_STATE_ERROR);
					if (mConnectMethod != ConnectMethod.ADAPTER) {
						closeCamera();
					}
				}
				break;
			}
			default: {
				break;
			}
		}
	}

	/**
	 * Start preview stream.
	 */
	public void openPreviewStream(CameraStreamResolution previewStreamResolution,
								  CameraStreamResolution videoStreamResolution,
								  int audioCodec, RenderMode renderMode, boolean enableAudio, int previewNum, boolean isDualStream, String panoOffset) {
		// Needs READY, a non-null preview resolution and a CLOSED preview, otherwise it only logs.
		// It sets OPENING and notifies, configures render mode, pano offset, audio source and gyro
		// stabilizer, then builds the request: gyro type from the EVO mode, both video params,
		// audio params and preview count. videoStreamResolution is read without a null check, so
		// it must be non-null.
		if (previewStreamResolution == null) {
			sLogger.d("openPreviewStream cameraStreamResolution is null");
		} else {
			sLogger.d("openPreviewStream width=" + previewStreamResolution.mWidth + ", height=" + previewStreamResolution.mHeight);
		}

		if (isReady() && previewStreamResolution != null && mPreviewStatus == PreviewStatus.CLOSED) {
			sLogger.d("preview status is set to OPENING");
			mPreviewStatus = PreviewStatus.OPENING;
			onPreviewStatusChanged = true;
			if (mEvoCameraCallback != null) {
				mEvoCameraCallback.onEvoCameraStatusChange();
			}
			mCameraStreamResolution = previewStreamResolution;
			mRenderMode = renderMode;
			mOneCamera.switchRenderMode(mRenderMode);
			mOneCamera.updatePanoOffset(panoOffset);
			if (enableAudio) {
				mOneCamera.setAudioSource(AudioSource.AUDIO_CAMERA);
			} else {
				mOneCamera.setAudioSource(AudioSource.AUDIO_NONE);
			}
			mOneCamera.suggestApplyGyroStabilizer(true, false);


			StartStreamingParam startStreamingParam = new StartStreamingParam();
			startStreamingParam.setDualStream(isDualStream);
			// READY implies mOptionsCache was filled during sync, so getEVOMode returns a value
			// here.
			switch (getEVOMode()) {
				case VR180:
					startStreamingParam.setGyroType(GyroType.EVO3D_3D);
					break;
				case VR360:
					startStreamingParam.setGyroType(GyroType.EVO3D_Z90);
					break;
			}
			startStreamingParam.setFirstVideoParam(getVideoParam(previewStreamResolution));
			startStreamingParam.setSecVideoParam(getVideoParam(videoStreamResolution));

			// Codec 0 is logged as RAW and any other value as ADTS; the value itself is sent
			// unchanged.
			sLogger.d("audio codec is set to " + ( audioCodec == 0 ? "RAW" : "ADTS") );
			mAudioCodec = audioCodec;
			AudioParam audioParams = new AudioParam();
			audioParams.codec = mAudioCodec;
			if (enableAudio) {
				audioParams.enable = true;
				// Audio is sent at 48000 Hz and 128000 bit/s when enabled; when disabled only
				// enable=false and the codec are set.
				audioParams.sampleRate = 48000;
				audioParams.bitrate = 128000;
			} else {
				audioParams.enable = false;
			}
			startStreamingParam.setAudioParam(audioParams);
			mPreviewNum = previewNum;
			startStreamingParam.setPreviewNum(mPreviewNum);
			// The saved id is matched against the start-stream reply, which moves the preview from
			// OPENING to OPENED.
			mStartStreamingId = mOneCamera.startStreaming(startStreamingParam);
		}
	}

	private VideoParam getVideoParam(CameraStreamResolution resolution){
		// Bitrate 0 and gyro enabled for every stream; fps, width and height come from the
		// resolution.
		VideoParam videoParam = new VideoParam();
		videoParam.bitrate = 0;
		videoParam.fps = resolution.mFps;
		videoParam.enableGyro = true;
		videoParam.width = resolution.mWidth;
		videoParam.height = resolution.mHeight;
		return videoParam;
	}

	/**
	 * Stop preview stream.
	 */
	public void closePreviewStream() {
		// Does nothing when already CLOSED, so closeCamera can call it unconditionally. It
		// notifies the listener before stopping the library stream.
		sLogger.d("closePreviewStream");
		if (mPreviewStatus != PreviewStatus.CLOSED) {
			sLogger.d("preview status is set to CLOSED");
			mPreviewStatus = PreviewStatus.CLOSED;
			onPreviewStatusChanged = true;
			if (mEvoCameraCallback != null) {
				mEvoCameraCallback.onEvoCameraStatusChange();
			}
			mOneCamera.stopStreaming(null);
		}
	}

	/**
	 * Get preview stream status.
	 * @return preview stream status.
	 */
	public PreviewStatus getPreviewStatus() {
		return mPreviewStatus;
	}

	/**
	 * Indicate preview status is changed.
	 * @return preview status changing flag.
	 */
	public boolean onPreviewStatusChanged() {
		// Read-and-clear, so each preview change is reported to a single reader.
		boolean state = onPreviewStatusChanged;
		onPreviewStatusChanged = false;
		return state;
	}

	/**
	 * Get camera working type.
	 * @return camera working type.
	 */
	public CameraWorkingType getCameraWorkingType() {
		return mCameraWorkingType;
	}

	/**
	 * Get camera working status.
	 * @return camera working status.
	 */
	public CameraWorkingStatus getCameraWorkingStatus() {
		return mCameraWorkingStatus;
	}

	/**
	 * Get changed camera working type.
	 * @return changed camera working type.
	 */
	public CameraWorkingType getChangedCameraWorkingType() {
		// Read-and-clear: a second call without a new change returns IDLE.
		CameraWorkingType cameraWorkingType = mChangedCameraWorkingType;
		mChangedCameraWorkingType = CameraWorkingType.IDLE;
		return cameraWorkingType;
	}

	/**
	 * Get error code.
	 * @return error code.
	 */
	public int getCameraWorkingErrorCode() {
		// Read-and-clear: returns the last error once, then 0.
		int errorCode = mCameraWorkingErrorCode;
		mCameraWorkingErrorCode = 0;
		return errorCode;
	}

    /**
     * 拍摄图片
     *
     * @param imageMode 拍摄图片的模式
     * @param comment 拍摄图片的附加信息
     */
    public void startCapture(int imageMode, byte[] comment) {
        // Needs an OPENED preview and IDLE work. A capture goes straight to WORKING with no
        // STARTING phase, and the result arrives through onStillImageCaptured or
        // onStillImageWithStorageNotify.
        if (mPreviewStatus != PreviewStatus.OPENED || mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
            return;
        }
        // new String(comment) throws on null, so comment must be non-null.
        sLogger.d("startCapture, imageMode: " + imageMode + ", extraData: " + new String(comment));
        TakePicture takePicture = new TakePicture();
        takePicture.mode = imageMode;
        takePicture.extra_metadata = comment;
        mOneCamera.captureStillImage(takePicture);
        sLogger.d("isCapturing is set to true");
        mCameraWorkingType = CameraWorkingType.CAPTURE;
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
        // Drops results that arrive when no normal capture is running, for example a second
        // notification for the same image.
        if (!isCapturing()) {
            return;
        }
        handleCaptureComplete2(errorCode, capturePaths);
    }

    /**
     * Shared finish, also used by closeCamera. With a listener, the path and code are stored for
     * the one-shot getters; without one, a stop event is posted. When READY, the storage figures
     * are re-read through UpdateCameraStorageStatusCallback, since a new file changes free space.
     */
    private void handleCaptureComplete2(int cameraWorkingErrorCode, String capturePath) {
        sLogger.d("isCapturing is set to false");
        mCameraWorkingType = CameraWorkingType.IDLE;
        mCameraWorkingStatus = CameraWorkingStatus.IDLE;
        if (mEvoCameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.CAPTURE;
            mCapturePath = capturePath;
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
     * 是否正在拍摄图片
     */
    public boolean isCapturing() {
        // True only while STARTING or WORKING on a normal capture.
        return isCameraWorking() && mCameraWorkingType == CameraWorkingType.CAPTURE;
    }

    /**
     * 获取拍摄图片的路径
     */
    public String getCapturePath() {
        // Read-and-clear: the path is handed out once and is null afterwards.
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
        // Same guards as startCapture. It sends capture mode 1 with the exposure bias array and
        // goes straight to WORKING; extraData must be non-null for the log line.
        if (mPreviewStatus != PreviewStatus.OPENED || mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
            return;
        }
        sLogger.d("startHDRCapture, extraData: " + new String(extraData));
        TakePicture takePicture = new TakePicture();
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
        // Drops results unless an HDR capture is running.
        if (!isHDRCapturing()) {
            return;
        }
        handleHDRCaptureComplete2(errorCode, hdrPaths);
    }

    /**
     * Same as the normal capture finish, but stores the path array.
     */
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
        // Read-and-clear, like getCapturePath.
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
        // Enters STARTING and clears the shot count before sending timelapse mode 2.
        // onTimelapseNotify state 0 later moves it to WORKING.
        if (mPreviewStatus != PreviewStatus.OPENED || mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
            return;
        }
        sLogger.d("startIntervalShooting");
        mCameraWorkingType = CameraWorkingType.INTERVAL_SHOOTING;
        mCameraWorkingStatus = CameraWorkingStatus.STARTING;
        mIntervalShootingCount = 0;
        if (mEvoCameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.INTERVAL_SHOOTING;
            mEvoCameraCallback.onEvoCameraStatusChange();
        }
        StartTimelapse startTimeplapse = new StartTimelapse();
        startTimeplapse.mode = 2;
        startTimeplapse.extraData = extraData;
        mOneCamera.startTimeplapse(startTimeplapse);
    }

    /**
     * 停止图片定时拍摄
     */
    public void stopIntervalShooting() {
        // Only while STARTING or WORKING on interval shooting. STOPPING is set and the listener
        // notified before the stop request goes out.
        if (mCameraWorkingType != CameraWorkingType.INTERVAL_SHOOTING || !isCameraWorking()) {
            return;
        }
        sLogger.d("stopIntervalShooting");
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
        // Accepts completion in any non-IDLE status, whatever the error code.
        if (mCameraWorkingType != CameraWorkingType.INTERVAL_SHOOTING || mCameraWorkingStatus == CameraWorkingStatus.IDLE) {
            return;
        }
        handleIntervalShootingComplete2(errorCode);
    }

    /**
     * Also used directly by closeCamera. It clears the shot count and, when READY, refreshes
     * storage figures.
     */
    private void handleIntervalShootingComplete2(int cameraWorkingErrorCode) {
        sLogger.d("interval shooting status is set to IDLE");
        mCameraWorkingType = CameraWorkingType.IDLE;
        mCameraWorkingStatus = CameraWorkingStatus.IDLE;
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
        // Needs an OPENED preview and IDLE work. The resolution argument is not read here. The
        // status goes to STARTING; onRecordVideoStateNotify state 0 moves it to WORKING and starts
        // the counter.
        if (mPreviewStatus != PreviewStatus.OPENED || mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
            return;
        }
        sLogger.d("startRecord");
        mOneCamera.startRecord();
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
        // Only while STARTING or WORKING on a normal record. STOPPING is set first, so the later
        // success result passes handleRecordComplete's check.
        if (mCameraWorkingType != CameraWorkingType.NORMAL_RECORD || !isCameraWorking()) {
            return;
        }
        sLogger.d("stopRecord, extraData: " + new String(extraData));
        sLogger.d("record status is set to STOPPING");
        mCameraWorkingStatus = CameraWorkingStatus.STOPPING;
        if (mEvoCameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.NORMAL_RECORD;
            mEvoCameraCallback.onEvoCameraStatusChange();
        }
        // extraData is logged above through new String, so it must be non-null here too.
        mOneCamera.stopRecord(extraData);
    }

    /**
     * 处理录像完成的回调
     *
     * @param recordPath 存储路径
     */
    private void handleRecordComplete(int errorCode, String recordPath) {
        // A zero error is accepted only in STOPPING, that is after stopRecord. A non-zero error is
        // accepted in any non-IDLE status and first resets the library's recorder. Example: an
        // error while WORKING resets the recorder and finishes with that code; a zero-error result
        // while WORKING is ignored.
        sLogger.d("handleRecordComplete, errorCode: " + errorCode);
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
            mOneCamera.resetRecord(null);
            handleRecordComplete2(errorCode, recordPath);
        }
    }

    /**
     * Stops the counter without clearing it, so getRecordTimeMillis still returns the final
     * duration until the next start resets it.
     */
    private void handleRecordComplete2(int cameraWorkingErrorCode, String recordPath) {
        sLogger.d("record status is set to IDLE");
        mCameraWorkingType = CameraWorkingType.IDLE;
        mCameraWorkingStatus = CameraWorkingStatus.IDLE;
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
        // Enters STARTING and sends timelapse mode 1. The counter is cleared here and started by
        // onTimelapseNotify state 0.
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
        mTimeCounterInMillis = 0L;
    }

    /**
     * 停止延时视频录像
     *
     * @param extraData 附加数据
     */
    public void stopTimelapseRecord(byte[] extraData) {
        // Only while running a timelapse record. It sends mode 1 with extraData, matching the mode
        // used to start.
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
        // Same acceptance rules as handleRecordComplete: success only in STOPPING, errors in any
        // non-IDLE status after resetting the recorder.
        sLogger.d("handleTimelapseRecordComplete, errorCode: " + errorCode);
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

    /**
     * Also used by closeCamera. It stops the counter but keeps its value.
     */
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
        // Enters STARTING before the library call. Completion comes through
        // onRecordVideoStateNotify or the record callbacks.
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
        // Only while running bullet time. extraData must be non-null for the log line.
        if (mCameraWorkingType != CameraWorkingType.BULLET_TIME || !isCameraWorking()) {
            return;
        }
        sLogger.d("stopBulletTime, extraData: " + new String(extraData));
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
        // Same acceptance rules as handleRecordComplete, applied to BULLET_TIME.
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

    /**
     * Shared finish for bullet time, also used by closeCamera.
     */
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
        // Enters STARTING before the library's HDR start; onRecordVideoStateNotify state 0 makes
        // it WORKING.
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
        // Only while running an HDR record. extraData must be non-null for the log line.
        if (mCameraWorkingType != CameraWorkingType.HDR_RECORD || !isCameraWorking()) {
            return;
        }
        sLogger.d("stopHDRRecord, extraData: " + new String(extraData));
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
        // Same acceptance rules as handleRecordComplete, applied to HDR_RECORD.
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

    /**
     * Shared finish for HDR record, also used by closeCamera.
     */
    private void handleHDRRecordComplete2(int errorCode, String path) {
        sLogger.d("record status is set to IDLE");
        mCameraWorkingType = CameraWorkingType.IDLE;
        mCameraWorkingStatus = CameraWorkingStatus.IDLE;

        mHandler.removeCallbacks(mTimeCounterRunnable);
        if (mEvoCameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.HDR_RECORD;
            mRecordPath = path;
            mCameraWorkingErrorCode = errorCode;
            mEvoCameraCallback.onEvoCameraStatusChange();
        } else {
            sendCameraStopCaptureWithoutListenerEvent();
        }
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
        // Shared by every timed mode; it keeps its last value after a record ends.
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
     * No status guard. It replaces any live callback, sends a re-encoded FLV capture with planar
     * stitching render mode and goes straight to WORKING. The counter is cleared and stamped here
     * but not posted; startLiveRecord or resumeTimeCount starts the ticks.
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
        mOneCamera.updatePanoOffset(panoOffset);
        sLogger.i("startCaptureWithoutStorage: mRecordType:ReEncoded, width:" + width + ", height:" + height + ", fps:" + fps
                + ", bitrate:" + bitrate + ", path:" + path + ", format:VIDEO_FORMAT_FLV, renderMode:PlanarKeep");
        mOneCamera.startRecordWithoutStorage(startCaptureWithoutStorage);

        mCameraWorkingType = CameraWorkingType.LIVE;
        mCameraWorkingStatus = CameraWorkingStatus.WORKING;
    }

    /**
     * isLiving is true only in WORKING, so a second stopLive after STOPPING does nothing.
     */
    public void stopLive() {
        if (!isLiving()) {
            return;
        }
        sLogger.d("stopLive");
        mOneCamera.stopRecord(null);

        mCameraWorkingStatus = CameraWorkingStatus.STOPPING;
    }

    /**
     * Success is accepted only in STOPPING. An error is accepted only in WORKING, unlike the
     * record handlers, so an error after stopLive is ignored.
     */
    private void handleLiveComplete(int errorCode, String path) {
        if (errorCode == 0) {
            if (mCameraWorkingType == CameraWorkingType.LIVE && mCameraWorkingStatus == CameraWorkingStatus.STOPPING) {
                handleLiveComplete2(0, path);
            }
        } else {
            if (mCameraWorkingType == CameraWorkingType.LIVE && mCameraWorkingStatus == CameraWorkingStatus.WORKING) {
                mOneCamera.resetRecord(null);
                handleLiveComplete2(errorCode, path);
            }
        }
    }

    /**
     * Stores the path whether or not a callback is registered. The live callback is notified once
     * and then removed, which also returns tick notifications to the general listener.
     */
    private void handleLiveComplete2(int errorCode, String path) {
        mCameraWorkingType = CameraWorkingType.IDLE;
        mCameraWorkingStatus = CameraWorkingStatus.IDLE;

        mLivePath = path;

        mHandler.removeCallbacks(mTimeCounterRunnable);
        if (mEvoCameraLiveCallback != null) {
            mEvoCameraLiveCallback.onLiveFinished(errorCode);
            mEvoCameraLiveCallback = null;
        }
    }

    /**
     * False while STOPPING, even though the live session has not finished yet.
     */
    public boolean isLiving() {
        return mCameraWorkingType == CameraWorkingType.LIVE && mCameraWorkingStatus == CameraWorkingStatus.WORKING;
    }

    public long getLiveTimeMillis() {
        return mTimeCounterInMillis;
    }

    public String getLivePath() {
        String livePath = mLivePath;
        mLivePath = null;
        return livePath;
    }

    public void setGpsData(byte[] data) {
        // GPS data is forwarded only while READY; at any other time it is dropped without notice.
        if (!isReady()) {
            return;
        }
        mOneCamera.setGPSData(data);
    }

    // Returns the flag once, then resets it
    public boolean onBatteryLevelChanged() {
        boolean onBatteryLevelChanged = mBatteryLevelChanged;
        mBatteryLevelChanged = false;
        return onBatteryLevelChanged;
    }

    /**
     * Order: the cached notification value, then the synced options, then 100 when nothing has
     * been read.
     */
    public int getBatteryLevel() {
        Integer value = (Integer) mUpdatedCache.get("BATTERY_LEVEL");
        if (value != null) {
            return value;
        } else if (mOptionsCache != null) {
            return mOptionsCache.getBatteryStatusBatteryLevel();
        } else {
            return 100;
        }
    }

    /**
     * Starts the live time counter from zero with a fresh timestamp and the first tick 250 ms out.
     */
    public void startLiveRecord() {
        mTimeCounterInMillis = 0;
        mLastCountTime = System.currentTimeMillis();

        mHandler.postDelayed(mTimeCounterRunnable, 250);
    }

    public void pauseTimeCount() {
        // Stops the ticks but keeps the accumulated time.
        mHandler.removeCallbacks(mTimeCounterRunnable);
    }

    public void resumeTimeCount() {
        // Stamping now before reposting keeps the paused span out of the total. Example: paused at
        // 10 s and resumed 5 s later, the counter carries on from 10 s, not 15 s.
        mLastCountTime = System.currentTimeMillis();
        mHandler.postDelayed(mTimeCounterRunnable, 250);
    }

    public void calibrateGyro() {
        // Sends a 100-sample gyro calibration; the result arrives as an info notification and is
        // passed to the calibrate callback.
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

    /**
     * Scans for peripheral type 1 and arms the 5000 ms timeout. The first discovery notification
     * cancels the timeout and passes the peripherals on.
     */
    public void startScanBleRemoteControl() {
        if (!isReady()) {
            return;
        }
        ScanBTPeripheral scanBTPeripheral = new ScanBTPeripheral();
        scanBTPeripheral.peripheral_type = 1;
        mOneCamera.scanBleDevice(scanBTPeripheral);
        mHandler.postDelayed(mScanBleRemoteControlTimeoutRunnable, SCAN_BLE_REMOTE_CONTROL_TIMEOUT);
    }

    private static final int CONNECT_BLE_REMOTE_CONTROL_TIMEOUT = 11000;

    /**
     * Arms the 11000 ms timeout; the connected notification cancels it and reports success.
     */
    public void connectBleRemoteControl(BTPeripheral btPeripheral) {
        if (!isReady()) {
            return;
        }
        ConnectToBTPeripheral connectToBTPeripheral = new ConnectToBTPeripheral();
        connectToBTPeripheral.peripheral = btPeripheral;
        mOneCamera.connectBleDevice(connectToBTPeripheral);
        mHandler.postDelayed(mConnectBleRemoteControlTimeoutRunnable, CONNECT_BLE_REMOTE_CONTROL_TIMEOUT);
    }

    /**
     * Order: the value refreshed by UpdateCameraStorageStatusCallback, then the synced options,
     * then -1. The storage getters below follow the same order.
     */
    public int getStorageCardState() {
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
     * The erase result arrives as an info notification, which re-reads free space before calling
     * the erase callback.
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

    /**
     * When not ready the callback fails synchronously, so callback must be non-null. Start 0 with
     * limit Integer.MAX_VALUE asks for the whole list, and the reply callback is stored under the
     * returned id.
     */
    public void getFileList(int mediaType, IEvoCameraFileOperationResultCallback callback) {
        if (!isReady()) {
            callback.onEvoCameraGetFiles(EvoAppConstants.ErrorCode.CAMERA_ABSENT_DURING_OPERATION, null);
            return;
        }
        GetFileList getFileList = new GetFileList();
        getFileList.media_type = mediaType;
        getFileList.limit = Integer.MAX_VALUE;
        getFileList.start = 0;
        long id = mOneCamera.getFileList(getFileList);
        mEvoCameraFileOperationResultCallbackMap.put(id, callback);
    }

    /**
     * Same pattern as getFileList: an immediate failure when not ready, otherwise the callback
     * waits under the request id.
     */
    public void getFileInfoList(IEvoCameraFileOperationResultCallback callback) {
        if (!isReady()) {
            callback.onEvoCameraGetFileInfos(EvoAppConstants.ErrorCode.CAMERA_ABSENT_DURING_OPERATION, null);
            return;
        }
        long id = mOneCamera.getFileInfoList();
        mEvoCameraFileOperationResultCallbackMap.put(id, callback);
    }

    /**
     * On reply the storage figures are refreshed as well, since deleting changes free space.
     */
    public void deleteFileList(IEvoCameraFileOperationResultCallback callback, List<String> deleteUris) {
        if (!isReady()) {
            callback.onEvoCameraDeleteFiles(EvoAppConstants.ErrorCode.CAMERA_ABSENT_DURING_OPERATION);
            return;
        }
        DeleteFiles deleteFiles = new DeleteFiles();
        deleteFiles.mDeleteUris = deleteUris;
        long id = mOneCamera.deleteFileList(deleteFiles);
        mEvoCameraFileOperationResultCallbackMap.put(id, callback);
    }

    /**
     * The file-extra getters share one request shape: the URI, an extra_type and empty gyro
     * ranges. They differ only in extra_type, and all reply through onEvoCameraGetFileExtra.
     */
    public void getFileGps(String uri, IEvoCameraFileOperationResultCallback callback) {
        if (!isReady()) {
            callback.onEvoCameraGetFileExtra(EvoAppConstants.ErrorCode.CAMERA_ABSENT_DURING_OPERATION, null);
            return;
        }
        GetFileExtra getFileExtra = new GetFileExtra();
        getFileExtra.uri = uri;
        getFileExtra.extra_type = 7;
        getFileExtra.mGyroOptionIndexRange = new GyroOptionIndexRange();
        getFileExtra.mGyroOptionTimeRange = new GyroOptionTimeRange();
        long id = mOneCamera.getFileExtra(getFileExtra);
        mEvoCameraFileOperationResultCallbackMap.put(id, callback);
    }

    public void getFileExtraThumb(String uri, IEvoCameraFileOperationResultCallback callback) {
        if (!isReady()) {
            callback.onEvoCameraGetFileExtra(EvoAppConstants.ErrorCode.CAMERA_ABSENT_DURING_OPERATION, null);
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
            callback.onEvoCameraGetFileExtra(EvoAppConstants.ErrorCode.CAMERA_ABSENT_DURING_OPERATION, null);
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
            callback.onEvoCameraGetFileExtra(EvoAppConstants.ErrorCode.CAMERA_ABSENT_DURING_OPERATION, null);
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
     * The only extra request with a filled time range, from startTime and duration; the index
     * range is left as GetFileExtra sets it.
     */
    public void getFileGyroData(long startTime, long duration, String uri, IEvoCameraFileOperationResultCallback callback) {
        if (!isReady()) {
            callback.onEvoCameraGetFileExtra(EvoAppConstants.ErrorCode.CAMERA_ABSENT_DURING_OPERATION, null);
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
            callback.onEvoCameraGetFileExtra(EvoAppConstants.ErrorCode.CAMERA_ABSENT_DURING_OPERATION, null);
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
     * Unlike the getters, it returns without calling the callback when not ready.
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
        // Most setters and camera actions require this; it holds only once the check list has
        // passed.
        return EvoCamera.this.mCameraStatus == CameraStatus.READY;
    }

    public boolean isOpened() {
        // True in OPENING, AUTHORIZATION, SYNCING, CHECKING, READY and also ERROR.
        return EvoCamera.this.mCameraStatus != CameraStatus.ABSENT
                && EvoCamera.this.mCameraStatus != CameraStatus.PLUGIN
                && EvoCamera.this.mCameraStatus != CameraStatus.CLOSING;
    }

    public boolean isUsbAttached() {
        // True from AUTHORIZATION through READY, excluding OPENING and ERROR. It gates heart
        // beats, info notifications and the offset setters, which therefore work during sync and
        // checks.
        return EvoCamera.this.mCameraStatus == CameraStatus.AUTHORIZATION
                || EvoCamera.this.mCameraStatus == CameraStatus.SYNCING
                || EvoCamera.this.mCameraStatus == CameraStatus.CHECKING
                || EvoCamera.this.mCameraStatus == CameraStatus.READY;
    }

    public boolean isPlugin() {
        return EvoCamera.this.mCameraStatus != CameraStatus.ABSENT;
    }

    public boolean isCameraWorking() {
        return mCameraWorkingStatus == CameraWorkingStatus.STARTING ||
                mCameraWorkingStatus == CameraWorkingStatus.WORKING;
    }

    /**
     * 获取相机的状态
     */
    public CameraStatus getCameraStatus() {
        return mCameraStatus;
    }

    public ConnectMethod getConnectMethod() {
        return mConnectMethod;
    }

    public CameraStreamResolution getCameraStreamResolution() {
        return mCameraStreamResolution;
    }

    public int getAudioCodec() {
        return mAudioCodec;
    }

    /**
     * 获取流的数量个数
     */
    public int getPreviewNum() {
        return mPreviewNum;
    }

    /**
     * 获取RenderMode
     */
    public RenderMode getRenderMode() {
        return mRenderMode;
    }

    /**
     * 切换RenderMode
     */
    public void setRenderMode(RenderMode renderMode) {
        if (!isReady()) return;
        // Remembers the mode for getRenderMode and switches the library at once; it does nothing
        // unless READY.
        mRenderMode = renderMode;
        mOneCamera.switchRenderMode(renderMode);
    }

    /**
     * 设置输出surface
     */
    public void setCameraSurface(Object outputSurface) {
        if (!isReady()) return;
        mOneCamera.setSurface(outputSurface);
    }

    /**
     * 设置输出surface
     */
    public void setCameraSurface(Object surface1, Object surface2) {
        if (!isReady()) return;
        mOneCamera.setSurface(surface1, surface2);
    }

    public void releaseSurface() {
        // Clears both the single-surface and the dual-surface bindings.
        if (!isUsbAttached()) return;
        if (mOneCamera != null) {
            mOneCamera.setSurface(null);
            mOneCamera.setSurface(null, null);
        }
    }

    /**
     * 获取最新的IDR帧
     */
    public OneLatestIDR getLatestIDRFrame() {
        // Null unless READY with an OPENED preview.
        if (!isReady()) return null;
        if (mPreviewStatus != PreviewStatus.OPENED) return null;
        return mOneCamera.getLatestIDRFrame();
    }

    /**
     * 获得相机mediaOffset
     */
    public String getMediaOffset() {
        // Order: the locally set value, then the synced options, then null. The offset getters
        // below follow the same order.
        Object mediaOffset = mUpdatedCache.get("MEDIA_OFFSET");
        if (mediaOffset != null) {
            return (String)mediaOffset;
        } else if (mOptionsCache != null) {
            return mOptionsCache.getMediaOffset();
        }
        return null;
    }

    /**
     * 设置mediaOffset
     */
    public void setMediaOffset(String mediaOffset, boolean applyNow) {
        // Optimistic update: getters see the new value at once. On failure the previous cached
        // value is restored, and a null there means getters fall back to the synced options; a
        // failure event is posted. applyNow pushes the offset to the renderer only after the
        // camera accepts it.
        if (!isUsbAttached()) return;
        String mediaOffsetOld = (String)mUpdatedCache.get("MEDIA_OFFSET");
        mUpdatedCache.put("MEDIA_OFFSET", mediaOffset);

        Options options = new Options();
        options.setMediaOffset(mediaOffset);
        long taskId = mOneCamera.setOptionsAsync(options);
        mEvoCameraBaseCallbackMap.put(taskId, new IEvoCameraSetOptionsCompleteCallback() {
            @Override
            public void onEvoCameraSetOptionsComplete(int errorCode) {
                if (errorCode == 0){
                    if (applyNow) {
                        mOneCamera.updatePanoOffset(mediaOffset);
                    }
                }else {
                    sLogger.e("setMediaOffset fail");
                    mUpdatedCache.put("MEDIA_OFFSET", mediaOffsetOld);
                    sendCameraOperationFailEvent(errorCode, "setMediaOffset fail");
                }
            }
        });
    }

    /**
     * 获得相机originOffset
     */
    public String getOriginOffset() {
        Object originOffset = mUpdatedCache.get("ORIGIN_OFFSET");
        if (originOffset != null) {
            return (String)originOffset;
        } else if (mOptionsCache != null) {
            return mOptionsCache.getOriginOffset();
        }
        return null;
    }

    /**
     * 设置originOffset
     */
    public void setOriginOffset(String originOffset) {
        // Same optimistic write and rollback as setMediaOffset, without applying anything locally.
        if (!isUsbAttached()) return;
        String originOffsetOld = (String)mUpdatedCache.get("ORIGIN_OFFSET");
        mUpdatedCache.put("ORIGIN_OFFSET", originOffset);

        Options options = new Options();
        options.setOriginOffset(originOffset);
        long taskId = mOneCamera.setOptionsAsync(options);
        mEvoCameraBaseCallbackMap.put(taskId, new IEvoCameraSetOptionsCompleteCallback() {
            @Override
            public void onEvoCameraSetOptionsComplete(int errorCode) {
                if (errorCode != 0){
                    sLogger.e("setOriginOffset fail");
                    mUpdatedCache.put("ORIGIN_OFFSET", originOffsetOld);
                    sendCameraOperationFailEvent(errorCode, "setOriginOffset fail");
                }
            }
        });
    }

    /**
     * 获得标定offset
     */
    public String getCalibrationOffset() {
        Object calibrationOffset = mUpdatedCache.get("CALIBRATION_OFFSET");
        if (calibrationOffset != null) {
            return (String)calibrationOffset;
        } else if (mOptionsCache != null) {
            return mOptionsCache.getCalibrationOffset();
        }
        return null;
    }

    /**
     * 设置标定offset
     */
    public void setCalibrationOffset(String calibrationOffset) {
        // Same optimistic write and rollback pattern, for the calibration offset.
        if (!isUsbAttached()) return;
        String calibrationOffsetOld = (String)mUpdatedCache.get("CALIBRATION_OFFSET");
        mUpdatedCache.put("CALIBRATION_OFFSET", calibrationOffset);

        Options options = new Options();
        options.setCalibrationOffset(calibrationOffset);
        long taskId = mOneCamera.setOptionsAsync(options);
        mEvoCameraBaseCallbackMap.put(taskId, new IEvoCameraSetOptionsCompleteCallback() {
            @Override
            public void onEvoCameraSetOptionsComplete(int errorCode) {
                if (errorCode != 0){
                    sLogger.e("setCalibrationOffset fail");
                    mUpdatedCache.put("CALIBRATION_OFFSET", calibrationOffsetOld);
                    sendCameraOperationFailEvent(errorCode, "setCalibrationOffset fail");
                }
            }
        });
    }

    /**
     * 获得3DmediaOffset
     */
    public String getMediaOffset3D() {
        Object mediaOffset3D = mUpdatedCache.get("MEDIA_OFFSET_3D");
        if (mediaOffset3D != null) {
            return (String)mediaOffset3D;
        } else if (mOptionsCache != null) {
            return mOptionsCache.getMediaOffset3D();
        }
        return null;
    }

    /**
     * 设置mediaOffset3D
     */
    public void setMediaOffset3D(String mediaOffset3D) {
        setMediaOffset3D(mediaOffset3D, null);
    }

    /**
     * 设置mediaOffset3D
     */
    public void setMediaOffset3D(String mediaOffset3D, IEvoCameraSetOptionsCompleteCallback setOptionsCompleteCallback) {
        // The optional callback receives every result, success or failure, before the rollback
        // runs.
        if (!isUsbAttached()) return;
        String mediaOffset3DOld = (String)mUpdatedCache.get("MEDIA_OFFSET_3D");
        mUpdatedCache.put("MEDIA_OFFSET_3D", mediaOffset3D);

        Options options = new Options();
        options.setMediaOffset3D(mediaOffset3D);
        long taskId = mOneCamera.setOptionsAsync(options);
        mEvoCameraBaseCallbackMap.put(taskId, new IEvoCameraSetOptionsCompleteCallback() {
            @Override
            public void onEvoCameraSetOptionsComplete(int errorCode) {
                if (setOptionsCompleteCallback != null) {
                    setOptionsCompleteCallback.onEvoCameraSetOptionsComplete(errorCode);
                }
                if (errorCode != 0){
                    sLogger.e("setMediaOffset3D fail");
                    mUpdatedCache.put("MEDIA_OFFSET_3D", mediaOffset3DOld);
                    sendCameraOperationFailEvent(errorCode, "setMediaOffset3D fail");
                }
            }
        });
    }

    /**
     * 获得3D originOffset
     */
    public String getOriginOffset3D() {
        Object originOffset3D = mUpdatedCache.get("ORIGIN_OFFSET_3D");
        if (originOffset3D != null) {
            return (String)originOffset3D;
        } else if (mOptionsCache != null) {
            return mOptionsCache.getOriginOffset3D();
        }
        return null;
    }

    /**
     * 设置 3D originOffset
     */
    public void setOriginOffset3D(String originOffset3D) {
        // Same optimistic write and rollback pattern, for the 3D origin offset.
        if (!isUsbAttached()) return;
        String originOffset3DOld = (String)mUpdatedCache.get("ORIGIN_OFFSET_3D");
        mUpdatedCache.put("ORIGIN_OFFSET_3D", originOffset3D);

        Options options = new Options();
        options.setOriginOffset3D(originOffset3D);
        long taskId = mOneCamera.setOptionsAsync(options);
        mEvoCameraBaseCallbackMap.put(taskId, new IEvoCameraSetOptionsCompleteCallback() {
            @Override
            public void onEvoCameraSetOptionsComplete(int errorCode) {
                if (errorCode != 0){
                    sLogger.e("setOriginOffset3D fail");
                    mUpdatedCache.put("ORIGIN_OFFSET_3D", originOffset3DOld);
                    sendCameraOperationFailEvent(errorCode, "setOriginOffset3D fail");
                }
            }
        });
    }

    /**
     * 获得3D 标定offset
     */
    public String getCalibrationOffset3D() {
        Object calibrationOffset3D = mUpdatedCache.get("CALIBRATION_OFFSET_3D");
        if (calibrationOffset3D != null) {
            return (String)calibrationOffset3D;
        } else if (mOptionsCache != null) {
            return mOptionsCache.getCalibrateOffset3D();
        }
        return null;
    }

    /**
     * 设置 3D 标定offset
     */
    public void setCalibrationOffset3D(String calibrationOffset3D) {
        // Same optimistic write and rollback pattern, for the 3D calibration offset.
        if (!isUsbAttached()) return;
        String calibrationOffset3DOld = (String)mUpdatedCache.get("CALIBRATION_OFFSET_3D");
        mUpdatedCache.put("CALIBRATION_OFFSET_3D", calibrationOffset3D);

        Options options = new Options();
        options.setCalibrateOffset3D(calibrationOffset3D);
        long taskId = mOneCamera.setOptionsAsync(options);
        mEvoCameraBaseCallbackMap.put(taskId, new IEvoCameraSetOptionsCompleteCallback() {
            @Override
            public void onEvoCameraSetOptionsComplete(int errorCode) {
                if (errorCode != 0){
                    sLogger.e("setCalibrationOffset3D fail");
                    mUpdatedCache.put("CALIBRATION_OFFSET_3D", calibrationOffset3DOld);
                    sendCameraOperationFailEvent(errorCode, "setCalibrationOffset3D fail");
                }
            }
        });
    }

    /**
     * 获得相机当前相机形态：VR360、VR180
     */
    public EvoStatusMode getEVOMode(){
        // EVO status 1 maps to VR180 and any other value to VR360. It returns null unless attached
        // and synced, which syncCameraOptions relies on when comparing modes.
        if (!isUsbAttached()) return null;
        if (mOptionsCache != null) {
            int evoStatus = mOptionsCache.getEVOStatusMode();
            return evoStatus == 1 ? EvoStatusMode.VR180 : EvoStatusMode.VR360;
        }
        return null;
    }

    /**
     * 获取设置同步模式
     */
    public int getSyncCaptureMode() {
        // -1 unless READY.
        if (!isReady()) return -1;
        return mSyncModeCache;
    }

    /**
     * 设置同步模式
     */
    public void setSyncCaptureMode(int mode) {
        if (!isReady()) return;
        // The cache is updated at once and never rolled back; the set-mode reply is only logged.
        mOneCamera.setSyncCaptureMode(mode);
        mSyncModeCache = mode;
    }

    /**
     * 获取固件版本
     */
    public String getFWVersion() {
        Object fwVersion = mUpdatedCache.get("FW_VERSION");
        if (fwVersion != null) {
            return (String)fwVersion;
        } else if (mOptionsCache != null) {
            return mOptionsCache.getFWVersion();
        }
        return null;
    }

    /**
     * 获取设备SN
     */
    public String getSerial() {
        Object sn = mUpdatedCache.get("SERIAL");
        if (sn != null) {
            return (String)sn;
        } else if (mOptionsCache != null) {
            return mOptionsCache.getSN();
        }
        return null;
    }

    /**
     * 获取设备Host
     */
    public String getCameraHost() {
        // Builds the HTTP host prefix for the current transport; NONE gives null.
        String host = null;
        switch (mConnectMethod){
            case ADAPTER:
                host = "http://127.0.0.1:";
                break;
            case WIFI_AP:
                host = "http://" + EvoCameraDetector.getWifiAPIp() + ":";
                break;
            case WIFI_P2P:
                String ip = EvoCameraDetector.getWifiP2pIp();
                host = "http://" + ip + ":";
                break;
            default:
                break;
        }
        return host;
    }

    /**
     * 获取相机连接的端口
     */
    public int getPort() {
        // With the adapter: the cached PORT if present, else the tunnel port when READY, else
        // 8080. Every other method, including NONE, gives 80.
        int port = -1;
        switch (mConnectMethod){
            case ADAPTER:
                Object Port = mUpdatedCache.get("PORT");
                if (Port != null) {
                    port = (int)Port;
                } else if (isReady()) {
                    port = mOneCamera.getTunelPort();
                } else {
                    port = 8080;
                }
                break;
            default:
                port = 80;
                break;
        }
        return port;
    }

    /**
     * 设置当前相机系统时间
     */
    private void setLocalTime(final long time, final TimeZone timeZone) {
        // Sends epoch seconds and the zone's raw offset in seconds, which excludes daylight
        // saving. Example: a zone at UTC+8 has a raw offset of 28800000 ms, sent as 28800.
        if (!isOpened()) return;
        final Long timeOld = (Long) mUpdatedCache.get("LOCAL_TIME");
        Options options = new Options();
        options.setLocalTime(time);
        options.setTimezoneSecodeFromGMT(timeZone.getRawOffset() / 1000);
        long taskId = mOneCamera.setOptionsAsync(options);
        mEvoCameraBaseCallbackMap.put(taskId, new IEvoCameraSetOptionsCompleteCallback() {
            @Override
            public void onEvoCameraSetOptionsComplete(int errorCode) {
                sLogger.i("setLocalTime errorCode " + errorCode);
                if (errorCode != 0){
                    sLogger.e("setLocalTime fail");
                    mUpdatedCache.put("LOCAL_TIME", timeOld);
                    sendCameraOperationFailEvent(errorCode, "setLocalTime fail");
                }
            }
        });
    }

    /**
     * 获取相机活动时长（Active_time）
     */
    public long getActiveTime() {
        // onCheckSuccess reports whether this is above 0 when the connection succeeds.
        Object activeTime = mUpdatedCache.get("ACTIVE_TIME");
        if (activeTime != null) {
            return (long)activeTime;
        } else if (mOptionsCache != null) {
            return (long)mOptionsCache.getActiveTime();
        }
        return -1;
    }

    /**
     * 设置相机活动时长（Active_time）
     */
    public void setActiveTime(long time) {
        // The old value comes through getActiveTime, so a rollback stores the resolved value
        // (synced or -1) rather than null.
        if (!isOpened()) return;
        final Long timeOld = getActiveTime();
        mUpdatedCache.put("ACTIVE_TIME", time);
        Options options = new Options();
        options.setActiveTime(time);
        long taskId = mOneCamera.setOptionsAsync(options);
        mEvoCameraBaseCallbackMap.put(taskId, new IEvoCameraSetOptionsCompleteCallback() {
            @Override
            public void onEvoCameraSetOptionsComplete(int errorCode) {
                if (errorCode != 0){
                    sLogger.e("setActiveTime fail");
                    mUpdatedCache.put("ACTIVE_TIME", timeOld);
                    sendCameraOperationFailEvent(errorCode, "setActiveTime fail");
                }
            }
        });
    }

    /**
     * 设置相机AdoptionSystem
     */
    private void setAdoptionSystem(int systemType) {
        // Result is only logged; there is no rollback or failure event.
        if (!isOpened()) return;
        Options options = new Options();
        options.setAdoptionSystem(systemType);
        long taskId = mOneCamera.setOptionsAsync(options);
        mEvoCameraBaseCallbackMap.put(taskId, new IEvoCameraSetOptionsCompleteCallback() {
            @Override
            public void onEvoCameraSetOptionsComplete(int errorCode) {
                sLogger.d("setAdoptionSystem, errorCode: " + errorCode);
            }
        });
    }

    /**
     * 获取当前陀螺仪矩阵，失败时返回null
     */
    @Deprecated
    public float[] getCurrentGyroMatrix() {
        // Any exception gives null, including the one thrown when mOneCamera is null.
        try {
            return mOneCamera.getCurrentGyroMatrix();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取三击模式
     */
    public int getTripleClickMode() {
        Object tripleClickMode = mUpdatedCache.get("TRIPLE_CLICK_MODE");
        if (tripleClickMode != null) {
            return (Integer)tripleClickMode;
        } else if (mOptionsCache != null) {
            return mOptionsCache.getButtonPressOption().triple_click;
        }
        return -1;
    }

    /**
     * 设置三击模式
     */
    public void setTripleClickMode(final int triple_click) {
        // Sends ButtonPressOptions with only triple_click set, and rolls the cache back on
        // failure.
        if (!isReady()) return;
        final Integer tripleClickModeOld = (Integer)mUpdatedCache.get("TRIPLE_CLICK_MODE");
        mUpdatedCache.put("TRIPLE_CLICK_MODE", triple_click);

        Options options = new Options();
        ButtonPressOptions buttonPressOptions = new ButtonPressOptions();
        buttonPressOptions.triple_click = triple_click;
        options.setButtonPressOption(buttonPressOptions);
        long taskId = mOneCamera.setOptionsAsync(options);
        mEvoCameraBaseCallbackMap.put(taskId, new IEvoCameraSetOptionsCompleteCallback() {
            @Override
            public void onEvoCameraSetOptionsComplete(int errorCode) {
                if (errorCode != 0){
                    sLogger.e("setTripleClickMode fail");
                    mUpdatedCache.put("TRIPLE_CLICK_MODE", tripleClickModeOld);
                    sendCameraOperationFailEvent(errorCode, "setTripleClickMode fail");
                }
            }
        });
    }

    /**
     * 获取设备是否静音
     */
    public boolean isMute() {
        // Order: the local value, then the synced options, then false.
        Object isMute = mUpdatedCache.get("IS_MUTE");
        if (isMute != null) {
            return (boolean)isMute;
        } else if (mOptionsCache != null) {
            return mOptionsCache.getMute();
        }
        return false;
    }

    /**
     * 设置设备静音
     */
    public void setMute(final boolean enable) {
        // Optimistic write with rollback and a failure event, like the offset setters, but only
        // while READY.
        if (!isReady()) return;
        final Boolean isMuteOld = (Boolean)mUpdatedCache.get("IS_MUTE");
        mUpdatedCache.put("IS_MUTE", enable);

        Options options = new Options();
        options.setMute(enable);
        long taskId = mOneCamera.setOptionsAsync(options);
        mEvoCameraBaseCallbackMap.put(taskId, new IEvoCameraSetOptionsCompleteCallback() {
            @Override
            public void onEvoCameraSetOptionsComplete(int errorCode) {
                if (errorCode != 0){
                    sLogger.e("setMute fail");
                    mUpdatedCache.put("IS_MUTE", isMuteOld);
                    sendCameraOperationFailEvent(errorCode, "setMute fail");
                }
            }
        });
    }

    /**
     * 获取视频Quality设置
     */
    public int getQuality() {
        // Order: the local value, then the synced options, then -1.
        Object quality = mUpdatedCache.get("QUALITY_SETTING");
        if (quality != null) {
            return (int)quality;
        } else if (mOptionsCache != null) {
            return mOptionsCache.getQualitySetting();
        }
        return -1;
    }

    /**
     * 设置视频Quality
     */
    public void setQuality(final int quality) {
        // Optimistic write with rollback, like setMute.
        if (!isReady()) return;
        final Integer qualityOld = (Integer) mUpdatedCache.get("QUALITY_SETTING");
        mUpdatedCache.put("QUALITY_SETTING", quality);

        Options options = new Options();
        options.setQualitySetting(quality);
        long taskId = mOneCamera.setOptionsAsync(options);
        mEvoCameraBaseCallbackMap.put(taskId, new IEvoCameraSetOptionsCompleteCallback() {
            @Override
            public void onEvoCameraSetOptionsComplete(int errorCode) {
                if (errorCode != 0){
                    sLogger.e("setQuality fail");
                    mUpdatedCache.put("QUALITY_SETTING", qualityOld);
                    sendCameraOperationFailEvent(errorCode, "setQuality fail");
                }
            }
        });
    }

    /**
     * 获取过热保护设置
     */
    public boolean getOverHeatProtection() {
        // Order: the local value, then the synced options, then false.
        Object overHeartProtection = mUpdatedCache.get("OVER_HEAT_PROTECTION");
        if (overHeartProtection != null) {
            return (boolean)overHeartProtection;
        } else if (mOptionsCache != null) {
            return mOptionsCache.getOverHeartProtection();
        }
        return false;
    }

    /**
     * 设置过热保护开关
     */
    public void setOverHeatProtection(final boolean enable) {
        // Optimistic write with rollback, like setMute.
        if (!isReady()) return;
        final Boolean enableOld = (Boolean) mUpdatedCache.get("OVER_HEAT_PROTECTION");
        mUpdatedCache.put("OVER_HEAT_PROTECTION", enable);

        Options options = new Options();
        options.setOverHeartProtection(enable);
        long taskId = mOneCamera.setOptionsAsync(options);
        // The rollback and failure event live in the set-options callback method of this
        // entry.
        mEvoCameraBaseCallbackMap.put(taskId, new IEvoCameraSetOptionsCompleteCallback() {
            @Override
            public void onEvoCameraSetOptionsComplete(int errorCode) {
                if (errorCode != 0){
                    sLogger.e("setOverHeatProtection fail");
                    mUpdatedCache.put("OVER_HEAT_PROTECTION", enableOld);
                    sendCameraOperationFailEvent(errorCode, "setOverHeatProtection fail");
                }
            }
        });
    }

    private void setAuthorizationID(String id){
        // Result is only logged. onCheckSuccess calls this with the device id once READY is set.
        if (!isUsbAttached()) return;
        Options options = new Options();
        options.setAuthorizationID(id);
        long taskId = mOneCamera.setOptionsAsync(options);
        mEvoCameraBaseCallbackMap.put(taskId, new IEvoCameraSetOptionsCompleteCallback() {
            @Override
            public void onEvoCameraSetOptionsComplete(int errorCode) {
                sLogger.d("setAuthorizationID, errorCode: " + errorCode);
            }
        });
    }

    /**
     * The preference keeps the last requested country even when the camera returns an error.
     */
    public void setWifiChannelCounty(final String wifiChannelCounty) {
        if (!isUsbAttached()) {
            return;
        }
        Options options = new Options();
        options.setWifiChannelCounty(wifiChannelCounty);
        mEvoCameraBaseCallbackMap.put(mOneCamera.setOptionsAsync(options), new IEvoCameraSetOptionsCompleteCallback() {
            @Override
            public void onEvoCameraSetOptionsComplete(int errorCode) {
                sLogger.d("setWifiChannelCounty, errorCode: " + errorCode);
                SharedPreferenceUtils.setString("camera_last_set_country_code", wifiChannelCounty);
            }
        });
    }

    /**
     * Order: the value stored after a successful set, then the synced options, then null.
     */
    public WifiInfo getWifiInfo() {
        Object value = mUpdatedCache.get("WIFI_INFO");
        if (value != null) {
            return (WifiInfo) value;
        }
        if (mOptionsCache != null) {
            return mOptionsCache.getWifiInfo();
        }
        return null;
    }

    public void setWifiInfo(final WifiInfo wifiInfo) {
        // Unlike the other setters, the cache is written only after the camera accepts the change,
        // so no rollback is needed.
        if (!isReady()) {
            return;
        }
        Options options = new Options();
        options.setWifiInfo(wifiInfo);
        mEvoCameraBaseCallbackMap.put(mOneCamera.setOptionsAsync(options), new IEvoCameraSetOptionsCompleteCallback() {
            @Override
            public void onEvoCameraSetOptionsComplete(int errorCode) {
                if (errorCode == 0) {
                    mUpdatedCache.put("WIFI_INFO", wifiInfo);
                }
            }
        });
    }

    /**
     * Needs READY. It starts buffering and discards pending global and per-mode options; setters
     * still update mUpdatedCache immediately.
     */
    public void beginOptionsTransaction() {
        if (!isReady()) {
            return;
        }
        mIsTransaction = true;
        mTransactionOptions = null;
        mTransactionPhotoOptionsMap.clear();
    }

    /**
     * Sends the pending global options in one request and each mode's photo options in one request
     * per mode, then ends the transaction. Any failure reloads everything with syncCameraOptions,
     * which also clears mUpdatedCache, instead of rolling back single keys.
     */
    public void commitOptionsTransaction() {
        if (!isReady() || !mIsTransaction) {
            return;
        }
        if (mTransactionOptions != null) {
            mEvoCameraBaseCallbackMap.put(mOneCamera.setOptionsAsync(mTransactionOptions), new IEvoCameraSetOptionsCompleteCallback() {
                @Override
                public void onEvoCameraSetOptionsComplete(int errorCode) {
                    sLogger.d("set transaction options result, errorCode: " + errorCode);
                    if (errorCode != 0) {
                        syncCameraOptions();
                    }
                }
            });
        }
        for (final Integer funcMode : mTransactionPhotoOptionsMap.keySet()) {
            final PhotoOptions transactionPhotoOptions = mTransactionPhotoOptionsMap.get(funcMode);
            // funcMode 1: the extra live stream options are sent first, the transaction options only after they succeed
            if (funcMode == 1 && mTransactionPhotoOptionsExtraLiveStream != null) {
                if (mTransactionPhotoOptionsExtraLiveStream != null) {
                    mEvoCameraBaseCallbackMap.put(mOneCamera.setPhotoOptionsAsync(funcMode, mTransactionPhotoOptionsExtraLiveStream), new IEvoCameraSetPhotoOptionsCompleteCallback() {
                        @Override
                        public void onEvoCameraSetPhotoOptionsComplete(int errorCode) {
                            sLogger.d("set transaction photo options extra live stream result, errorCode: " + errorCode);
                            if (errorCode != 0) {
                                syncCameraOptions();
                            } else {
                                mEvoCameraBaseCallbackMap.put(mOneCamera.setPhotoOptionsAsync(funcMode, transactionPhotoOptions), new IEvoCameraSetPhotoOptionsCompleteCallback() {
                                    @Override
                                    public void onEvoCameraSetPhotoOptionsComplete(int errorCode) {
                                        sLogger.d("set transaction photo options result, errorCode: " + errorCode + ", funcMode: " + String.valueOf(funcMode));
                                        if (errorCode != 0) {
                                            syncCameraOptions();
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            } else {
                // Modes without extra options are sent in parallel, each with its own failure
                // reload.
                mEvoCameraBaseCallbackMap.put(mOneCamera.setPhotoOptionsAsync(funcMode, transactionPhotoOptions), new IEvoCameraSetPhotoOptionsCompleteCallback() {
                    @Override
                    public void onEvoCameraSetPhotoOptionsComplete(int errorCode) {
                        sLogger.d("set transaction photo options result, errorCode: " + errorCode + ", funcMode: " + String.valueOf(funcMode));
                        if (errorCode != 0) {
                            syncCameraOptions();
                        }
                    }
                });
            }
        }
        mIsTransaction = false;
        mTransactionOptions = null;
        mTransactionPhotoOptionsMap.clear();
    }

    private Options getTransactionOptions() {
        // Created lazily, so a transaction whose setters only touched photo options sends no
        // global options request.
        if (mTransactionOptions == null) {
            mTransactionOptions = new Options();
        }
        return mTransactionOptions;
    }

    /**
     * One pending PhotoOptions per function mode, created on first use, so several setters for the
     * same mode go out together.
     */
    private PhotoOptions getTransactionPhotoOptions(int funcMode) {
        PhotoOptions photoOptions = mTransactionPhotoOptionsMap.get(funcMode);
        if (photoOptions == null) {
            photoOptions = new PhotoOptions();
            mTransactionPhotoOptionsMap.put(funcMode, photoOptions);
        }
        return photoOptions;
    }

    private PhotoOptions getTransactionPhotoOptionsExtraLiveStream() {
        if (mTransactionPhotoOptionsExtraLiveStream == null) {
            mTransactionPhotoOptionsExtraLiveStream = new PhotoOptions();
        }
        return mTransactionPhotoOptionsExtraLiveStream;
    }

    //region Global settings

    public int getSubPhotoMode() {
        // Order: the local value, then the synced options, then 0.
        Object value = mUpdatedCache.get("SUB_PHOTO_MODE");
        if (value != null) {
            return (Integer) value;
        }
        if (mOptionsCache != null) {
            return mOptionsCache.getSubPhotoMode();
        }
        return 0;
    }

    /**
     * The old value is resolved through the getter, so a rollback writes the synced value or 0.
     * Inside a transaction only the pending Options changes and the new cache value stays until
     * commit.
     */
    public void setSubPhotoMode(final int subPhotoMode) {
        if (!isReady()) {
            return;
        }
        final Integer subPhotoModeOld = getSubPhotoMode();
        mUpdatedCache.put("SUB_PHOTO_MODE", subPhotoMode);
        if (mIsTransaction) {
            getTransactionOptions().setSubPhotoMode(subPhotoMode);
        } else {
            Options options = new Options();
            options.setSubPhotoMode(subPhotoMode);
            mEvoCameraBaseCallbackMap.put(mOneCamera.setOptionsAsync(options), new IEvoCameraSetOptionsCompleteCallback() {
                @Override
                public void onEvoCameraSetOptionsComplete(int errorCode) {
                    if (errorCode != 0) {
                        sLogger.e("setSubPhotoMode fail");
                        mUpdatedCache.put("SUB_PHOTO_MODE", subPhotoModeOld);
                        sendCameraOperationFailEvent(errorCode, "setSubPhotoMode fail");
                    }
                }
            });
        }
    }

    /**
     * Order: the local value, then the synced options, then 0.
     */
    public int getSubVideoMode() {
        Object value = mUpdatedCache.get("SUB_VIDEO_MODE");
        if (value != null) {
            return (Integer) value;
        }
        if (mOptionsCache != null) {
            return mOptionsCache.getSubVideoMode();
        }
        return 0;
    }

    /**
     * Same optimistic write, transaction buffering and rollback as setSubPhotoMode.
     */
    public void setSubVideoMode(final int subVideoMode) {
        if (!isReady()) {
            return;
        }
        final Integer subVideoModeOld = getSubVideoMode();
        mUpdatedCache.put("SUB_VIDEO_MODE", subVideoMode);
        if (mIsTransaction) {
            getTransactionOptions().setSubVideoMode(subVideoMode);
        } else {
            Options options = new Options();
            options.setSubVideoMode(subVideoMode);
            mEvoCameraBaseCallbackMap.put(mOneCamera.setOptionsAsync(options), new IEvoCameraSetOptionsCompleteCallback() {
                @Override
                public void onEvoCameraSetOptionsComplete(int errorCode) {
                    if (errorCode != 0) {
                        sLogger.e("setSubVideoMode fail");
                        mUpdatedCache.put("SUB_VIDEO_MODE", subVideoModeOld);
                        sendCameraOperationFailEvent(errorCode, "setSubVideoMode fail");
                    }
                }
            });
        }
    }

    /**
     * Matches the synced width and fps against CaptureResolution constants; the first match in
     * declaration order wins, and null means no constant matches.
     */
    public CaptureResolution getVideoResolution() {
        Object value = mUpdatedCache.get("CAPTURE_RESOLUTION");
        if (value != null) {
            return (CaptureResolution) value;
        }
        if (mOptionsCache != null) {
            int width = mOptionsCache.getVideoWidth();
            int fps = mOptionsCache.getVideoFPS();
            for (CaptureResolution captureResolution : CaptureResolution.values()) {
                if (captureResolution.mWidth == width && captureResolution.mFps == fps) {
                    return captureResolution;
                }
            }
        }
        return null;
    }

    /**
     * Sends fps, width and height taken from the enum constant; rollback and transaction handling
     * follow setSubPhotoMode.
     */
    public void setVideoResolution(final CaptureResolution videoResolution) {
        if (!isReady()) {
            return;
        }
        final CaptureResolution captureResolutionOld = getVideoResolution();
        mUpdatedCache.put("CAPTURE_RESOLUTION", videoResolution);
        if (mIsTransaction) {
            getTransactionOptions().setVideoResolution(videoResolution.mFps, videoResolution.mWidth, videoResolution.mHeight);
        } else {
            Options options = new Options();
            options.setVideoResolution(videoResolution.mFps, videoResolution.mWidth, videoResolution.mHeight);
            mEvoCameraBaseCallbackMap.put(mOneCamera.setOptionsAsync(options), new IEvoCameraSetOptionsCompleteCallback() {
                @Override
                public void onEvoCameraSetOptionsComplete(int errorCode) {
                    if (errorCode != 0) {
                        sLogger.e("setVideoResolution fail");
                        mUpdatedCache.put("CAPTURE_RESOLUTION", captureResolutionOld);
                        sendCameraOperationFailEvent(errorCode, "setVideoResolution fail");
                    }
                }
            });
        }
    }

    /**
     * Read from the synced options only, never from mUpdatedCache; null when no constant has that
     * id.
     */
    public CameraStreamResolution getSecondStreamResolution() {
        if (mOptionsCache != null) {
            int secondStreamRes = mOptionsCache.getSecodStreamRes();
            for (CameraStreamResolution cameraStreamResolution : CameraStreamResolution.values()) {
                if (cameraStreamResolution.mVideoResolutionId == secondStreamRes) {
                    return cameraStreamResolution;
                }
            }
        }
        return null;
    }

    /**
     * A set value wins. Otherwise a new TimeLapseParams is built from the synced duration in
     * seconds and interval in ms; null before sync.
     */
    public TimeLapseParams getTimelapseParams(boolean isVideo) {
        if (isVideo) {
            Object value = mUpdatedCache.get("TIMELAPSE_PARAMS_VIDEO");
            if (value != null) {
                return (TimeLapseParams) value;
            }
            if (mTimelapseOptionsInfoVideo != null) {
                return new TimeLapseParams(mTimelapseOptionsInfoVideo.durationS, mTimelapseOptionsInfoVideo.lapseTimeMs);
            }
            return null;
        } else {
            Object value = mUpdatedCache.get("TIMELAPSE_PARAMS_PHOTO");
            if (value != null) {
                return (TimeLapseParams) value;
            }
            if (mTimelapseOptionsInfoPhoto != null) {
                return new TimeLapseParams(mTimelapseOptionsInfoPhoto.durationS, mTimelapseOptionsInfoPhoto.lapseTimeMs);
            }
            return null;
        }
    }

    /**
     * No transaction support: the request goes out at once. The one-element array carries the old
     * value into the callback for rollback.
     */
    public void setTimelapseParams(final TimeLapseParams timelapseParams, final boolean isVideo) {
        if (!isReady()) {
            return;
        }
        final TimeLapseParams[] timeLapseParamsOld = new TimeLapseParams[]{getTimelapseParams(isVideo)};
        if (isVideo) {
            mUpdatedCache.put("TIMELAPSE_PARAMS_VIDEO", timelapseParams);
        } else {
            mUpdatedCache.put("TIMELAPSE_PARAMS_PHOTO", timelapseParams);
        }

        TimelapseOptionsInfo timelapseOptionsInfo = new TimelapseOptionsInfo();
        timelapseOptionsInfo.durationS = timelapseParams.mDurationInS;
        timelapseOptionsInfo.lapseTimeMs = timelapseParams.mIntervalInMs;
        SetTimelapseOptions setTimelapseOptions = new SetTimelapseOptions();
        // timelapse mode: 1 for video, 2 for photo
        setTimelapseOptions.mode = isVideo ? 1 : 2;
        setTimelapseOptions.timelapse_options = timelapseOptionsInfo;

        mEvoCameraBaseCallbackMap.put(mOneCamera.setTimelapseOptionsAsync(setTimelapseOptions), new IEvoCameraSetTimeLapseOptionsCompleteCallback() {
            @Override
            public void onEvoCameraSetTimeLapseOptionsComplete(int errorCode) {
                if (errorCode != 0) {
                    sLogger.e("setTimelapseParams fail, isVideo: (" + isVideo + ")");
                    if (isVideo) {
                        mUpdatedCache.put("TIMELAPSE_PARAMS_VIDEO", timeLapseParamsOld[0]);
                    } else {
                        mUpdatedCache.put("TIMELAPSE_PARAMS_PHOTO", timeLapseParamsOld[0]);
                    }
                    sendCameraOperationFailEvent(errorCode, "setTimelapseParams fail, isVideo: (" + isVideo + ")");
                }
            }
        });
    }

    //endregion

    //region funcMode setting

    public int getExposureMode(int funcMode, boolean isVideo) {
        // Keys combine mode and video flag. Example: mode 1 with isVideo true uses
        // "1_isVideo-true_EXPOSURE_MODE". The fallback reads the video or still program from the
        // synced photo options, and the default is 0.
        Integer value = (Integer) mUpdatedCache.get(funcMode + "_isVideo-" + isVideo + "_EXPOSURE_MODE");
        if (value != null) {
            return value;
        }
        PhotoOptions photoOptions = mPhotoOptionsCacheMap.get(funcMode);
        if (photoOptions != null) {
            if (isVideo) {
                return photoOptions.getVideoExposureOptionProgram();
            } else {
                return photoOptions.getStillExposureOptionProgram();
            }
        }
        return 0;
    }

    public int getISO(int funcMode, boolean isVideo) {
        // Same lookup as getExposureMode; the default is 800.
        Integer value = (Integer) mUpdatedCache.get(funcMode + "_isVideo-" + isVideo + "_ISO");
        if (value != null) {
            return value;
        }
        PhotoOptions photoOptions = mPhotoOptionsCacheMap.get(funcMode);
        if (photoOptions != null) {
            if (isVideo) {
                return photoOptions.getVideoExposureOptionISO();
            } else {
                return photoOptions.getStillExposureOptionISO();
            }
        }
        return 800;
    }

    public double getShutter(int funcMode, boolean isVideo) {
        // Same lookup; the default 0.016666… equals 1/60.
        Double value = (Double) mUpdatedCache.get(funcMode + "_isVideo-" + isVideo + "_SHUTTER");
        if (value != null) {
            return value;
        }
        PhotoOptions photoOptions = mPhotoOptionsCacheMap.get(funcMode);
        if (photoOptions != null) {
            if (isVideo) {
                return photoOptions.getVideoExposureOptionShutter();
            } else {
                return photoOptions.getStillExposureOptionShutter();
            }
        }
        return 0.016666666666666666;
    }

    /**
     * The three values are cached, sent and rolled back together under the same mode and video
     * flag. When isVideo is false both the video and the still exposure options receive the
     * values.
     */
    public void setExposureModeAndISOAndShutter(final int funcMode, final int exposureMode, final int iso, final double shutter, final boolean isVideo) {
        if (!isReady()) {
            return;
        }
        final Integer exposureModeOld = getExposureMode(funcMode, isVideo);
        final Integer isoOld = getISO(funcMode, isVideo);
        final Double shutterOld = getShutter(funcMode, isVideo);
        mUpdatedCache.put(funcMode + "_isVideo-" + isVideo + "_EXPOSURE_MODE", exposureMode);
        mUpdatedCache.put(funcMode + "_isVideo-" + isVideo + "_ISO", iso);
        mUpdatedCache.put(funcMode + "_isVideo-" + isVideo + "_SHUTTER", shutter);
        if (mIsTransaction) {
            PhotoOptions photoOptions = getTransactionPhotoOptions(funcMode);
            if (isVideo) {
                photoOptions.setVideoExposureOption(exposureMode, iso, shutter);
            } else {
                photoOptions.setVideoExposureOption(exposureMode, iso, shutter);
                photoOptions.setStillExposureOption(exposureMode, iso, shutter);
            }
        } else {
            PhotoOptions photoOptions = new PhotoOptions();
            if (isVideo) {
                photoOptions.setVideoExposureOption(exposureMode, iso, shutter);
            } else {
                photoOptions.setVideoExposureOption(exposureMode, iso, shutter);
                photoOptions.setStillExposureOption(exposureMode, iso, shutter);
            }
            mEvoCameraBaseCallbackMap.put(mOneCamera.setPhotoOptionsAsync(funcMode, photoOptions), new IEvoCameraSetPhotoOptionsCompleteCallback() {
                @Override
                public void onEvoCameraSetPhotoOptionsComplete(int errorCode) {
                    if (errorCode != 0) {
                        sLogger.e("setExposureModeAndISOAndShutter fail");
                        mUpdatedCache.put(funcMode + "_isVideo-" + isVideo + "_EXPOSURE_MODE", exposureModeOld);
                        mUpdatedCache.put(funcMode + "_isVideo-" + isVideo + "_ISO", isoOld);
                        mUpdatedCache.put(funcMode + "_isVideo-" + isVideo + "_SHUTTER", shutterOld);
                        sendCameraOperationFailEvent(errorCode, "setExposureModeAndISOAndShutter fail");
                    }
                }
            });
        }
    }

    /**
     * Order: the local value, then the synced photo options for the mode, then 0.
     */
    public int getVideoISOTopLimit(int funcMode) {
        Object value = mUpdatedCache.get(funcMode + "_VIDEO_ISO_TOP_LIMIT");
        if (value != null) {
            return (Integer) value;
        }
        PhotoOptions photoOptions = mPhotoOptionsCacheMap.get(funcMode);
        if (photoOptions != null) {
            return photoOptions.getVideoISOTopLimit();
        }
        return 0;
    }

    /**
     * Same optimistic write, transaction buffering and rollback pattern, per function mode.
     */
    public void setVideoIsoTopLimit(final int funcMode, final int videoIsoTopLimit) {
        if (!isReady()) {
            return;
        }
        final Integer isoTopLimitOld = getVideoISOTopLimit(funcMode);
        mUpdatedCache.put(funcMode + "_VIDEO_ISO_TOP_LIMIT", videoIsoTopLimit);
        if (mIsTransaction) {
            getTransactionPhotoOptions(funcMode).setVideoISOTopLimit(videoIsoTopLimit);
        } else {
            PhotoOptions photoOptions = new PhotoOptions();
            photoOptions.setVideoISOTopLimit(videoIsoTopLimit);
            mEvoCameraBaseCallbackMap.put(mOneCamera.setPhotoOptionsAsync(funcMode, photoOptions), new IEvoCameraSetPhotoOptionsCompleteCallback() {
                @Override
                public void onEvoCameraSetPhotoOptionsComplete(int errorCode) {
                    if (errorCode != 0) {
                        sLogger.e("setVideoIsoTopLimit fail");
                        mUpdatedCache.put(funcMode + "_VIDEO_ISO_TOP_LIMIT", isoTopLimitOld);
                        sendCameraOperationFailEvent(errorCode, "setVideoIsoTopLimit fail");
                    }
                }
            });
        }
    }

    /**
     * Order: the local value, then the synced exposure bias for the mode, then 0.
     */
    public int getExposureEV(int funcMode) {
        Object value = mUpdatedCache.get(funcMode + "_EXPOSURE_EV");
        if (value != null) {
            return (Integer) value;
        }
        PhotoOptions photoOptions = mPhotoOptionsCacheMap.get(funcMode);
        if (photoOptions != null) {
            return photoOptions.getExposureBias();
        }
        return 0;
    }

    /**
     * Stored as the exposure bias in the mode's photo options, with per-mode rollback.
     */
    public void setExposureEV(final int funcMode, final int exposureEV) {
        if (!isReady()) {
            return;
        }
        final Integer evOld = getExposureEV(funcMode);
        mUpdatedCache.put(funcMode + "_EXPOSURE_EV", exposureEV);
        if (mIsTransaction) {
            getTransactionPhotoOptions(funcMode).setExposureBias(exposureEV);
        } else {
            PhotoOptions photoOptions = new PhotoOptions();
            photoOptions.setExposureBias(exposureEV);
            mEvoCameraBaseCallbackMap.put(mOneCamera.setPhotoOptionsAsync(funcMode, photoOptions), new IEvoCameraSetPhotoOptionsCompleteCallback() {
                @Override
                public void onEvoCameraSetPhotoOptionsComplete(int errorCode) {
                    if (errorCode != 0) {
                        sLogger.e("setExposureEV fail");
                        mUpdatedCache.put(funcMode + "_EXPOSURE_EV", evOld);
                        sendCameraOperationFailEvent(errorCode, "setExposureEV fail");
                    }
                }
            });
        }
    }

    //endregion

    public void setSportModeEnable(final int funcMode, boolean enable) {
        // Same per-mode optimistic write and rollback; the old value comes from
        // getSportModeEnable.
        if (!isReady()) {
            return;
        }
        final Boolean evOld = getSportModeEnable(funcMode);
        mUpdatedCache.put(funcMode + "_SPORT_MODE_ENABLE", enable);

        if (mIsTransaction) {
            getTransactionPhotoOptions(funcMode).setPreviewSportModeModeEnable(enable);
        } else {
            PhotoOptions photoOptions = new PhotoOptions();
            photoOptions.setPreviewSportModeModeEnable(enable);
            long token = mOneCamera.setPhotoOptionsAsync(funcMode, photoOptions);
            mEvoCameraBaseCallbackMap.put(token, new IEvoCameraSetPhotoOptionsCompleteCallback() {
                @Override
                public void onEvoCameraSetPhotoOptionsComplete(int errorCode) {
                    if (errorCode != 0) {
                        sLogger.e("setSportModeEnable fail");
                        mUpdatedCache.put(funcMode + "_SPORT_MODE_ENABLE", evOld);
                        sendCameraOperationFailEvent(errorCode, "setSportModeEnable fail");
                    }
                }
            });
        }
    }

    /**
     * Order: the local value, then the synced photo options, then false.
     */
    public boolean getSportModeEnable(int funcMode) {
        Boolean enable = (Boolean) mUpdatedCache.get(funcMode + "_SPORT_MODE_ENABLE");
        if (enable != null) {
            return enable;
        }
        PhotoOptions photoOptions = mPhotoOptionsCacheMap.get(funcMode);
        if (photoOptions != null) {
            return photoOptions.getPreviewSportModeModeEnable();
        }
        return false;
    }

    /**
     * Same per-mode optimistic write and rollback pattern.
     */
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

    /**
     * Order: the local value, then the synced photo options, then 0.
     */
    public int getWhiteBalance(int funcMode) {
        Integer wb = (Integer) mUpdatedCache.get(funcMode + "_WHITE_BALANCE");
        if (wb != null) {
            return wb;
        }
        PhotoOptions photoOptions = mPhotoOptionsCacheMap.get(funcMode);
        if (photoOptions != null) {
            return photoOptions.getWhiteBalance();
        }
        return 0;
    }

    /**
     * Order: the local value, then the synced log-mode flag, then false.
     */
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

    /**
     * Inside a transaction mode 1 writes into the extra live-stream options, which commit sends
     * before the regular mode 1 options; other modes use their normal pending options.
     */
    public void setPluginRecordLog(final int funcMode, boolean useLog) {
        if (!isReady()) {
            return;
        }
        final Boolean recordLogOld = isPluginRecordLog(funcMode);
        mUpdatedCache.put(funcMode + "_PLUGIN_RECORD_LOG", useLog);

        if (mIsTransaction) {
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

    /**
     * Any raw capture type other than 0 counts as true, and the setter writes 1 or 0.
     */
    public boolean isPluginCaptureRaw(int funcMode) {
        Object obj = mUpdatedCache.get(funcMode + "_PLUGIN_CAPTURE_RAW");
        if (obj != null) {
            return (Boolean) obj;
        }
        PhotoOptions photoOptions = mPhotoOptionsCacheMap.get(funcMode);
        if (photoOptions != null) {
            return photoOptions.getRawCaptureType() != 0;
        }
        return false;
    }

    /**
     * Same per-mode optimistic write and rollback, encoding the flag as raw capture type 1 or 0.
     */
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

    /**
     * Global flag: the local value, then the synced options, then false.
     */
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

    /**
     * Global setting: uses the pending global Options inside a transaction, otherwise one request
     * with rollback.
     */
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

    /**
     * Global flag: the local value, then the synced log mode, then false.
     */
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

    /**
     * Same global pattern as setIndividualCaptureRaw.
     */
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

    /**
     * The local value, then the synced self timer, then -1.
     */
    public int getSelfTimerInterval() {
        Object obj = mUpdatedCache.get("SELF_TIMER_INTERVAL");
        if (obj != null) {
            return (Integer) obj;
        }
        if (mOptionsCache != null) {
            return mOptionsCache.getSelfTimer();
        }
        return -1;
    }

    /**
     * Same global pattern as setIndividualCaptureRaw.
     */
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

    /**
     * The event helpers below each post to the default EventBus; all except the operation-fail
     * event carry error code 0.
     */
    private void sendCameraButtonTriggerEvent() {
        CameraCaptureButtonTriggerEvent event = new CameraCaptureButtonTriggerEvent(EvoAppConstants.Constants.EVENT_ID_CAMERA_CAPTURE_BUTTON_TRIGGER);
        event.setErrorCode(0);
        EventBus.getDefault().post(event);
    }

    private void sendCameraCaptureModeChangeEvent(int curMode) {
        CameraCaptureModeChangeEvent event = new CameraCaptureModeChangeEvent(EvoAppConstants.Constants.EVENT_ID_CAMERA_CAPTURE_MODE_CHANGE);
        event.setErrorCode(0);
        event.mCurMode = curMode;
        EventBus.getDefault().post(event);
    }

    private void sendCameraEVOModeChangeEvent() {
        CameraEVOModeChangeEvent event = new CameraEVOModeChangeEvent(EvoAppConstants.Constants.EVENT_ID_CAMERA_EVO_MODE_CHANGE);
        EventBus.getDefault().post(event);
    }

    private void sendCameraCheckStatusChangeEvent(EvoCameraCheck evoCameraCheck) {
        CameraCheckStatusChangeEvent event = new CameraCheckStatusChangeEvent(EvoAppConstants.Constants.EVENT_ID_CAMERA_CHECK_STATUS_CHANGE);
        event.mEvoCameraCheck = evoCameraCheck;
        event.setErrorCode(0);
        EventBus.getDefault().post(event);
    }

    private void sendCameraOperationFailEvent(int errorCode, String errorText) {
        CameraOperationFailEvent event = new CameraOperationFailEvent(EvoAppConstants.Constants.EVENT_ID_CAMERA_OPERATION_FAIL);
        event.setErrorText(errorText);
        event.setErrorCode(errorCode);
        EventBus.getDefault().post(event);
    }

    private void sendCameraStopCaptureWithoutListenerEvent() {
        CameraStopCaptureWithoutListenerEvent event = new CameraStopCaptureWithoutListenerEvent(EvoAppConstants.Constants.EVENT_ID_CAMERA_STOP_CAPTURE_WITHOUT_LISTENER);
        event.setErrorCode(0);
        EventBus.getDefault().post(event);
    }

    private synchronized void changeCameraStatus(CameraStatus status) {
        changeCameraStatus(status, 0);
    }

    /**
     * Every call posts an event with the previous status and the error code, even when the status
     * does not change. Entering READY first saves the firmware version and serial to preferences
     * through the getters, so cached values take precedence.
     */
    private synchronized void changeCameraStatus(CameraStatus status, int errorCode) {
        sLogger.d("camera status is set to " + status + " from " + mCameraStatus);
        if (status == CameraStatus.READY) {
            SharedPreferenceUtils.setString("camera_last_connect_firmware_version", getFWVersion());
            SharedPreferenceUtils.setString("camera_last_connect_serial", getSerial());
        }
        CameraStatus old = mCameraStatus;
        mCameraStatus = status;
        CameraStatusChangeEvent cameraStatusChangeEvent = new CameraStatusChangeEvent(EvoAppConstants.Constants.EVENT_ID_CAMERA_STATUS_CHANGE);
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

    /**
     * Runs on the handler passed at init and turns library notifications into state updates,
     * callbacks and events.
     */
    private class EvoCameraUpdateInfoListener implements InfoUpdateListener {

        @Override
        public void onRecordFpsUpdate(int fps) {
            sLogger.d("onRecordFpsUpdate fps: " + fps);
        }

        @Override
        public void onLivePushStarted(String url) {
            sLogger.d("onLivePushStarted url: " + url);
            if (mEvoCameraLiveCallback != null) {
                mEvoCameraLiveCallback.onLivePushed();
            }
        }

        @Override
        public void onCameraInfoNotify(int updateType, int errorCode, Object cameraInfo) {
            // Ignored unless attached, so replies that arrive during OPENING, ERROR or after
            // closing are dropped. Request replies look up their callback by requestID and remove
            // it.
            sLogger.d("onCameraInfoNotify, type: " +updateType+ ", error: " +errorCode+ ", objClass: " + (cameraInfo == null ? "null" : cameraInfo.getClass().getName()));
            if (!isUsbAttached()) {
                return;
            }
            switch (updateType) {
                case 2:
                    sLogger.d("Response: BATTERY_UPDATE");
                    // Re-reads all options and caches only the battery level, then raises the
                    // battery flag for the listener.
                    mEvoCameraBaseCallbackMap.put(mOneCamera.getAllOptionsAsync(), (IEvoCameraGetOptionsCompleteCallback) (errorCode1, options) -> {
                        if (errorCode1 == 0) {
                            mUpdatedCache.put("BATTERY_LEVEL", options.getBatteryStatusBatteryLevel());
                            mBatteryLevelChanged = true;
                            if (null != mEvoCameraCallback) {
                                mEvoCameraCallback.onEvoCameraStatusChange();
                            }
                        }
                    });
                    break;
                case 5:
                case 6:
                    sLogger.d("Response: STORAGE_UPDATE, type: " +updateType+ ", error: " +errorCode);
                    // Storage notifications trigger a full read whose callback updates the storage
                    // cache and posts events.
                    mEvoCameraBaseCallbackMap.put(mOneCamera.getAllOptionsAsync(), new UpdateCameraStorageStatusCallback(EvoCamera.this));
                    break;
                case 15:
                    sLogger.d("Response: NOTIFICATION_SYNC_CAPTURE_MODE_UPDATE, type: " +updateType+ ", error: " +errorCode);
                    // Re-reads the sync mode, caches it and posts a capture-mode change event.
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
                    // Replies to older stream requests do not match the saved id and are ignored.
                    if (mStartStreamingId == startStreamResp.requestID) {
                        sLogger.d("start stream id is matched");
                        if (!mIsTimeSynced) {
                            mIsTimeSynced = true;
                        }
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
                    // Only timed recordings are handled; live is not. With a listener, the
                    // camera's own code is kept for getInnerRecordStopErrorCode. The record is
                    // then ended through onRecordError with CAMERA_RECORD_INNER_STOP, which is
                    // non-zero, so the handler resets the recorder and finishes from any non-IDLE
                    // status.
                    if (isCameraWorking()
                            && (mCameraWorkingType == CameraWorkingType.NORMAL_RECORD
                                || mCameraWorkingType == CameraWorkingType.TIMELAPSE_RECORD
                                || mCameraWorkingType == CameraWorkingType.BULLET_TIME
                                || mCameraWorkingType == CameraWorkingType.HDR_RECORD
                    )){
                        if (mEvoCameraCallback != null){
                            mOnInnerRecordStopped = true;
                            mInnerRecordStopErrorCode = processRecordStop.err_code;
                        }
                        onRecordError(EvoAppConstants.ErrorCode.CAMERA_RECORD_INNER_STOP, RecordType.Camera, processRecordStop.mVideo.uri);
                    }
                    break;
                case 81:
                    sLogger.d("Response: NOTIFY_TIMELAPSE_STATUS_UPDATE, type: " +updateType+ ", error: " +errorCode);
                    NotifyTimelapseState timelapseProcess = (NotifyTimelapseState) cameraInfo;
                    // Updates the shot count only during interval shooting and notifies the
                    // listener.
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
                    // For set replies the reply's own result field is passed as the error code,
                    // not the notification's errorCode.
                    IEvoCameraBaseCallback setBaseCallback = mEvoCameraBaseCallbackMap.remove(setOptionsResp.requestID);
                    if (setBaseCallback instanceof IEvoCameraSetOptionsCompleteCallback) {
                        ((IEvoCameraSetOptionsCompleteCallback) setBaseCallback).onEvoCameraSetOptionsComplete(setOptionsResp.result);
                    }
                    break;
                case 54:
                    sLogger.d("Response: GET_OPTIONS, type: " +updateType+ ", error: " +errorCode);
                    GetOptionsResp getOptionsResp = (GetOptionsResp) cameraInfo;
                    // Get replies pass the notification's errorCode with the returned options.
                    IEvoCameraBaseCallback getBaseCallback = mEvoCameraBaseCallbackMap.remove(getOptionsResp.requestID);
                    if (getBaseCallback instanceof IEvoCameraGetOptionsCompleteCallback) {
                        ((IEvoCameraGetOptionsCompleteCallback) getBaseCallback).onEvoCameraGetOptionsComplete(errorCode, getOptionsResp.result);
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
                    if (getPhotographyBaseCallback instanceof IEvoCameraGetPhotoOptionsCompleteCallback) {
                        ((IEvoCameraGetPhotoOptionsCompleteCallback) getPhotographyBaseCallback).onEvoCameraGetPhotoOptionsComplete(errorCode, getPhotographyOptionsResp.result);
                    }
                    break;
                case 78:
                    sLogger.d("Response: CHECK_AUTHORIZATION, type: " +updateType+ ", error: " +errorCode);
                    CheckAuthorizationResp checkAuthorizationResp = (CheckAuthorizationResp) cameraInfo;
                    // The reply's error code and state go to checkAuthorization's callback, where
                    // state 0 means continue.
                    IEvoCameraBaseCallback checkAuthorizationBaseCallback = mEvoCameraBaseCallbackMap.remove(checkAuthorizationResp.getRequestID());
                    if (checkAuthorizationBaseCallback instanceof IEvoCameraCheckAuthorizationCompleteCallback) {
                        ((IEvoCameraCheckAuthorizationCompleteCallback) checkAuthorizationBaseCallback).onEvoCameraCheckAuthorizationCompleteCallback(checkAuthorizationResp.getErrorCode(), checkAuthorizationResp.getState());
                    }
                    break;
                case 57:
                    GetFileExtraResp getFileExtraResp = (GetFileExtraResp) cameraInfo;
                    sLogger.d("Response: GET_FILE_EXTRA, type: " +updateType+ ", error: " +errorCode);
                    // Looked up and then removed, so a duplicate reply finds no callback.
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
                    // Completes the capture-status read started by syncCamera.
                    IEvoCameraBaseCallback getCurrentCaptureStatusBaseCallback = mEvoCameraBaseCallbackMap.remove(getCurrentCaptureStatusResp.requestID);
                    if (getCurrentCaptureStatusBaseCallback instanceof IEvoCameraGetCameraStateCompleteCallback) {
                        ((IEvoCameraGetCameraStateCompleteCallback) getCurrentCaptureStatusBaseCallback).onEvoCameraGetCameraStateCompleteCallback(getCurrentCaptureStatusResp.errorCode, getCurrentCaptureStatusResp.status);
                    }
                    break;
                case 77:
                    sLogger.d("Response: CAMERA_STATUS_NOTIFY, type: " +updateType+ ", error: " +errorCode);
                    if (errorCode == 0) {
                        CameraCaptureStatus notifyCurrentCaptureStatus = (CameraCaptureStatus) cameraInfo;
                        sLogger.d("state: " + notifyCurrentCaptureStatus.state + ", capture_time: " + notifyCurrentCaptureStatus.capture_time);
                        // State 8 also triggers a full options reload before the state is applied;
                        // syncCameraCaptureStatus has no branch for 8, so the working state is
                        // unchanged.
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
                    // A deletion also refreshes the storage figures.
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
                    // Free space is cached only when the re-read succeeds, but the erase callback
                    // always receives the original notification's errorCode.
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
                    // Passes the notification's errorCode; the reply object itself is not read.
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
                    // The first discovery result cancels the scan timeout.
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
                    // A connection cancels the connect timeout and reports success with code 0.
                    mHandler.removeCallbacks(mConnectBleRemoteControlTimeoutRunnable);
                    break;
                case 93:
                    sLogger.d("Response: SET_SYNC_CAPTURE_MODE, type: " +updateType+ ", error: " +errorCode);
                    break;
                case 94:
                    sLogger.d("Response: GET_SYNC_CAPTURE_MODE, type: " +updateType+ ", error: " +errorCode);
                    GetSyncCaptureModeResp syncCaptureModeResp = (GetSyncCaptureModeResp) cameraInfo;
                    // Completes a sync-mode read, both the one in sync and the re-read after a
                    // mode-change notification.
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

    @Override
    public void onPhotoCaptured(int captureId, String path) {

    }

    /**
     * Refreshes the storage figures in mUpdatedCache from a full options read. It holds the camera
     * through a WeakReference and does nothing if the camera has been collected or the read
     * failed.
     */
    private static class UpdateCameraStorageStatusCallback implements IEvoCameraGetOptionsCompleteCallback {

        private WeakReference<EvoCamera> mWeakEvoCamera;

        private UpdateCameraStorageStatusCallback(EvoCamera evoCamera) {
            mWeakEvoCamera = new WeakReference<>(evoCamera);
        }

        @Override
        public void onEvoCameraGetOptionsComplete(int errorCode, Options options) {
            if (errorCode == 0) {
                EvoCamera evoCamera = mWeakEvoCamera.get();
                if (evoCamera == null) {
                    return;
                }
                HashMap<String, Object> mUpdatedCache = evoCamera.mUpdatedCache;
                if (mUpdatedCache == null) {
                    return;
                }
                // The previous state is read through the getter before being overwritten, so the
                // state-change event is posted only on a real change; the space event is posted
                // after every successful read.
                int last = evoCamera.getStorageCardState();
                int cur = options.getStorageCardState();
                mUpdatedCache.put("STORAGE_CARD_STATE", cur);
                if (last != cur) {
                    EventBus.getDefault().post(new CameraStorageStateChangeEvent(EvoAppConstants.Constants.EVENT_ID_CAMERA_STORAGE_STATE_CHANGED));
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
                EventBus.getDefault().post(new CameraStorageSpaceChangeEvent(EvoAppConstants.Constants.EVENT_ID_CAMERA_STORAGE_SPACE_CHANGED));
            }
        }
    }

    @Override
    public void onUsbSpeedTest(String result) {

    }

    /**
     * Sends a heart beat every 500 ms on its own looper while started.
     */
    private class HeartBeatHandlerThread extends HandlerThread {

        /**
         * Message code for the beat; stopHeartBeat removes queued ones by this code.
         */
        private static final int MSG_SEND_HEART_BEAT = 111;
        private HeartBeatHandler mHeartBeatHandler;
        /**
         * Guarded by this thread object's lock, so start, stop and the next-beat scheduling see a
         * consistent value.
         */
        private boolean mIsStartHeartBeat = false;

        private HeartBeatHandlerThread(String name) {
            super(name);
        }

        @Override
        protected synchronized void onLooperPrepared() {
            mHeartBeatHandler = new HeartBeatHandler(getLooper());
            if (mIsStartHeartBeat) {
                sendHeartBeatIfNeed();
                postNextHeartBeat();
            }
            super.onLooperPrepared();
        }

        /**
         * Sends one beat at once and schedules the next; if the looper is not ready yet,
         * onLooperPrepared does it.
         */
        private synchronized void startHeartBeat() {
            mIsStartHeartBeat = true;
            // the looper is not ready yet; onLooperPrepared starts the beat
            if (mHeartBeatHandler == null) {
                return;
            }
            sendHeartBeatIfNeed();
            postNextHeartBeat();
        }

        /**
         * Removes queued beats. A beat already running calls postNextHeartBeat, which sees the
         * cleared flag under the same lock, so the chain ends.
         */
        private synchronized void stopHeartBeat() {
            mIsStartHeartBeat = false;
            if (mHeartBeatHandler == null) {
                return;
            }
            mHeartBeatHandler.removeMessages(MSG_SEND_HEART_BEAT);
        }

        /**
         * Schedules the next beat 500 ms out while started.
         */
        private synchronized void postNextHeartBeat() {
            if (mIsStartHeartBeat) {
                mHeartBeatHandler.sendEmptyMessageDelayed(MSG_SEND_HEART_BEAT, 500L);
            }
        }

        private class HeartBeatHandler extends Handler {

            private HeartBeatHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SEND_HEART_BEAT:
                        sendHeartBeatIfNeed();
                        postNextHeartBeat();
                        break;
                }
            }
        }
    }
}
