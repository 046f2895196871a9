package com.melsatra.insta360evo.camera;

import android.os.Handler;
import android.os.Looper;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360evo.camera.check.EvoCameraCheck;
import com.melsatra.insta360evo.camera.check.EvoCameraCheckActivation;
import com.melsatra.insta360evo.statistic.camera.EvoCameraUmengAnalytics;
import com.melsatra.onecamera.OneCallbacks;
import com.melsatra.onecamera.OneCamera;
import com.melsatra.onecamera.Options;
import com.melsatra.onecamera.PhotoOptions;
import com.melsatra.onecamera.camerarequest.CheckAuthorization;
import com.melsatra.onecamera.camerarequest.GetTimelapseOptions;
import com.melsatra.onecamera.camerarequest.TimelapseOptionsInfo;
import com.melsatra.onecamera.cameraresponse.CameraCaptureStatus;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Drives one camera connection through CameraStatus from OPENING to READY. It moves through
 * authorization, then the options sync, then the camera checks, and drops to ERROR and closes the
 * camera if any of these steps fails.
 */
public class EvoCamera implements OneCallbacks, EvoCameraCheck.IEvoCameraCheckResult {

    private static final Logger sLogger = Logger.getLogger(EvoCamera.class);

    // function modes whose photo options are fetched one after another while syncing
    private static final int[] SUPPORTED_FUNCTION_MODE = {1, 6, 8, 3, 7, 2, 4, 9};

    private OneCamera mOneCamera = null;
    /**
     * Read by the async callbacks as a guard, so a late reply can't move the state once the
     * connection has left the expected step.
     */
    private volatile CameraStatus mCameraStatus = CameraStatus.ABSENT;
    private ConnectMethod mConnectMethod = ConnectMethod.NONE;

    // 拍摄模式状态
    private CameraWorkingType mCameraWorkingType = CameraWorkingType.IDLE;
    private CameraWorkingStatus mCameraWorkingStatus = CameraWorkingStatus.IDLE;
    /**
     * Set only while a status listener is attached. On a stop it holds the type that just ended,
     * not IDLE.
     */
    private CameraWorkingType mChangedCameraWorkingType = CameraWorkingType.IDLE;

    private int mCameraCheckIndex;
    private List<EvoCameraCheck> mCameraCheckList;
    /**
     * Same value that doCameraCheck resets to before each check. It becomes 0 on success, or the
     * codes reported on failure.
     */
    private int mCameraCheckErrorCode = -14033;
    private int mCameraCheckSubErrorCode = -14033;

    private long mTimeCounterInMillis = 0;
    private int mIntervalShootingCount = 0;
    private long mLastCountTime = 0;

    private Options mOptionsCache = null;
    /**
     * -1 means no sync mode received yet. checkIsGetAllOptions waits until this changes.
     */
    private int mSyncModeCache = -1;

    private HashMap<Integer, PhotoOptions> mPhotoOptionsCacheMap = new HashMap<>();
    private TimelapseOptionsInfo mTimelapseOptionsInfoVideo;
    private TimelapseOptionsInfo mTimelapseOptionsInfoPhoto;
    private boolean mIsSyncedCameraStatus = false;
    private boolean nOnBatteryLevelChanged = false;

    private HashMap<String, Object> mUpdatedCache = new HashMap<>();

    private IEvoCameraStatusChangeCallback mEvoCameraCallback = null;

    /**
     * Pending callbacks, keyed by the value each OneCamera async call returns.
     */
    private HashMap<Long, IEvoCameraBaseCallback> mEvoCameraBaseCallbackMap = new HashMap<>();

    /**
     * Bound to the main looper, so the time counter runnable always runs on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public enum EvoStatusMode {
        VR360, VR180
    }

    public enum CameraWorkingStatus {
        IDLE, STARTING, WORKING, STOPPING
    }

    public enum CameraWorkingType {
        IDLE, CAPTURE, HDR_CAPTURE, INTERVAL_SHOOTING, NORMAL_RECORD, TIMELAPSE_RECORD, BULLET_TIME, HDR_RECORD, LIVE
    }

    public enum CameraStatus {
        ABSENT, PLUGIN, OPENING, AUTHORIZATION, SYNCING, CHECKING, READY, ERROR, CLOSING
    }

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
     * Sends all option requests at once, without waiting for each other. Each reply fills one
     * cache and calls checkIsGetAllOptions, and only the last reply to arrive finds every cache
     * filled and moves on to the checks.
     */
    private void syncCameraOptions() {
        if (!isUsbAttached()) return;

        // Cleared at the start of every sync.
        mUpdatedCache.clear();

        mEvoCameraBaseCallbackMap.put(
                mOneCamera.getAllOptionsAsync(),
                new IEvoCameraGetOptionsCompleteCallback() {
                    @Override
                    public void onEvoCameraGetOptionsComplete(int errorCode, Options options) {
                        sLogger.d("syncCamera, get all options async result error code: " + errorCode);
                        if (errorCode == 0) {
                            // Read before the cache is replaced so a VR360/VR180 switch can be
                            // detected. The event is sent only once READY, not during the first
                            // sync.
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
                                EvoCameraUmengAnalytics.Connection_Failed(mConnectMethod, -14042);
                                changeCameraStatus(CameraStatus.ERROR, -14042);
                                closeCamera();
                            }
                        }
                    }
                });

        // A one-element array lets the anonymous callback advance the index it captured.
        final Integer[] index = new Integer[]{0};
        // Photo options are fetched one mode at a time, in SUPPORTED_FUNCTION_MODE order. Each
        // reply requests the next mode and reuses this same callback, so the cache for mode N is
        // filled before mode N+1 is asked for.
        mEvoCameraBaseCallbackMap.put(
                mOneCamera.getPhotoOptionsAsync(SUPPORTED_FUNCTION_MODE[index[0]]),
                new IEvoCameraGetPhotoOptionsCompleteCallback() {
                    @Override
                    public void onEvoCameraGetPhotoOptionsComplete(int errorCode, PhotoOptions options) {
                        sLogger.d("syncCamera, get photo options async result error code: " + errorCode + ", funcMode: " + SUPPORTED_FUNCTION_MODE[index[0]]);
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
                            // Unlike the other replies, a failure here is not limited to SYNCING.
                            // A failed fetch while READY also moves the camera to ERROR and closes
                            // it.
                            EvoCameraUmengAnalytics.Connection_Failed(mConnectMethod, -14042);
                            changeCameraStatus(CameraStatus.ERROR, -14042);
                            closeCamera();
                        }
                    }
                }
        );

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
                                EvoCameraUmengAnalytics.Connection_Failed(mConnectMethod, -14042);
                                changeCameraStatus(CameraStatus.ERROR, -14042);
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
                            // Needs no SYNCING guard, because checkIsGetAllOptions itself returns
                            // unless SYNCING.
                            checkIsGetAllOptions();
                        } else {
                            if (mCameraStatus == CameraStatus.SYNCING) {
                                EvoCameraUmengAnalytics.Connection_Failed(mConnectMethod, -14042);
                                changeCameraStatus(CameraStatus.ERROR, -14042);
                                closeCamera();
                            }
                        }
                    }
                });

        mEvoCameraBaseCallbackMap.put(
                mOneCamera.getSyncCaptureMode(),
                (IEvoCameraGetSyncModeCallback) (errorCode, syncMode) -> {
                    sLogger.d("syncCamera, get sync mode async result error code: " + errorCode);
                    if (errorCode == 0) {
                        mSyncModeCache = syncMode;
                        checkIsGetAllOptions();
                    } else {
                        if (mCameraStatus == CameraStatus.SYNCING) {
                            EvoCameraUmengAnalytics.Connection_Failed(mConnectMethod, -14042);
                            changeCameraStatus(CameraStatus.ERROR, -14042);
                            closeCamera();
                        }
                    }
                }
        );
    }

    /**
     * Maps the camera's capture state onto working type and status. States without a case below
     * leave both unchanged.
     */
    private void syncCameraCaptureStatus(CameraCaptureStatus captureStatus) {
        switch (captureStatus.state) {
            case 0: {
                // State 0 is a stop. It only acts if something was running, so repeated idle
                // reports do not notify or reset anything.
                if (mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
                    // last state is capturing
                    CameraWorkingType lastType = mCameraWorkingType;
                    mCameraWorkingType = CameraWorkingType.IDLE;
                    mCameraWorkingStatus = CameraWorkingStatus.IDLE;
                    if (mEvoCameraCallback != null) {
                        mChangedCameraWorkingType = lastType;
                        mEvoCameraCallback.onEvoCameraStatusChange();
                    } else {
                        // With no listener attached, the stop is still announced through an event
                        // so it is not lost.
                        sendCameraStopCaptureWithoutListenerEvent();
                    }
                    mIntervalShootingCount = 0;
                    mTimeCounterInMillis = 0;
                    mLastCountTime = 0;
                    // Stops the elapsed-time ticking that was started by a recording state.
                    mHandler.removeCallbacks(mTimeCounterRunnable);
                }
                break;
            }
            case 1: {
                mCameraWorkingType = CameraWorkingType.NORMAL_RECORD;
                mCameraWorkingStatus = CameraWorkingStatus.WORKING;
                // capture_time is in seconds. For example, 12 becomes 12000 ms, and counting
                // resumes from there at the current wall clock.
                mTimeCounterInMillis = captureStatus.capture_time * 1000;
                mLastCountTime = System.currentTimeMillis();
                // The first tick of the time counter runs 250 ms later.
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
                // For interval shooting, capture_time is stored as the shot count, not as a time.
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
     * Called once by each sync reply. It goes on only when everything has arrived, including a
     * capture status sync and a sync mode other than -1.
     */
    private void checkIsGetAllOptions() {
        if (mCameraStatus != CameraStatus.SYNCING) return;

        boolean isAllPhotoOptionsDone = true;
        // Every mode in SUPPORTED_FUNCTION_MODE must have a cached entry. One missing mode keeps
        // the sync waiting.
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
            // Runs after the local time is set, but before the listener is told that the sync is
            // complete.
            setAdoptionSystem(1);

            // notify options sync complete
            nOnBatteryLevelChanged = true;
            if (mEvoCameraCallback != null) mEvoCameraCallback.onEvoCameraStatusChange();

            // The check list is rebuilt from the start on each sync. Activation is currently its
            // only check.
            mCameraCheckIndex = 0;
            mCameraCheckList = Arrays.asList(
                    new EvoCameraCheckActivation(this)
            );
            sLogger.d("start camera check");
            doCameraCheck(false);
        }
    }

    /**
     * Runs only from OPENING. An authorization code of 0 moves on to the sync. Any other code, or
     * a request error, ends in ERROR.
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
                                EvoCameraUmengAnalytics.Connection_Failed(mConnectMethod, -14022);
                                // Must come before changeCameraStatus(ERROR), because
                                // cancelAuthorization does nothing unless the status is still
                                // AUTHORIZATION.
                                cancelAuthorization();
                                changeCameraStatus(CameraStatus.ERROR, -14022);
                                closeCamera();
                            }
                        } else {
                            EvoCameraUmengAnalytics.Connection_Failed(mConnectMethod, -14022);
                            cancelAuthorization();
                            changeCameraStatus(CameraStatus.ERROR, -14022);
                            closeCamera();
                        }
                    }
                });
    }

    /**
     * No-op outside AUTHORIZATION, so calling it after the status has changed sends nothing to the
     * camera.
     */
    private void cancelAuthorization() {
        sLogger.d("cancelAuthorization");
        if (mCameraStatus != CameraStatus.AUTHORIZATION) return;

        mOneCamera.cancelAuthorization();
    }

    /**
     * The first call moves SYNCING to CHECKING. Later calls, for the next check or a retry, find
     * CHECKING already set. Any other status starts no check.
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

    private void nextCheck(boolean itemByItem) {
        if(mCameraStatus == CameraStatus.CHECKING){
            // Once the index passes the last check, there is nothing left to start.
            if (mCameraCheckIndex >= mCameraCheckList.size()) return;
            sLogger.d("camera check start " + mCameraCheckList.get(mCameraCheckIndex).getClass().getSimpleName());
            mCameraCheckList.get(mCameraCheckIndex).startCheck(itemByItem);
        }
    }

    /**
     * Sends the status event while the index still points at the check that passed, then advances.
     * After the last check the camera becomes READY.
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
            // The next check always starts with itemByItem false, whatever value the first one was
            // given.
            doCameraCheck(false);
        }
    }

    /**
     * Does not advance the index or change the status. The failed check stays current, so a later
     * doCameraCheck retries that same check.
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
     * Returns null before the check list is built and after every check has passed.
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

}
